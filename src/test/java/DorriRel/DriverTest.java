/*
 * End-to-end tests that run the driver against an in-memory Mongo server bound to a local port.
 * seed inserts 24 people, four named ones with only Ann holding a nested address plus 20 aged 100.
 * It then opens one connection through DriverManager that every test shares. The tests cover
 * validity after close and with bad credentials, and bit-tree decoding over RangeDecoder. They
 * also cover filtered and sorted selects, writes through plain and prepared statements, COUNT(*),
 * maxRows, and text that is not SQL. query joins the first column of every row with commas.
 */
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
	/**
	 * The port is whatever bind() chose, and Database=test matches the database seed fills.
	 */
	static String url = "jdbc:mongodb:Server=127.0.0.1;Port=" + server.bind().getPort() + ";Database=test";
	static Connection conn;

	@BeforeAll
	static void seed() throws SQLException
	{
		var people = MongoClients.create(server.getConnectionString()).getDatabase("test").getCollection("people");
		people.insertMany(List.of(new Document("name", "Ann").append("age", 3).append("address", new Document("city", "Oslo")),
				new Document("name", "Bo").append("age", 5), new Document("name", "Cy").append("age", 1), new Document("name", "Di").append("age", 7)));
		for (int i = 0; i < 20; i++)
			people.insertOne(new Document("name", "n" + i).append("age", 100));
		// Writes go to staff, not people, so the people counts other tests rely on stay fixed.
		conn = DriverManager.getConnection(url);
	}

	static String query(String sql, int maxRows) throws SQLException
	{
		java.sql.Statement statement = conn.createStatement();
		// 0 means no row limit.
		statement.setMaxRows(maxRows);
		ResultSet rs = statement.executeQuery(sql);
		StringJoiner rows = new StringJoiner(",");
		while (rs.next())
			rows.add(rs.getString(1));
		return rows.toString();
	}

	@Test
	void connectsClosesAndRefusesWrongCredentials() throws SQLException
	{
		Connection other = DriverManager.getConnection(url);
		assertTrue(other.isValid(5));
		other.close();
		assertFalse(other.isValid(5));
		// getConnection must not throw with wrong credentials; only isValid reports the failure.
		assertFalse(DriverManager.getConnection(url + ";User=u;Password=p").isValid(5));
	}

	@Test
	void decodesBitTrees() throws Exception
	{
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
	void selectsWithEachOperatorRewriteOrderAndLimit() throws SQLException
	{
		// Ages below 50 are 3, 5, 1 and 7, so descending with LIMIT 2 gives Di (7) and Bo (5).
		assertEquals("Di,Bo", query("SELECT name FROM people WHERE age < 50 ORDER BY age DESC LIMIT 2", 0));
		ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM test.people WHERE name = 'Ann'");
		// Columns follow document field order after _id, so column 3 is age and column 4 the
		// flattened address.city.
		assertTrue(rs.next() && rs.getMetaData().getColumnType(3) == Types.INTEGER && rs.getMetaData().getColumnName(4).equals("address.city") && rs.getString(4).equals("Oslo"));
		// Cy matches age <= 1 with no address, Di matches age >= 7 and not 100, and Ann has
		// address.city. Bo (5) and the rows aged 100 match no clause.
		assertEquals("Ann,Cy,Di", query("SELECT name FROM people WHERE age <= 1 AND address IS NULL OR (age >= 7 AND age <> 100) OR address.city IS NOT NULL ORDER BY name", 0));
		// AND binds tighter than OR, so 6 < age AND age < 50 picks Di. The quoted column matches
		// Ann, and age < -1 matches none.
		assertEquals("Ann,Di", query("SELECT name FROM people WHERE \"name\" = 'Ann' OR age < -1 OR 6 < age AND age < 50 ORDER BY name", 0));
	}

	@Test
	void insertsUpdatesAndDeletes() throws SQLException
	{
		java.sql.Statement statement = conn.createStatement();
		// Two VALUES rows give an update count of 2.
		assertEquals(2, statement.executeUpdate("INSERT INTO staff (name, age) VALUES ('Kai', 22), ('Lu', 40)"));
		PreparedStatement prepared = conn.prepareStatement("INSERT INTO staff (name, age) VALUES (?, ?)");
		prepared.setString(1, "Mo");
		prepared.setInt(2, 25);
		// An INSERT yields an update count, so execute returns false.
		assertFalse(prepared.execute());
		assertEquals(1, statement.executeUpdate("UPDATE staff SET age = 23 WHERE name = 'Kai'"));
		// After the update Kai is 23 and Mo 25, while Lu at 40 is filtered out.
		assertEquals("23,25", query("SELECT age FROM staff WHERE age < 30 ORDER BY age", 0));
		// Literal on the left: 30 > age removes Kai and Mo.
		assertEquals(2, statement.executeUpdate("DELETE FROM staff WHERE 30 > age"));
		assertEquals("Lu", query("SELECT name FROM staff", 0));
	}

	@Test
	void countsRows() throws SQLException
	{
		// Ages 3, 5 and 7 plus the 20 aged 100 give 23, and a filter matching nothing still yields
		// one row holding 0.
		assertEquals("23", query("SELECT COUNT(*) FROM people WHERE age > 2", 0));
		assertEquals("0", query("SELECT COUNT(*) FROM people WHERE age > 1000", 0));
	}

	@Test
	void readsAtMostSixteenRowsForAPreview() throws SQLException
	{
		// maxRows caps the 24 people at 16 rows.
		assertEquals(16, query("SELECT * FROM people", 16).split(",").length);
	}

	@Test
	void givesAnEmptyResultForTextThatIsNotSql() throws SQLException
	{
		// Text that is not SQL gives a result set with no rows rather than an error.
		assertEquals("", query("hello world", 0));
	}
}
