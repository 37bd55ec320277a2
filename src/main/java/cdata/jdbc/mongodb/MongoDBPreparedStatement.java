package cdata.jdbc.mongodb;

import DorriRel.JdbcConnection;
import DorriRel.JdbcPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A JDBC PreparedStatement.
 */
public class MongoDBPreparedStatement extends JdbcPreparedStatement implements PreparedStatement{
    /**
     * Every argument is passed unchanged to the superclass, which handles the SQL, result-set
     * options and timeout.
     */
    public MongoDBPreparedStatement (String preparedSQL, JdbcConnection connection, int rsType, int rsConcurrency, int rsHoldable, int timeoutSeconds) throws SQLException{
        super(preparedSQL, connection, rsType, rsConcurrency, rsHoldable, timeoutSeconds);
    }

    //Other methods defined by the JdbcPreparedStatement class are also available.
}
