/*
 * Hides the parts of a menu bar that a user may not use, based on menu option names stored in an
 * AS/400 database reached through the IBM Toolbox JDBC driver. getUserOptions opens the shared
 * connection and stores the schema, header and application in fields that every query method
 * reads. It then loads the user's option list and walks the bar, hiding menus, menu items and
 * actions not in that list. The query methods depend on those fields and on the open connection,
 * so they only work inside that call.
 */
package nl.quarara.util.authorisation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;

public class MenuOptionChecker
{
    public static final String ETRANSACTION = "ETR";
    public static final String EMAPPING = "EMAP";
    /**
     * An action with this name is never hidden, even when the option list is empty.
     */
    public static final String SIGNOFF = "signoff";
    /**
     * A menu with this name is skipped by the filter and keeps whatever hidden state it already
     * had.
     */
    public static final String HELP = "help";
    private static final String DRIVER = "com.ibm.as400.access.AS400JDBCDriver";
    private static final String URL = "jdbc:as400:";
    /**
     * Appended after the system name, giving a URL such as "jdbc:as400:" + as400Name + ";translate
     * binary=true;".
     */
    private static final String DRIVER_OPTIONS = "translate binary=true;";
    /**
     * Filled by getOptions and read by the filtering loops. When it is empty, every menu except
     * help and every action except signoff ends up hidden.
     */
    private List userOptions = null;
    /**
     * Shared by all query methods and opened fresh on each getUserOptions call.
     */
    private Connection con = null;
    private String schema = null;
    private String header = null;
    private String application = null;
    private String as400Name = null;
    private String dbUser = null;
    private String password = null;
    
    /**
     * Only stores the credentials; no connection is attempted until getUserOptions runs.
     */
    public MenuOptionChecker(String as400Name, String dbUser, String password)
    {
        this.as400Name = as400Name;
        this.dbUser = dbUser;
        this.password = password;
    }
    
    /**
     * Changes the given bar in place and returns that same object. Only direct Menu and Action
     * children are examined; a visible menu then has its own items filtered by editMenu.
     */
    public MenuBar getUserOptions(MenuBar bar, String userid, String schema, String application, String header) throws Exception
    {
        // Opened before the try block, so a failed connect throws without reaching the finally
        // close.
        con = getConnection();        
        this.schema = schema;
        this.header = header;        
        this.application = application;

        // The connection is closed even when a query or the filtering below throws
        try
        {
            getInstalledApplication();
            getOptions(userid);
        
            Iterator iter = bar.getUIObjects().iterator();
            while (iter.hasNext())
            {
                Object o = iter.next();
            
                if (o instanceof Menu)
                {                
                    Menu menu = (Menu)o;
                
                    if (!menu.getName().equals(HELP))
                    {
                        // A permitted menu stays as it is and has its items checked; a menu that
                        // is not permitted is hidden, and its items are left untouched.
                        if (userOptions.contains(menu.getName()))
                        {
                            editMenu(menu);
                        }                
                        else if (!userOptions.contains(menu.getName()))
                        {
                            menu.setHidden(true);
                        }
                    } 
                }
            
                if (o instanceof Action)
                {
                    Action action = (Action) o;
                
                    // The first seven characters of the help id are dropped before the lookup. For
                    // example, "abcdefgOPT" is checked as "OPT". A help id shorter than seven
                    // characters throws StringIndexOutOfBoundsException.
                    if (!userOptions.contains(action.getHelpId().substring(7)) && !action.getName().equals(SIGNOFF))
                    {
                        action.setHidden(true);
                    }
                }            
            }
        }
        finally
        {
            con.close();
        }
        
        return bar;
    }

    public void editMenu(Menu menu) throws Exception
    {
        Iterator menuItems = menu.getUIObjects().iterator();

        while (menuItems.hasNext())
        {
            Object o = menuItems.next();
            
            if (o instanceof MenuItem)
            {
                MenuItem menuItem = (MenuItem) o;                                
        
                // Here the first ten characters are dropped instead of seven, so a help id shorter
                // than ten throws. Children that are not MenuItem are never hidden.
                if (!userOptions.contains(menuItem.getHelpId().substring(10)))
                {
                    menuItem.setHidden(true);
                }
            }
        }
    }

    /**
     * A null userid or a blank schema gives an empty list, which hides nearly everything. A null
     * schema throws NullPointerException from trim. An SQLException is replaced by a plain
     * Exception carrying only the message "Cannot_Retrieve_Menuoptions".
     */
    private void getOptions(String userid) throws Exception
    {
        if (userid != null && !schema.trim().equals(""))
        {
            try
            {
                userOptions = getStartOptions(getUser(userid), getInstalledApplication());
            }
            catch (SQLException e)
            {
                throw new Exception("Cannot_Retrieve_Menuoptions");
            }
        }
        else
        {
            userOptions = new ArrayList();
        }
        
        // After this point the filtering in getUserOptions uses only userOptions and makes no
        // further queries.
        con.close();
    }

    /**
     * Builds a schema-qualified query and binds value as a parameter. For example, with schema S,
     * ("applicatn", "APPLICATN_OBJID", "abbrev", v) gives "SELECT  APPLICATN_OBJID FROM
     * S.applicatn  WHERE S.applicatn.abbrev = ?". Only the first row is read, and 0 is returned
     * when there is no row.
     */
    public long getObjid(String file, String selectField, String fromField, String value) throws Exception
    {
        long objid = 0;
        StringBuilder selectStatement = new StringBuilder();

        selectStatement.append("SELECT  " + selectField + " FROM ");
        selectStatement.append(schema);
        selectStatement.append("." + file);
        selectStatement.append("  WHERE ");
        selectStatement.append(schema);
        selectStatement.append("." + file + "." + fromField + " = ?");

        PreparedStatement statement = con.prepareStatement(selectStatement.toString());
        statement.setString(1, value);

        ResultSet result = statement.executeQuery();

        if (result.next() && result.getLong(selectField) != 0)
        {
            objid = result.getLong(selectField);
        }

        return objid;
    }

