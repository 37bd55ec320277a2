/*
 * Presents stored-procedure output from a ResultReader as a JDBC ResultSet, inheriting its
 * behaviour from JdbcSPResultSet.
 */
package cdata.jdbc.mongodb;

import DorriRel.JdbcConnection;
import DorriRel.JdbcSPResultSet;
import DorriRel.ResultReader;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC ResultSet created via a stored procedure.
 */
public class MongoDBSPResultSet extends JdbcSPResultSet implements ResultSet {
    /**
     * Package-private, so only this package creates instances.
     */
    MongoDBSPResultSet(ResultReader results, JdbcConnection connection) throws SQLException{
        super(results, connection);
    }
}
