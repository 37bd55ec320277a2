package cdata.jdbc.mongodb;

import DorriRel.ColumnInfo;
import DorriRel.hic;
import DorriRel.Provider;
import DorriRel.zhc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A JDBC ResultSetMetaData.
 */
public class MongoDBResultSetMetaData extends hic implements ResultSetMetaData{
    MongoDBResultSetMetaData(zhc connection, ColumnInfo[] columns, Provider schemaProvider) throws SQLException{
        super(connection, columns, schemaProvider);
    }
}
