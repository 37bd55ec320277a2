/*
 * Describes result columns as JDBC ResultSetMetaData, handing the column array and schema provider
 * to JdbcResultSetMetaData to answer metadata queries.
 */
package cdata.jdbc.mongodb;

import DorriRel.ColumnInfo;
import DorriRel.JdbcConnection;
import DorriRel.JdbcResultSetMetaData;
import DorriRel.Provider;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A JDBC ResultSetMetaData.
 */
public class MongoDBResultSetMetaData extends JdbcResultSetMetaData implements ResultSetMetaData{
    /**
     * Package-private, so only this package creates instances.
     */
    MongoDBResultSetMetaData(JdbcConnection connection, ColumnInfo[] columns, Provider schemaProvider) throws SQLException{
        super(connection, columns, schemaProvider);
    }
}
