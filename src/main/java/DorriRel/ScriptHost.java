package DorriRel;

import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import org.bson.Document;

/**
 * Runs a script of shell commands, one a line (or ;), giving the last one's result.
 */
class ScriptHost
{
	private final ProviderProperties props;
	private final MongoConnection conn;

	ScriptHost(ProviderProperties props, MongoConnection conn)
	{
		this.props = props;
		this.conn = conn;
	}

	ResultReader run(String script) throws Exception
	{
		ResultReader result = new EmptyResultReader();
		for (String line : script.split("[;\\r\\n]+"))
			if (!line.isBlank())
			{
				ShellCommandParser parser = new ShellCommandParser(line);
				parser.parse();
				ShellCommand command = parser.getCommand();
				ExecutionResult executed = (command.getCalls().size() > 1 ? new PipelineExecutor(props, conn, command, null)
						: new QueryExecutor(props, conn, command, null, false)).execute();
				result = executed == null ? new EmptyResultReader() : executed.getReader();
			}
		return result;
	}
}

abstract class ScriptRunner
{
	abstract ResultReader run() throws Exception;
}

class InitScriptRunner extends ScriptRunner
{
	private final ScriptHost host;
	private final String script;

	InitScriptRunner(ScriptHost host, String script)
	{
		this.host = host;
		this.script = script;
	}

	ResultReader run() throws Exception
	{
		return host.run(script);
	}
}

/**
 * Runs the script that MongoStatement found for a statement.
 */
class ScriptExecutor implements Executor
{
	private final ScriptHost host;
	private final StatementInfo info;

	ScriptExecutor(ProviderProperties props, MongoConnection conn, StatementInfo info, ExecutionContext context)
	{
		host = new ScriptHost(props, conn);
		this.info = info;
	}

	public ExecutionResult execute() throws Exception
	{
		return new ExecutionResult(host.run(info.getProperties().getProperty("@scriptinfo")));
	}
}

/**
 * The script files of the Location folder.
 */
class SystemCatalog
{
	private final String location;

	SystemCatalog(DirectProperties props, String resources)
	{
		location = props.getProperty("Location");
	}

	String find(String name) throws Exception
	{
		Path file = Paths.get(location == null ? "" : location, name);
		return location != null && Files.exists(file) ? Files.readString(file) : null;
	}
}

class MetadataHelper
{
	static ProcedureInfo[] getProcedures(DirectProperties props, String user, String schema, String name) throws Exception
	{
		if (props.getProperty("Location") == null)
			return new ProcedureInfo[0];
		try (Stream<Path> files = Files.list(Paths.get(props.getProperty("Location"))))
		{
			return files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".rsb")).map(f -> f.substring(0, f.length() - 4))
					.filter(p -> name == null || p.equalsIgnoreCase(name)).map(ProcedureInfo::new).toArray(ProcedureInfo[]::new);
		}
	}

	static TableInfo findTable(ProviderProperties props, String user, String schema, String table) throws Exception
	{
		MongoConnection conn = new ConnectionManager().getConnection(props.getProperty("_userconnection"));
		for (TableInfo info : new CollectionReader(conn, user).readTables(schema))
			if (info.getName().equals(table))
				return info;
		return null;
	}
}

/**
 * Reads db.collection.call(args).call(args)..., the arguments as JSON.
 */
class ShellCommandParser
{
	private final String text;
	private ShellCommand command;

	ShellCommandParser(String text)
	{
		this.text = text.trim();
	}

	void parse() throws DataException
	{
		if (!text.startsWith("db."))
			throw Errors.create("A shell command starts with db.");
		int open = text.indexOf('(');
		String head = text.substring(3, open);
		command = new ShellCommand(head.substring(0, head.lastIndexOf('.')));
		String name = head.substring(head.lastIndexOf('.') + 1);
		while (true)
		{
			int end = open, depth = 0;
			do
				depth += text.charAt(end) == '(' ? 1 : text.charAt(end) == ')' ? -1 : 0;
			while (++end < text.length() && depth > 0);
			command.calls.add(Map.entry(name, Document.parse("{a: [" + text.substring(open + 1, end - 1) + "]}").getList("a", Object.class)));
			if (end == text.length())
				return;
			open = text.indexOf('(', end);
			name = text.substring(end + 1, open);
		}
	}

	ShellCommand getCommand()
	{
		return command;
	}
}

class ShellCommand
{
	final String collection;
	final ArrayList<Map.Entry<String, List<Object>>> calls = new ArrayList<Map.Entry<String, List<Object>>>();

	ShellCommand(String collection)
	{
		this.collection = collection;
	}

	List<Map.Entry<String, List<Object>>> getCalls()
	{
		return calls;
	}
}
