/*
 * Lists the collections and views of the current database once and turns them into TableInfo rows.
 * The first loadTables or loadViews call fills tableEntries and viewEntries, through the
 * listCollections command when the server supports it or else by scanning system.namespaces, and
 * both methods then read those same lists. Each entry holds a name and, when the server returned
 * one, a validator, which loadTables parses as a JSON schema for a description and extra
 * properties.
 */
package DorriRel;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The table/view loader
 */
class CollectionLoader extends ObjectLoader
{

	/**
	 * Entries of one or two strings: the collection name, then its validator text when present.
	 */
	private ArrayList<String[]> tableEntries = new ArrayList<String[]>();

	private ArrayList<String[]> viewEntries = new ArrayList<String[]>();

	/**
	 * Set after the first successful load so that later loadTables or loadViews calls reuse the
	 * stored entries.
	 */
	private boolean loaded;

	/**
	 * Flat name/value pairs read in order, such as "NativeTableType" followed by "Collection";
	 * viewInfo below uses the same layout.
	 */
	public static final ArrayList<String> tableInfo = new ArrayList<String>();

	public static final ArrayList<String> viewInfo = new ArrayList<String>();

	private static FieldSet nameProjection = FieldSet.of(
			new String[] { "name" }, new String[] { "name" });

	static
	{
		tableInfo.add("NativeTableType");
		tableInfo.add("Collection");
		tableInfo.add("IsInsertable");
		tableInfo.add("true");
		tableInfo.add("IsUpdateable");
		tableInfo.add("true");
		tableInfo.add("IsDeletable");
		tableInfo.add("true");

		viewInfo.add("NativeTableType");
		viewInfo.add("View");
		viewInfo.add("IsInsertable");
		viewInfo.add("false");
		viewInfo.add("IsUpdateable");
		viewInfo.add("false");
		viewInfo.add("IsDeletable");
		viewInfo.add("false");
	}

