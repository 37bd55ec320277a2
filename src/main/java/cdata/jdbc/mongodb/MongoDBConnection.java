/*
 * Concrete JDBC connection for the "jdbc:mongodb:" URL form, supplying the factories
 * JdbcConnection leaves abstract. Plain and prepared statements get this package's statement
 * classes. EXEC results get the procedure result set, and result metadata is built with the
 * connection's provider.
 */
package cdata.jdbc.mongodb;

import DorriRel.ColumnInfo;
import DorriRel.JdbcConnection;
import DorriRel.ResultReader;

import java.sql.*;
import java.util.Properties;

/**
 * A JDBC Connection.
 */
public class MongoDBConnection extends JdbcConnection implements Connection {
    /**
     * Package-private, so only code in this package can construct it; URL parsing and opening
     * happen in the superclass.
     */
    MongoDBConnection(String url, Properties info) throws SQLException {
        super(url, info);
    }

    public Statement createStatement() throws SQLException {
        return new MongoDBStatement(this, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT, 0);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new MongoDBPreparedStatement(sql, this, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT, 0);
    }

    protected ResultSet createResultSet(ResultReader reader, boolean procedure) throws SQLException {
        // procedure is true for EXEC statements.
        return procedure ? new MongoDBSPResultSet(reader, this) : new MongoDBResultSet(reader, this);
    }

    protected ResultSetMetaData createMetaData(ColumnInfo[] columns) throws SQLException {
        return new MongoDBResultSetMetaData(this, columns, provider);
    }
}
