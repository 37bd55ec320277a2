/*
 * Support types for scripts, shell commands, mapped tables and client-side conditions. Their
 * constructors accept their arguments without storing them. Running a script or parsing a shell
 * command always throws a DataException. Execution and lookups return null, list results are
 * empty, and walking a query leaves it unchanged.
 */
package DorriRel;

import java.util.List;

// Not done yet (scripts, shell commands, array tables, client-side conditions): the forms that MongoProvider calls.
class ProjectingResultReader extends EmptyResultReader
{
	/**
	 * The wrapped reader and column names are not kept; the implicit super call gives an empty
	 * reader whose update count is -1.
	 */
	ProjectingResultReader(ResultReader reader, String[] columns)
	{
	}
}

class ScriptHost
{
	ScriptHost(ProviderProperties props, MongoConnection conn)
	{
	}
}

class InitScriptRunner
{
	InitScriptRunner(ScriptHost host, String script)
	{
	}

	ResultReader run() throws DataException
	{
		throw Errors.create("Scripts are not supported yet.");
	}
}

class ScriptExecutor extends PipelineExecutor
{
	/**
	 * Inherits PipelineExecutor.execute, so it also returns null.
	 */
	ScriptExecutor(ProviderProperties props, MongoConnection conn, StatementInfo info, ExecutionContext context)
	{
		super(props, conn, info, context);
	}
}

class PipelineExecutor implements Executor
{
	PipelineExecutor(ProviderProperties props, MongoConnection conn, Object query, ExecutionContext context)
	{
	}

	public ExecutionResult execute()
	{
		return null;
	}
}

class SystemCatalog
{
	SystemCatalog(DirectProperties props, String resources)
	{
	}

	String find(String name)
	{
		return null;
	}
}

class MetadataHelper
{
	static ProcedureInfo[] getProcedures(DirectProperties props, String user, String schema, String name)
	{
		return new ProcedureInfo[0];
	}

	static TableInfo findTable(ProviderProperties props, String user, String schema, String table)
	{
		return null;
	}
}

class ShellCommandParser
{
	ShellCommandParser(String text)
	{
	}

	void parse() throws DataException
	{
		throw Errors.create("Shell commands are not supported yet.");
	}

	ShellCommand getCommand()
	{
		return null;
	}
}

class ShellCommand
{
	List<Object> getCalls()
	{
		return List.of();
	}
}

class TableMappings
{
	static String[] find(TableReference table, ProviderProperties props)
	{
		return null;
	}
}

class ClientQueryWalker
{
	ClientQueryWalker(TableInfo table)
	{
	}

	void walk(SqlQuery query)
	{
	}
}
