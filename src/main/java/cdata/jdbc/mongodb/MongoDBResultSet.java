package cdata.jdbc.mongodb;

import DorriRel.gic;
import DorriRel.ResultReader;
import DorriRel.zhc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC ResultSet.
 */
public class MongoDBResultSet extends gic implements ResultSet {
    MongoDBResultSet(ResultReader results, zhc connection) throws SQLException{
        super(results, connection);
    }
}
