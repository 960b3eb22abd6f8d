/*
 * Checks MenuOptionChecker against an in-memory database filled once for the whole class. The
 * database holds the example's rows in schema ESPDATA plus the user PIETERS, and a schema NOMENU
 * whose menuoption table is dropped so that reading options fails. Each test builds a fresh bar
 * from MenuOptionExample.bar(), runs getUserOptions, and compares the names left shown, read
 * recursively, against a space-led string. All tests share the static connection, the one session
 * the failure test expects to remain open.
 */
package nl.quarara.util.authorisation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Iterator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.example.MenuOptionExample;

/**
 * Runs on the stand-in database with the example's rows and bar: JANSEN is in the group SALES,
 * which holds the menu orders, its item neworder and the action print. PIETERS, added here, is in
 * no group and holds the menu admin.
 */
class MenuOptionCheckerTest
{
    /**
     * Names the in-memory database that con opens; every checker below is given the same system
     * name.
     */
    private static final String SYSTEM = "TESTSYS";
    private static Connection con;

    @BeforeAll
    static void load() throws Exception
    {
        Class.forName("com.ibm.as400.access.AS400JDBCDriver");
        con = DriverManager.getConnection("jdbc:as400:" + SYSTEM, "QUSER", "secret");
        MenuOptionExample.load(con, "ESPDATA");
        // The third column is 0, as in SALES's own row; PIETERS's option row below uses his objid
        // 102 and installation 10, the PROD install of ESP.
        MenuOptionExample.insert(con, "INSERT INTO user VALUES (?, ?, ?)", new Object[] {102, "PIETERS", 0});
        MenuOptionExample.insert(con, "INSERT INTO menuoption VALUES (?, ?, ?)", new Object[] {102, 10, "admin"});
        // Loads the same rows into a second schema, whose menuoption table is then dropped so that
        // a lookup there fails.
        MenuOptionExample.load(con, "NOMENU");
        con.createStatement().execute("DROP TABLE NOMENU.menuoption");
    }

    @AfterAll
    static void close() throws Exception
    {
        con.close();
    }

    /**
     * Builds a fresh checker on each call; a blank password is passed to provoke the connection
     * failure.
     */
    private static MenuOptionChecker checker(String password)
    {
        return new MenuOptionChecker(SYSTEM, "QUSER", password);
    }

    // The names of the objects left shown, with the items of shown menus
    private static String shown(java.util.List objects)
    {
        StringBuilder names = new StringBuilder();
        Iterator iter = objects.iterator();
        while (iter.hasNext())
        {
            UIObject o = (UIObject) iter.next();
            if (!o.isHidden())
            {
                names.append(" " + o.getName());
                if (o instanceof Menu)
                {
                    // Recurses only into shown menus, so the items of a hidden menu never appear.
                    names.append(shown(((Menu) o).getUIObjects()));
                }
            }
        }
        return names.toString();
    }

    @Test
    void getUserOptionsHidesWhatTheUserHoldsNoOptionFor() throws Exception
    {
        MenuBar bar = MenuOptionExample.bar();
        assertSame(bar, checker("secret").getUserOptions(bar, "JANSEN", "ESPDATA", "ESP", "PROD"));
        // The options orders, neworder and print stay shown, help and signoff stay shown with no
        // row, and deleteorder, admin and export are hidden.
        assertEquals(" help orders neworder print signoff", shown(bar.getUIObjects()));

        bar = checker("secret").getUserOptions(MenuOptionExample.bar(), "PIETERS", "ESPDATA", "ESP", "PROD");
        // PIETERS holds only admin, so orders and its items drop out.
        assertEquals(" help admin signoff", shown(bar.getUIObjects()));
    }

    @Test
    void editMenuFiltersAnotherMenuByTheOptionsLoaded() throws Exception
    {
        MenuOptionChecker checker = checker("secret");
        checker.getUserOptions(MenuOptionExample.bar(), "JANSEN", "ESPDATA", "ESP", "PROD");
        Menu menu = new Menu("extra", "help.menu.extra");
        menu.getUIObjects().add(new MenuItem("neworder", "help.item.neworder"));
        menu.getUIObjects().add(new MenuItem("export", "help.item.export"));
        // Filtering uses the options loaded by the earlier getUserOptions call: SALES holds
        // neworder but not export.
        checker.editMenu(menu);
        assertEquals(" neworder", shown(menu.getUIObjects()));
    }

    @Test
    void getGroupNameNamesTheGroupInTheLastSchema() throws Exception
    {
        MenuOptionChecker checker = checker("secret");
        checker.getUserOptions(MenuOptionExample.bar(), "JANSEN", "ESPDATA", "ESP", "PROD");
        assertEquals("SALES", checker.getGroupName(100, con));
        // An objid with no row yields an empty string rather than null.
        assertEquals("", checker.getGroupName(999, con));
    }

    @Test
    void getUserOptionsFailsOnBadCredentialsAndSqlAndHidesAllForNoUser() throws Exception
    {
        Exception e = assertThrows(Exception.class,
                () -> checker(" ").getUserOptions(MenuOptionExample.bar(), "JANSEN", "ESPDATA", "ESP", "PROD"));
        assertEquals("Cannot_Connect", e.getMessage());

        // A null user gets no options, which leaves only help and signoff.
        MenuBar bar = checker("secret").getUserOptions(MenuOptionExample.bar(), null, "ESPDATA", "ESP", "PROD");
        assertEquals(" help signoff", shown(bar.getUIObjects()));

        e = assertThrows(Exception.class,
                () -> checker("secret").getUserOptions(MenuOptionExample.bar(), "JANSEN", "NOMENU", "ESP", "PROD"));
        assertEquals("Cannot_Retrieve_Menuoptions", e.getMessage());
        // The failed call must close its connection, leaving only this test's own session
        ResultSet sessions = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        sessions.next();
        assertEquals(1, sessions.getInt(1));
    }
}
