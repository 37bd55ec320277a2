package cdata.jdbc.mongodb;

import DorriRel.fic;
import DorriRel.zhc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A JDBC PreparedStatement.
 */
public class MongoDBPreparedStatement extends fic implements PreparedStatement{
    public MongoDBPreparedStatement (String preparedSQL, zhc connection, int rsType, int rsConcurrency, int rsHoldable, int timeoutSeconds) throws SQLException{
        super(preparedSQL, connection, rsType, rsConcurrency, rsHoldable, timeoutSeconds);
    }

    //Other methods defined by the fic class are also available.
}
