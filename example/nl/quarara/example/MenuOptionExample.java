package nl.quarara.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Iterator;

import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.util.authorisation.MenuOptionChecker;

/**
 * Filters a small menu bar for a user in a group, on the stand-in database of stubs/. The tests
 * load the same rows and filter the same bar.
 */
public class MenuOptionExample
{
    private static final String SYSTEM = "EXAMPLE";
    private static final String DB_USER = "QUSER";
    private static final String PASSWORD = "secret";
    private static final long GROUP_OBJID = 100;

    public static void main(String[] args) throws Exception
    {
        Class.forName("com.ibm.as400.access.AS400JDBCDriver");
        Connection con = DriverManager.getConnection("jdbc:as400:" + SYSTEM, DB_USER, PASSWORD);
        load(con, "ESPDATA");

        MenuBar bar = bar();
        MenuOptionChecker checker = new MenuOptionChecker(SYSTEM, DB_USER, PASSWORD);
        checker.getUserOptions(bar, "JANSEN", "ESPDATA", "ESP", "PROD");

        Iterator iter = bar.getUIObjects().iterator();
        while (iter.hasNext())
        {
            UIObject o = (UIObject) iter.next();
            print("", o);
            if (o instanceof Menu)
            {
                Iterator items = ((Menu) o).getUIObjects().iterator();
                while (items.hasNext())
                {
                    print("    ", (UIObject) items.next());
                }
            }
        }

        System.out.println("group " + GROUP_OBJID + ": " + checker.getGroupName(GROUP_OBJID, con));
        con.close();
    }

    /**
     * The menus help, orders (with the items neworder and deleteorder) and admin, and the actions
     * print, export and signoff. Items are matched on their help id past its 10th character,
     * actions past its 7th.
     */
    public static MenuBar bar()
    {
        MenuBar bar = new MenuBar();
        Menu orders = new Menu("orders", "help.menu.orders");
        orders.getUIObjects().add(new MenuItem("neworder", "help.item.neworder"));
        orders.getUIObjects().add(new MenuItem("deleteorder", "help.item.deleteorder"));
        bar.getUIObjects().add(new Menu(MenuOptionChecker.HELP, "help.menu.help"));
        bar.getUIObjects().add(orders);
        bar.getUIObjects().add(new Menu("admin", "help.menu.admin"));
        bar.getUIObjects().add(new Action("print", "action.print"));
        bar.getUIObjects().add(new Action("export", "action.export"));
        bar.getUIObjects().add(new Action(MenuOptionChecker.SIGNOFF, "action.signoff"));
        return bar;
    }

    private static void print(String indent, UIObject o)
    {
        String kind = o.getClass().getSimpleName().toLowerCase();
        System.out.println(indent + kind + " " + o.getName() + ": " + (o.isHidden() ? "hidden" : "shown"));
    }

    /**
     * Creates the schema with the tables of menuoptions.sql, and in it the application ESP
     * installed under the header PROD, the group SALES and its user JANSEN, and the group's
     * options: the menu orders, its item neworder and the action print.
     */
    public static void load(Connection con, String schema) throws Exception
    {
        Statement statement = con.createStatement();
        statement.execute("CREATE SCHEMA " + schema);
        statement.execute("SET SCHEMA " + schema);
        statement.execute("RUNSCRIPT FROM 'classpath:menuoptions.sql'");
        statement.close();

        insert(con, "INSERT INTO applicatn VALUES (?, ?)", new Object[] {1, "ESP"});
        insert(con, "INSERT INTO installapp VALUES (?, ?, ?)", new Object[] {10, 1, "PROD"});
        insert(con, "INSERT INTO user VALUES (?, ?, ?)", new Object[] {GROUP_OBJID, "SALES", 0});
        insert(con, "INSERT INTO user VALUES (?, ?, ?)", new Object[] {101, "JANSEN", GROUP_OBJID});
        String[] options = {"orders", "neworder", "print"};
        for (int i = 0; i < options.length; i++)
        {
            insert(con, "INSERT INTO menuoption VALUES (?, ?, ?)", new Object[] {GROUP_OBJID, 10, options[i]});
        }
    }

    public static void insert(Connection con, String sql, Object[] values) throws Exception
    {
        PreparedStatement statement = con.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
        {
            statement.setObject(i + 1, values[i]);
        }
        statement.executeUpdate();
        statement.close();
    }
}
