package DorriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.sql.*;
import java.util.*;

import org.bson.Document;
import org.junit.jupiter.api.*;

import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class DriverTest
{
	static MongoServer server = new MongoServer(new MemoryBackend());
	static int port = server.bind().getPort();
	static String url = "jdbc:mongodb:Server=127.0.0.1;Port=" + port + ";Database=test";

	@BeforeAll
	static void seed()
	{
		var people = MongoClients.create(server.getConnectionString()).getDatabase("test").getCollection("people");
		people.insertMany(List.of(new Document("name", "Ann").append("first name", "Ann").append("age", 3).append("address", new Document("city", "Oslo")),
				new Document("name", "Bo").append("age", 5), new Document("name", "Cy").append("age", 1), new Document("name", "Di").append("age", 7)));
		for (int i = 0; i < 20; i++)
			people.insertOne(new Document("name", "n" + i).append("age", 100));
	}

	static List<String> query(String sql, int maxRows) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection(url))
		{
			java.sql.Statement statement = conn.createStatement();
			statement.setMaxRows(maxRows);
			ResultSet rs = statement.executeQuery(sql);
			List<String> rows = new ArrayList<String>();
			while (rs.next())
				rows.add(rs.getString(1));
			return rows;
		}
	}

	@Test
	void connectsAndCloses() throws SQLException
	{
		Connection conn = DriverManager.getConnection(url);
		assertTrue(conn.isValid(5));
		conn.close();
		assertFalse(conn.isValid(5));
	}

	@Test
	void refusedCredentialsFailTheTest() throws Exception
	{
		assertFalse(DriverManager.getConnection(url + ";User=u;Password=p").isValid(5));
		DirectProperties props = new DirectProperties();
		props.setProperty("Port", "" + port);
		props.setProperty("User", "u");
		props.setProperty("Database", "test");
		MongoProvider provider = new MongoProvider(props);
		provider.open();
		assertTrue(assertThrows(DataException.class, provider::testConnection).getMessage().startsWith("Test connection failed with error: "));
	}

	@Test
	void decodesBitTrees() throws Exception
	{
		// 5 0 7 3 3 coded on a 3-bit tree, then 6 1 4 reversed on another
		RangeDecoder decoder = new RangeDecoder(new ByteArrayInputStream(new byte[] { 0, -93, -102, 26, -7, 53, 0, 0 }));
		BitTreeDecoder tree = new BitTreeDecoder(3), reverse = new BitTreeDecoder(3);
		tree.init();
		reverse.init();
		int[] symbols = new int[8];
		for (int i = 0; i < 8; i++)
			symbols[i] = i < 5 ? tree.decode(decoder) : reverse.reverseDecode(decoder);
		assertArrayEquals(new int[] { 5, 0, 7, 3, 3, 6, 1, 4 }, symbols);
	}

	@Test
	void selectsWithConditionOrderAndLimit() throws SQLException
	{
		java.sql.Statement statement = DriverManager.getConnection(url).createStatement();
		ResultSet rs = statement.executeQuery("SELECT name, age FROM people WHERE age > 2 AND age < 50 AND name <> 'x' ORDER BY age DESC LIMIT 2");
		assertEquals("age", rs.getMetaData().getColumnName(2));
		assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(2));
		assertTrue(rs.next() && rs.getString(1).equals("Di") && rs.getInt(2) == 7 && rs.next() && rs.getString(1).equals("Bo") && !rs.next());
		rs = statement.executeQuery("SELECT * FROM test.people WHERE name = 'Ann'");
		assertTrue(rs.next() && rs.getMetaData().getColumnName(5).equals("address.city") && rs.getString(5).equals("Oslo"));
	}

	@Test
	void countsRows() throws SQLException
	{
		assertEquals(List.of("23"), query("SELECT COUNT(*) FROM people WHERE age > 2", 0));
		assertEquals(List.of("0"), query("SELECT COUNT(*) FROM people WHERE age > 1000", 0));
	}

	@Test
	void filtersWithEachOperatorAndRewrite() throws SQLException
	{
		String[] cases = { "age = 3", "Ann", "age < 3", "Cy", "age <= 3", "Ann,Cy", "age >= 5 AND age <> 100", "Bo,Di",
				"age = 1 OR (name = 'Bo')", "Bo,Cy", "address.city IS NOT NULL", "Ann", "\"first name\" = 'Ann'", "Ann",
				"age < -1 OR age = 1", "Cy", "6 < age AND age < 50", "Di" };
		for (int i = 0; i < cases.length; i += 2)
			assertEquals(cases[i + 1], String.join(",", query("SELECT name FROM people WHERE " + cases[i] + " ORDER BY name", 0)), cases[i]);
		assertEquals(23, query("SELECT name FROM people WHERE address IS NULL", 0).size());
	}

	@Test
	void readsAtMostSixteenRowsForAPreview() throws SQLException
	{
		assertEquals(16, query("SELECT * FROM people", 16).size());
	}

	@Test
	void givesAnEmptyResultForTextThatIsNotSql() throws SQLException
	{
		assertEquals(List.of(), query("hello world", 0));
	}
}
