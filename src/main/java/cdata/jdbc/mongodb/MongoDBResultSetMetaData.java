package cdata.jdbc.mongodb;

import DorriRel.fnb;
import DorriRel.hic;
import DorriRel.xtb;
import DorriRel.zhc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A JDBC ResultSetMetaData.
 */
public class MongoDBResultSetMetaData extends hic implements ResultSetMetaData{
    MongoDBResultSetMetaData(zhc connection, fnb[] columns, xtb schemaProvider) throws SQLException{
        super(connection, columns, schemaProvider);
    }
}
