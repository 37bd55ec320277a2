/*
 * JDBC driver entry point that registers itself with DriverManager when the class loads, and
 * builds a MongoDBConnection for any URL starting with jdbc:mongodb:. For a URL with another
 * prefix, connect returns null, as the JDBC contract expects, so DriverManager moves on to the
 * next driver.
 */
package cdata.jdbc.mongodb;

import java.sql.*;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * jdbc:mongodb:Key=Value;Key=Value...
 */
public class MongoDBDriver implements Driver {
    static {
        try {
            DriverManager.registerDriver(new MongoDBDriver());
        } catch (SQLException ex) {
            // A failed registration becomes a class initialization error, so the driver class
            // cannot be used.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException { return acceptsURL(url) ? new MongoDBConnection(url, info) : null; }
    public boolean acceptsURL(String url) { return url != null && url.startsWith("jdbc:mongodb:"); }
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
