/*
 * Wraps a parsed JSqlParser statement and exposes what execution needs: its kind, target table,
 * WHERE condition, selected column names and a lazily built QueryPlan. The condition is read out
 * once at construction, and rewrite works on that copy. When a rewrite replaces the root, only the
 * held condition changes, but replacements of children modify the nodes shared with the parse
 * tree.
 */
package DorriRel;

import java.util.function.UnaryOperator;

import net.sf.jsqlparser.expression.*;
import net.sf.jsqlparser.schema.*;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.update.Update;

class SqlStatement
{
	final net.sf.jsqlparser.statement.Statement parsed;
	private QueryPlan plan;
	/**
	 * Starts as the WHERE clause of a select, update or delete, and null for other kinds; rewrite
	 * may replace it.
	 */
	private Expression condition;

	SqlStatement(net.sf.jsqlparser.statement.Statement parsed)
	{
		this.parsed = parsed;
		condition = parsed instanceof PlainSelect s ? s.getWhere() : parsed instanceof Update u ? u.getWhere()
				: parsed instanceof Delete d ? d.getWhere() : null;
	}

	StatementType getType()
	{
		return parsed instanceof PlainSelect ? StatementType.SELECT : parsed instanceof Insert ? StatementType.INSERT
				: parsed instanceof Update ? StatementType.UPDATE : parsed instanceof Delete ? StatementType.DELETE
						: parsed instanceof Execute ? StatementType.EXEC : null;
	}

	TableReference getTable()
	{
		Object table = parsed instanceof PlainSelect s ? s.getFromItem() : parsed instanceof Insert i ? i.getTable()
				: parsed instanceof Update u ? u.getTable() : parsed instanceof Delete d ? d.getTable() : null;
		// Only a plain table yields a reference; a subquery in FROM or a statement without a table
		// gives null.
		return table instanceof Table t ? new TableReference(unquote(t.getSchemaName()), unquote(t.getName())) : null;
	}

	String getName()
	{
		// For anything other than Execute this calls getTable, so a statement without a plain
		// table throws NullPointerException.
		return parsed instanceof Execute e ? e.getName() : getTable().getName();
	}

	Expression getCondition()
	{
		return condition;
	}

	void rewrite(UnaryOperator<Expression> rewrite)
	{
		condition = map(condition, rewrite);
	}

	/**
	 * Rewrites bottom-up: children of parentheses and binary expressions are replaced first, then
	 * the node itself is offered. For a < 5 AND b > 1, the order is a, 5, a < 5, b, 1, b > 1, AND.
	 * Other node kinds are offered whole, without visiting their contents.
	 */
	private static Expression map(Expression e, UnaryOperator<Expression> rewrite)
	{
		if (e instanceof Parenthesis p)
			p.setExpression(map(p.getExpression(), rewrite));
		if (e instanceof BinaryExpression b)
		{
			b.setLeftExpression(map(b.getLeftExpression(), rewrite));
			b.setRightExpression(map(b.getRightExpression(), rewrite));
		}
		return e == null ? null : rewrite.apply(e);
	}

	String[] getColumns()
	{
		// Null means all columns: a non-select gives null, and so does any select whose first item
		// is *.
		if (!(parsed instanceof PlainSelect s) || s.getSelectItems().get(0).toString().equals("*"))
			return null;
		// A column item gives its unquoted name and drops any alias, so [a] AS b gives a; other
		// items such as COUNT(*) use their full text.
		return s.getSelectItems().stream().map(i -> i.getExpression() instanceof Column c ? unquote(c.getColumnName()) : i.toString())
				.toArray(String[]::new);
	}

	QueryPlan getPlan()
	{
		if (plan == null)
			plan = new QueryPlan(this);
		return plan;
	}

	static String unquote(String name)
	{
		// Strips one leading and one trailing quote character (double quote, square bracket or
		// backtick), so [a b] becomes a b and "x" becomes x; an unquoted name is returned
		// unchanged.
		return name == null ? null : name.replaceAll("^[\"\\[`](.*)[\"\\]`]$", "$1");
	}
}

/**
 * Holds the schema and table names, already unquoted by getTable; the schema is null when the
 * statement names none.
 */
class TableReference
{
	private final String schema, name;

	TableReference(String schema, String name)
	{
		this.schema = schema;
		this.name = name;
	}

	String getSchema()
	{
		return schema;
	}

	String getName()
	{
		return name;
	}
}
