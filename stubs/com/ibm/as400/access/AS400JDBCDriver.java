package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for IBM's JDBC driver and the IBM i database, which cannot be had here: each
 * "jdbc:as400:<system>;<options>" connection is handed on to an in-memory H2 database named
 * after the system. The driver options are left aside and no SQL is rewritten.
 */
public class AS400JDBCDriver implements Driver
{
    private static final String URL = "jdbc:as400:";
    // Kept open between connections; USER stays usable as a table name, as on the IBM i.
    private static final String H2_OPTIONS = ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=USER";

    static
    {
        try
        {
            DriverManager.registerDriver(new AS400JDBCDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }

        String system = url.substring(URL.length()).split(";")[0];

        // H2's driver is called directly: under exec:java DriverManager may not see it.
        return new org.h2.Driver().connect("jdbc:h2:mem:" + system + H2_OPTIONS, info);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(URL);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
