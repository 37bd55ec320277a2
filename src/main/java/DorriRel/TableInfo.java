package DorriRel;

import java.util.List;

public class TableInfo
{
	private final String name, type, description;
	private final List<String> properties;

	public TableInfo(String catalog, String schema, String name, String type, String owner, String description,
			boolean system, List<String> properties)
	{
		this.name = name;
		this.type = type;
		this.description = description;
		this.properties = properties;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Name, value pairs.
	 */
	public List<String> getProperties()
	{
		return properties;
	}
}
