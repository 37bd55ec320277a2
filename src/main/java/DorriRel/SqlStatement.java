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

	SqlStatement(net.sf.jsqlparser.statement.Statement parsed)
	{
		this.parsed = parsed;
	}

	StatementType getType()
	{
		return parsed instanceof PlainSelect ? StatementType.SELECT : parsed instanceof Insert ? StatementType.INSERT
				: parsed instanceof Update ? StatementType.UPDATE : parsed instanceof Delete ? StatementType.DELETE
						: parsed instanceof Execute ? StatementType.EXEC : null;
	}

	TableReference getTable()
	{
		return parsed instanceof PlainSelect s && s.getFromItem() instanceof Table t
				? new TableReference(unquote(t.getSchemaName()), unquote(t.getName())) : null;
	}

	String getName()
	{
		return parsed instanceof Execute e ? e.getName() : getTable().getName();
	}

	Expression getCondition()
	{
		return parsed instanceof PlainSelect s ? s.getWhere() : null;
	}

	/**
	 * Replaces each part of the condition, leaves first, with what the rewrite gives.
	 */
	void rewrite(UnaryOperator<Expression> rewrite)
	{
		if (parsed instanceof PlainSelect s)
			s.setWhere(map(s.getWhere(), rewrite));
	}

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
		if (!(parsed instanceof PlainSelect s) || s.getSelectItems().get(0).toString().equals("*"))
			return null;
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
		return name == null ? null : name.replaceAll("^[\"\\[`](.*)[\"\\]`]$", "$1");
	}
}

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
