/*
 * Holds connection settings and the live Mongo client. MongoSettings.load reads provider
 * properties with defaults. initialize must run before a MongoConnection is built, because it
 * assembles the connection string the client is created from. ConnectionManager keeps one
 * ConnectionEntry per name in a static map shared by every instance; it creates the client on the
 * first getConnection and closes it on release. MongoConnection switches databases with a ping, so
 * server and credential errors surface at that call.
 */
package DorriRel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.*;

import org.bson.Document;

import com.mongodb.*;
import com.mongodb.client.*;

class MongoSettings
{
	String server, user, password, authDatabase, database, initScript, connectionString;
	int port;
	boolean queryPassthrough, useViewReader;
	ReadPreference readOptions;
	/**
	 * Separator RowMapper uses to split column paths, "." unless changed.
	 */
	String parseOptions = ".";
	ResultReader initScriptResult;
	ServerInfo serverInfo;

	static MongoSettings load(ProviderProperties props)
	{
		MongoSettings s = new MongoSettings();
		s.server = props.getProperty("Server", "localhost");
		// A non-numeric Port makes Integer.parseInt throw NumberFormatException.
		s.port = Integer.parseInt(props.getProperty("Port", "27017"));
		s.database = props.getProperty("Database");
		s.user = props.getProperty("User");
		s.password = props.getProperty("Password", "");
		s.authDatabase = props.getProperty("AuthDatabase", MongoConstants.SYSTEM_DATABASE);
		// ReadPreference.valueOf takes a mode name such as primary or secondary and throws on an
		// unknown one.
		s.readOptions = ReadPreference.valueOf(props.getProperty("ReadPreference", "primary"));
		s.queryPassthrough = Utils.toBoolean(props.getProperty("QueryPassthrough"), false);
		s.initScript = props.getProperty("InitScript");
		return s;
	}

	void initialize()
	{
		// User and password are URL-encoded so characters like '@' or ':' cannot split the URI
		// wrongly. With no user there is no credentials part and the password is not used.
		String credentials = Utils.isEmpty(user) ? ""
				: URLEncoder.encode(user, StandardCharsets.UTF_8) + ":" + URLEncoder.encode(password, StandardCharsets.UTF_8) + "@";
		connectionString = "mongodb://" + credentials + server + ":" + port + "/?authSource=" + authDatabase;
	}
}

class ServerInfo
{
	boolean supportsListCollections() throws DataException
	{
		throw Metadata.notYet();
	}

	boolean supportsCollectionOptions() throws DataException
	{
		throw Metadata.notYet();
	}
}

class ConnectionManager
{
	/**
	 * Static, so every ConnectionManager instance sees the same registrations.
	 */
	private static final HashMap<String, ConnectionEntry> entries = new HashMap<String, ConnectionEntry>();

	void register(String name, ProviderProperties props)
	{
		// Registering a name again replaces its entry and does not close a client already made for
		// the old one.
		entries.put(name, new ConnectionEntry(MongoSettings.load(props)));
	}

	ConnectionEntry getEntry(String name)
	{
		return entries.get(name);
	}

	MongoConnection getConnection(String name)
	{
		ConnectionEntry entry = entries.get(name);
		// get returns null for an unregistered name, so register must come before getConnection.
		if (entry.connection == null)
		{
			entry.settings.initialize();
			entry.connection = new MongoConnection(entry.settings);
		}
		return entry.connection;
	}

	MongoConnection getNodeConnection(String name, NodeType type, String host)
	{
		// Node type and host are ignored, and every node request gets the shared connection.
		return getConnection(name);
	}

	void release(String name)
	{
		// Removed before closing, so a later getConnection for this name needs a new register.
		ConnectionEntry entry = entries.remove(name);
		if (entry != null && entry.connection != null)
			entry.connection.client.close();
	}
}

class ConnectionEntry
{
	final MongoSettings settings;
	MongoConnection connection;

	ConnectionEntry(MongoSettings settings)
	{
		this.settings = settings;
	}
}

class MongoConnection
{
	final MongoClient client;
	private final MongoSettings settings;
	MongoDatabase database;

	MongoConnection(MongoSettings settings)
	{
		this.settings = settings;
		client = MongoClients.create(settings.connectionString);
	}

	void useDatabase(String name) throws DataException
	{
		try
		{
			database = client.getDatabase(name);
			// getDatabase makes no server call, so the ping is what surfaces unreachable servers
			// or failed authentication here.
			database.runCommand(new Document("ping", 1));
		}
		catch (MongoException ex)
		{
			// Keeps the cause and uses the Mongo error code as the DataException code.
			throw Errors.wrap(ex, true, Utils.getMessage(ex));
		}
	}

	void log(String message, int level)
	{
		// Level 0 logs at INFO and any other level at WARNING.
		Logger.getLogger(getClass().getName()).log(level == 0 ? Level.INFO : Level.WARNING, message);
	}

	MongoSettings getOptions()
	{
		return settings;
	}
}
