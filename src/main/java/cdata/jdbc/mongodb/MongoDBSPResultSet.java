package cdata.jdbc.mongodb;

import DorriRel.iic;
import DorriRel.ResultReader;
import DorriRel.zhc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC ResultSet created via a stored procedure.
 */
public class MongoDBSPResultSet extends iic implements ResultSet {
    MongoDBSPResultSet(ResultReader results, zhc connection) throws SQLException{
        super(results, connection);
    }
}
