package DorriRel;

public class IndexInfo extends KeyInfo
{
	private final String indexName;

	public IndexInfo(String table, String indexName, String column)
	{
		super(table, column);
		this.indexName = indexName;
	}

	public String getIndexName()
	{
		return indexName;
	}
}