    // Users belonging to a group get the group's id, others their own
    public long getUser(String userid) throws Exception
    {
        String file = "user";
        long user_objid = 0;
        StringBuilder selectStatement = new StringBuilder();

        selectStatement.append("SELECT GROUPID, USER_OBJID FROM ");
        selectStatement.append(schema);
        selectStatement.append("." + file);
        selectStatement.append("  WHERE ");
        selectStatement.append(schema);
        selectStatement.append("." + file + ".userid = ?");

        PreparedStatement statement = con.prepareStatement(selectStatement.toString());
        statement.setString(1, userid);

        ResultSet userResult = statement.executeQuery();

        if (userResult.next())
        {
            // A GROUPID of 0 is treated as "no group", so the user's own USER_OBJID is used.
            if (userResult.getLong("GROUPID") != 0)
            {
                user_objid = userResult.getLong("GROUPID");
            }
            else
            {
                user_objid = userResult.getLong("USER_OBJID");
            }
        }

        return user_objid;
    }

    /**
     * Resolves the application abbreviation stored by getUserOptions to its id, which is 0 when no
     * row matches.
     */
    public long getApplication() throws Exception {
            String file = "applicatn";
            String selectField = "APPLICATN_OBJID";
            String fromField = "abbrev";
            
            return getObjid(file, selectField, fromField, application);
    }
    
    /**
     * The application id is written straight into the SQL as a number, while header is bound as a
     * parameter. If the application is not found, the query compares against 0. The method returns
     * 0 when no installed application matches.
     */
    public long getInstalledApplication() throws Exception
    {
        String file = "installapp";
        String selectField = "INSTALLAPP_OBJID";
        String fromField = "IN_FK_APP_INS_OBJD_1032281632";       
        long objid = 0;

        StringBuilder selectStatement = new StringBuilder();

        selectStatement.append("SELECT  " + selectField + " FROM ");
        selectStatement.append(schema);
        selectStatement.append("." + file);
        selectStatement.append("  WHERE ");
        selectStatement.append(schema);
        selectStatement.append("." + file + "." + fromField + " = ");
        selectStatement.append(getApplication());
        selectStatement.append(" AND ");
        selectStatement.append(schema);
        selectStatement.append("." + file + ".header = ?");

        PreparedStatement statement = con.prepareStatement(selectStatement.toString());
        statement.setString(1, header);
         
        ResultSet result = statement.executeQuery();

        if (result.next() && result.getLong(selectField) != 0)
        {
            objid = result.getLong(selectField);
        }

        return objid;
    }

    /**
     * Uses the connection passed in rather than the field. The numeric id is compared as a quoted
     * literal, and an empty string is returned when no row is found.
     */
    public String getGroupName(long groupId, Connection con) throws Exception
    {
        String file = "user";
        String user = "";

        Statement statement = con.createStatement();
        StringBuilder selectStatement = new StringBuilder();

        selectStatement.append("SELECT USERID FROM ");
        selectStatement.append(schema);
        selectStatement.append("." + file);
        selectStatement.append("  WHERE ");
        selectStatement.append(schema);
        selectStatement.append("." + file + ".user_objid = '");
        selectStatement.append(groupId);
        selectStatement.append("'");

        ResultSet userResult = statement.executeQuery(selectStatement.toString());

        if (userResult.next())
        {    
            user = userResult.getString("USERID");
        }
        
        statement.close();
        
        return user;
    }

    /**
     * Collects every MENUOPTION row for this user or group id and installed application id, in
     * result order and keeping duplicates. Both ids are inlined into the SQL.
     */
    public List getStartOptions(long user_objid, long insap_objid) throws Exception
    {        
        List list = new ArrayList();

        String file = "menuoption";
  
        Statement statement = con.createStatement();
        StringBuilder selectStatement = new StringBuilder();

        selectStatement.append("SELECT MENUOPTION FROM ");
        selectStatement.append(schema);
        selectStatement.append("." + file);
        selectStatement.append("  WHERE ");
        selectStatement.append(schema);
        selectStatement.append("." + file + ".usrobjid = ");
        selectStatement.append(user_objid);
        selectStatement.append(" AND ");
        selectStatement.append(schema);
        selectStatement.append("." + file + ".menuoption_insapobjid = ");
        selectStatement.append(insap_objid);
        
        ResultSet menuOptions = statement.executeQuery(selectStatement.toString());

        while (menuOptions.next())
        {
            list.add(menuOptions.getString("MENUOPTION"));
        }

        statement.close();
        
        return list;
    }   
    
    /**
     * A null user or password throws NullPointerException from trim, and a blank one throws
     * "Cannot_Connect". Loading the driver class lets DriverManager find it for the jdbc:as400
     * URL.
     */
    private Connection getConnection() throws Exception
    {
        if (!dbUser.trim().equals("") && !password.trim().equals(""))
        {
            Class.forName(DRIVER).newInstance();
            return DriverManager.getConnection(
                                   URL + as400Name + ";" + DRIVER_OPTIONS, dbUser, password);
        }
        else
        {
            throw new Exception("Cannot_Connect");
        }
    }
}
