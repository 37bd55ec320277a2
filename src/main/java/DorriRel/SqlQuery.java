/*
 * Wraps SQL text together with its parsed statement, parsed with square-bracket quoting enabled.
 * Text that fails to parse leaves the statement null, so getType and all three part accessors
 * return null, while getPlan throws NullPointerException. The part accessors sort statements into
 * finds (selects that are not a lone COUNT), aggregates (lone COUNT selects) and commands
 * (non-select kinds ordered before EXEC in StatementType).
 */
package DorriRel;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;

public class SqlQuery
{
	private final String sql;
	private final SqlStatement statement;

	public SqlQuery(String sql)
	{
		this.sql = sql;
		SqlStatement parsed = null;
		try
		{
			// Square-bracket quotation lets names like [my table] parse; SqlStatement.unquote
			// strips the brackets later.
			parsed = new SqlStatement(CCJSqlParserUtil.parse(sql, p -> p.withSquareBracketQuotation(true)));
		}
		catch (Exception ex)
		{
			// not SQL: a shell command has no statement.
		}
		statement = parsed;
	}

	SqlQuery(SqlStatement statement)
	{
		// The text is regenerated from the parse tree, so its spacing and letter case follow the
		// parser's output.
		this.sql = statement.parsed.toString();
		this.statement = statement;
	}

	public String getSql()
	{
		return sql;
	}

	StatementType getType()
	{
		return statement == null ? null : statement.getType();
	}

	SqlStatement getStatement()
	{
		return statement;
	}

	QueryPlan getPlan()
	{
		return statement.getPlan();
	}

	SqlStatement getFindPart()
	{
		return getType() == StatementType.SELECT && !getPlan().needsCount() ? statement : null;
	}

	SqlStatement getAggregatePart()
	{
		return getType() == StatementType.SELECT && getPlan().needsCount() ? statement : null;
	}

	SqlStatement getCommandPart()
	{
		return getType() != null && getType().compareTo(StatementType.EXEC) < 0 && getType() != StatementType.SELECT ? statement : null;
	}
}