	/**
	 * Queries system.namespaces with an empty filter and keeps names that begin with dbName and a
	 * dot. With dbName "shop", "shop.orders" yields "orders", while "shop.orders.$_id_" and
	 * "other.items" are skipped. Only the table list is filled, so this path reports no views.
	 */
	private void loadFromNamespaces(String dbName,
			ArrayList<String[]> objects) throws DataException
	{
		QuerySpec ns = new QuerySpec(dbName,
				"system.namespaces", connection.getOptions().readOptions);
		try
		{
			DocumentBuilder query = new DocumentBuilder(null);
			query.begin();
			query.end();
			ns.filter = query.toDocument();
			QueryCursor results = new QueryCursor(connection, ns,
					new RowMapper(connection.getOptions(), nameProjection));
			String dbPrefix = dbName + ".";
			// list all objects.
			try (results)
			{
				while (results.next())
				{
					String obj = (String) results.getValue(nameProjection.indexOf("name"));
					if (obj.endsWith(".$_id_"))
						continue;
					if (!obj.startsWith(dbPrefix))
						continue;
					objects.add(new String[] { obj.substring(obj.indexOf(".") + 1) });
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure in the scan is wrapped; the flag passed to Errors.wrap is false only
			// when the root cause carries error code "13".
			throw Errors.wrap(ex, !Utils.equals(Failures.errorCode(Failures.rootCause(ex)), "13"),
					Utils.getMessage(ex));
		}
	}

	/**
	 * The projection order sets the value indexes: 0 for name, 1 for type and 2 for the validator,
	 * which is requested only when the server supports collection options.
	 */
	private void loadFromListCollections(String dbName,
			ArrayList<String[]> objects, ArrayList<String[]> views)
					throws DataException
	{
		// check if use the options.
		boolean useListCollectionsOptions = connection.getOptions().serverInfo.supportsCollectionOptions();
		// list collections
		FieldSet[] projections = null;
		if (useListCollectionsOptions)
			projections = FieldSet.arrayOf(
					new String[] { "name", "type", "options.validator" },
					new String[] { "name", "type", "options.validator" });
		else
			projections = FieldSet.arrayOf(new String[] { "name", "type" },
					new String[] { "name", "type" });
		try
		{
			CommandResult results = new CommandRunner(connection).run(
					"listCollections", projections, dbName);
			while (results.next())
			{
				// Only a type equal to VIEW, ignoring case, goes to the view list; every other
				// type is treated as a collection.
				if (Utils.equalsIgnoreCase("VIEW", (String) results.getValue(1)))
				{
					// view, with its validator when present
					if (useListCollectionsOptions
							&& results.getValue(2) != null)
					{
						views.add(new String[] { (String) results.getValue(0), (String) results.getValue(2) });
					}
					else
						views.add(new String[] { (String) results.getValue(0) });
				}
				else
				{
					if (useListCollectionsOptions
							&& results.getValue(2) != null)
					{
						objects.add(new String[] { (String) results.getValue(0), (String) results.getValue(2) });
					}
					else
						objects.add(new String[] { (String) results.getValue(0) });
				}
			}
		}
		catch (Exception ex)
		{
			throw Errors.wrap(ex, !Utils.equals(Failures.errorCode(Failures.rootCause(ex)), "13"),
					Utils.getMessage(ex));
		}

	}

	protected void loadObjects(ArrayList<String[]> objects,
			ArrayList<String[]> views) throws DataException
	{
		if (connection.getOptions().serverInfo.supportsListCollections())
		{
			loadFromListCollections(databaseName, objects, views);
		}
		else
		{
			loadFromNamespaces(databaseName, objects);
		}
		// Reached only when the chosen load returns normally; if it throws, loaded stays false.
		loaded = true;
	}

	/**
	 * Extract all tables of the current database.
	 * 
	 * @return the tables
	 * @throws DataException
	 */
	@Override
	public TableInfo[] loadTables() throws DataException
	{
		// Either list method triggers the shared load, so calling loadViews first also fills
		// tableEntries.
		if (!loaded)
			loadObjects(tableEntries, viewEntries);

		// load the table properties
		if (tableEntries.size() == 0)
			return new TableInfo[0];

		// allocated the table list.
		TableInfo[] mds = new TableInfo[tableEntries.size()];
		for (int na = 0; na < tableEntries.size(); na++)
		{
			ArrayList<String> tabInfo = null;
			String[] tabEntry = tableEntries.get(na);
			String name = tabEntry[0];
			String validator = null;
			if (tabEntry.length > 1)
				validator = tabEntry[1];
			// add validator
			String description = null;
			// A validator that parses to at least one field gives the table its own copy of
			// tableInfo with "____$JSONSCHEMA" and the validator appended, ten items instead of
			// eight; other tables share the static tableInfo list.
			if (!Utils.isEmpty(validator))
			{
				try
				{
					Vector<SchemaField> fields = JsonSchemaParser.parse(
							validator, "");
					if (fields.size() > 0)
					{
						// the first field has the description.
						description = fields.get(0).description;
						tabInfo = new ArrayList<String>();
						tabInfo.addAll(tableInfo);
						tabInfo.add("____$JSONSCHEMA");
						tabInfo.add(validator);
					}
					else
						description = null;
				}
				catch (DataException ex)
				{
					// Parse failures are rethrown with the collection name and the raw validator
					// added to the message.
					throw Failures.propagate(
							// add the details
							Errors.wrapWithDetails(ex,
									"Validation rule parsing failed on collection: {0}. The detailed JSON info: {1}.",
									name, validator));
				}
			}

			mds[na] = new TableInfo(this.catalog, this.databaseName,
					name, "TABLE", null, description, false, tabInfo != null ? tabInfo : tableInfo);
		}

		return mds;
	}

	public TableInfo[] loadViews() throws DataException
	{
		if (!loaded)
			loadObjects(tableEntries, viewEntries);

		// load the view properties
		if (viewEntries.size() == 0)
			return new TableInfo[0];

		// allocated the view list.
		TableInfo[] mds = new TableInfo[viewEntries.size()];
		for (int na = 0; na < viewEntries.size(); na++)
		{
			// A view's second element, its validator, is not read; every view gets viewInfo, whose
			// three capability flags are all false.
			String[] tabEntry = viewEntries.get(na);
			String name = tabEntry[0];

			mds[na] = new TableInfo(this.catalog, this.databaseName,
					name, "VIEW", null, null, false, viewInfo);
		}

		return mds;
	}
}
