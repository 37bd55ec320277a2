/*
 * Runs SQL as a plain JDBC Statement on top of JdbcStatement, with a fixed result set type.
 */
package cdata.jdbc.mongodb;

import DorriRel.JdbcConnection;
import DorriRel.JdbcStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A JDBC Statement.
 */
public class MongoDBStatement extends JdbcStatement implements Statement {
    /**
     * Takes no result set type from the caller; a fixed value goes to the superclass.
     */
    public MongoDBStatement(JdbcConnection connection, int rsConcurrency, int rsHoldable, int timeoutSeconds) throws SQLException{
        super(connection, 2, rsConcurrency, rsHoldable, timeoutSeconds);
    }

    /**
     * Always reports forward-only, so callers should not expect scrolling.
     */
    @Override
    public int getResultSetType() throws SQLException{
        return ResultSet.TYPE_FORWARD_ONLY;
    }

}
