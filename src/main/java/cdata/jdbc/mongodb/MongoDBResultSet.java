/*
 * Exposes rows read by a ResultReader as a JDBC ResultSet, inheriting all behaviour from
 * JdbcResultSet.
 */
package cdata.jdbc.mongodb;

import DorriRel.JdbcConnection;
import DorriRel.JdbcResultSet;
import DorriRel.ResultReader;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC ResultSet.
 */
public class MongoDBResultSet extends JdbcResultSet implements ResultSet {
    /**
     * Package-private, so only this package creates instances.
     */
    MongoDBResultSet(ResultReader results, JdbcConnection connection) throws SQLException{
        super(results, connection);
    }
}
