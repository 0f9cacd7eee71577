/*
 * Runs every connector check on SQLite and on MySQL, picked by the test's parameter. open gets a
 * connector from PluginTest.connect, with the MYSQL settings for MySQL and none for SQLite, and
 * stores it in db for close to release after each test. The MySQL tables are dropped both before
 * and after each test because that database outlives the run. The asserts pin down the connector's
 * return rules: a row count on success, and -1 or null when the statement fails.
 */
package moc.MOCDBLib;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import moc.MOCDBLib.ensure.MOCDBTable;

/**
 * The connector's queries, tables, timestamps and CREATE TABLE text, each on SQLite and on MySQL
 * (the MariaDB server at localhost:3306, database test).
 */
public class ConnectorTest {
	/**
	 * Every table name the tests create; a new one must be added here, or it stays in the shared
	 * MySQL database and breaks the next run.
	 */
	static final String[] TABLES = {"dblibtest_a", "dblibtest_b"};
	DBConnector db;

	DBConnector open(String _kind) throws Exception {
		// The folder names differ, so each kind keeps its own plugins folder; connect deletes that
		// folder first, which is why SQLite gets a new file.
		db = _kind.equals("MySQL") ? PluginTest.connect("OnMySQL", PluginTest.MYSQL) : PluginTest.connect("OnSQLite");
		// Also dropped before the test, so tables left by an earlier run cannot make ensureTable
		// or the row counts fail.
		dropMySQLTables();
		return db;
	}

	/** SQLite starts each test with a new file; the MySQL database test is shared. */
	void dropMySQLTables() {
		if (db.getDBType() == DBConnector.DBType.MySQL) {
			for (String table : TABLES) {
				db.updateSafeQuery("DROP TABLE IF EXISTS " + table + ";");
			}
		}
	}

	@AfterEach
	public void close() {
		if (db != null) {
			dropMySQLTables();
			db.closeConnection();
		}
	}

	/** A table dblibtest_a with an auto-numbered id and a name. */
	void makeTable() {
		// SQLite numbers an INTEGER PRIMARY KEY column by itself, while MySQL needs
		// AUTO_INCREMENT; both then start at 1, which later asserts rely on when they expect id 2
		// for the second row.
		String id = db.getDBType() == DBConnector.DBType.MySQL ? "id INTEGER PRIMARY KEY AUTO_INCREMENT" : "id INTEGER PRIMARY KEY";
		assertTrue(db.ensureTable("dblibtest_a", id + ", name VARCHAR(20)"));
	}

	/**
	 * Needs a query that succeeds: sqlSafeQuery gives null on failure, and rs.next() would then
	 * throw.
	 */
	int count(String _table) throws Exception {
		ResultSet rs = db.sqlSafeQuery("SELECT count(*) FROM " + _table + ";");
		rs.next();
		return rs.getInt(1);
	}

	@ParameterizedTest
	@ValueSource(strings = {"SQLite", "MySQL"})
	public void closeThenQueryAgain(String _kind) throws Exception {
		open(_kind);
		assertTrue(db.checkConnection());
		assertNotNull(db.getConnection());
		assertTrue(db.closeConnection());
		// A second close gives false, since there is no connection left to close.
		assertFalse(db.closeConnection(), "nothing is held after a close");
		// After a close, checkConnection still gives true and the query below works, so the
		// connector opens a new connection when asked.
		assertTrue(db.checkConnection());
		assertTrue(db.sqlSafeQuery("SELECT 1;").next());
	}

	@ParameterizedTest
	@ValueSource(strings = {"SQLite", "MySQL"})
	public void rawQueries(String _kind) throws Exception {
		open(_kind);
		makeTable();
		assertEquals(1, db.insertSafeQuery("INSERT INTO dblibtest_a (name) VALUES ('one');"));
		ResultSet keys = db.insertSafeQueryAndKeys("INSERT INTO dblibtest_a (name) VALUES ('two');");
		assertTrue(keys.next());
		assertEquals(2, keys.getInt(1));
		// Both rows match, so the count is 2.
		assertEquals(2, db.updateSafeQuery("UPDATE dblibtest_a SET name = 'x';"));
		assertNotNull(db.updateSafeQueryAndKeys("UPDATE dblibtest_a SET name = 'y' WHERE id = 1;"));
		ResultSet rs = db.sqlSafeQuery("SELECT name FROM dblibtest_a WHERE id = 1;");
		assertTrue(rs.next());
		assertEquals("y", rs.getString(1));
		assertNotNull(db.deleteSafeQueryAndKeys("DELETE FROM dblibtest_a WHERE id = 1;"));
		// Only the row with id 2 is left after the delete above, so 1.
		assertEquals(1, db.deleteSafeQuery("DELETE FROM dblibtest_a;"));
		assertEquals(0, count("dblibtest_a"));

		// On failure the count methods give -1 and the result-set methods give null instead of
		// throwing.
		assertEquals(-1, db.insertSafeQuery("INSERT INTO dblibtest_missing VALUES (1);"));
		assertNull(db.insertSafeQueryAndKeys("INSERT INTO dblibtest_missing VALUES (1);"));
		assertNull(db.sqlSafeQuery("SELECT * FROM dblibtest_missing;"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"SQLite", "MySQL"})
	public void preparedQueries(String _kind) throws Exception {
		open(_kind);
		makeTable();
		PreparedStatement ps = db.prepareStatement("INSERT INTO dblibtest_a (name) VALUES (?);");
		ps.setString(1, "one");
		assertEquals(1, db.insertQuery(ps));
		// Only a statement prepared with keys lets getGeneratedKeys report the new id after
		// insertQuery.
		ps = db.prepareStatementAndKeys("INSERT INTO dblibtest_a (name) VALUES (?);");
		ps.setString(1, "two");
		assertEquals(1, db.insertQuery(ps));
		ResultSet keys = ps.getGeneratedKeys();
		assertTrue(keys.next());
		assertEquals(2, keys.getInt(1));

		ps = db.prepareStatement("UPDATE dblibtest_a SET name = ? WHERE id = ?;");
		ps.setString(1, "uno");
		ps.setInt(2, 1);
		assertEquals(1, db.updateQuery(ps));
		ps = db.prepareStatement("SELECT name FROM dblibtest_a WHERE id = ?;");
		ps.setInt(1, 1);
		ResultSet rs = db.sqlQuery(ps);
		assertTrue(rs.next());
		assertEquals("uno", rs.getString(1));
		ps = db.prepareStatementAndKeys("SELECT count(*) FROM dblibtest_a;");
		rs = db.sqlQueryAndKeys(ps);
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		ps = db.prepareStatement("DELETE FROM dblibtest_a WHERE id = ?;");
		ps.setInt(1, 2);
		assertEquals(1, db.deleteQuery(ps));

		// Row 1 is still there, since only id 2 was deleted, so this insert clashes with the key.
		ps = db.prepareStatement("INSERT INTO dblibtest_a (id, name) VALUES (?, 'again');");
		ps.setInt(1, 1);
		assertEquals(-1, db.insertQuery(ps), "a duplicate key is an error");
		if (_kind.equals("SQLite")) { // MySQL prepares on the client, so only SQLite checks here
			assertNull(db.prepareStatement("SELECT * FROM dblibtest_missing;"));
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {"SQLite", "MySQL"})
	public void tables(String _kind) throws Exception {
		open(_kind);
		assertFalse(db.checkTable("dblibtest_b"));
		// wipeTable gives false for a missing table; after a wipe the table still exists, empty.
		assertFalse(db.wipeTable("dblibtest_b"), "a missing table cannot be wiped");
		MOCDBTable table = new MOCDBTable("dblibtest_b", new String[][] {{"k", "INTEGER"}, {"v", "VARCHAR(20)"}}, "k");
		assertTrue(db.ensureTableFull(table));
		// ensureTableFull gives true when the table is already there and leaves it as it is.
		assertTrue(db.ensureTableFull(table), "an existing table is kept");
		assertTrue(db.checkTable("dblibtest_b"));
		assertEquals(1, db.insertSafeQuery("INSERT INTO dblibtest_b (k, v) VALUES (1, 'a');"));
		assertEquals(1, db.insertSafeQuery("INSERT INTO dblibtest_b (k, v) VALUES (2, 'b');"));
		assertTrue(db.wipeTable("dblibtest_b"));
		assertEquals(0, count("dblibtest_b"));
		assertTrue(db.checkTable("dblibtest_b"));
	}

	/**
	 * MySQL only, since checkForTable and the column methods are reached through a cast to
	 * MySQLLib.
	 */
	@Test
	public void mysqlColumns() throws Exception {
		MySQLLib mysql = (MySQLLib) open("MySQL");
		makeTable();
		assertTrue(mysql.checkForTable("dblibtest_a"));
		assertTrue(mysql.checkForColumnInTable("name", "dblibtest_a"));
		assertFalse(mysql.checkForColumnInTable("extra", "dblibtest_a"));
		assertTrue(mysql.createColumnInTable("extra", "INT", "dblibtest_a"));
		assertTrue(mysql.checkForColumnInTable("extra", "dblibtest_a"));
		assertFalse(mysql.createColumnInTable("extra", "INT", "dblibtest_a"), "the column is already there");
	}

	@ParameterizedTest
	@ValueSource(strings = {"SQLite", "MySQL"})
	public void timestamps(String _kind) throws Exception {
		open(_kind);
		// The value is stored as plain text, and getTimestamp must turn it into the same Timestamp
		// whether it is read by index or by column name.
		assertTrue(db.ensureTable("dblibtest_a", "at VARCHAR(20)"));
		db.insertSafeQuery("INSERT INTO dblibtest_a VALUES ('2020-01-31 13:05:00');");
		ResultSet rs = db.sqlSafeQuery("SELECT at FROM dblibtest_a;");
		assertTrue(rs.next());
		Timestamp expected = Timestamp.valueOf("2020-01-31 13:05:00");
		assertEquals(expected, db.getTimestamp(rs, 1));
		assertEquals(expected, db.getTimestamp(rs, "at"));
		// A SELECT with no FROM, so the row holds a single SQL NULL.
		ResultSet nothing = db.sqlSafeQuery("SELECT NULL AS at;");
		assertTrue(nothing.next());
		assertNull(db.getTimestamp(nothing, 1), "SQL NULL gives no timestamp");
	}

	@ParameterizedTest
	@ValueSource(strings = {"SQLite", "MySQL"})
	public void createTableText(String _kind) throws Exception {
		open(_kind);
		String[][] cols = {{"k", "INTEGER"}, {"v", "VARCHAR(20)"}};
		String create = db.createTableString("dblibtest_a", cols, "k");
		// The name is back-quoted, each column is written as name and type, and a key adds a
		// PRIMARY KEY clause that leaves two spaces before the closing bracket.
		assertEquals("CREATE TABLE `dblibtest_a` ( k INTEGER, v VARCHAR(20), PRIMARY KEY ( k )  );", create);
		String ifNot = db.createTableIfNotExistsString("dblibtest_a", cols, null);
		// With null keys, no PRIMARY KEY clause is added.
		assertEquals("CREATE TABLE IF NOT EXISTS `dblibtest_a` ( k INTEGER, v VARCHAR(20) );", ifNot);
		// CREATE TABLE changes no rows, so success gives 0, not 1.
		assertEquals(0, db.updateSafeQuery(create));
		// IF NOT EXISTS on the table just made still succeeds with 0, while the plain CREATE below
		// fails with -1.
		assertEquals(0, db.updateSafeQuery(ifNot));
		assertEquals(-1, db.updateSafeQuery(create), "the table exists");
	}

	@ParameterizedTest
	@ValueSource(strings = {"SQLite", "MySQL"})
	public void insertOrIgnore(String _kind) throws Exception {
		open(_kind);
		// The enum constant's name matches the parameter string exactly.
		assertEquals(_kind, db.getDBType().name());
		makeTable();
		// The word for the database kind goes between INSERT and INTO, so one statement text works
		// on both kinds.
		String insert = "INSERT " + db.getDBSpecific_INSERT_ORIGNORE() + " INTO dblibtest_a (id, name) VALUES (1, 'a');";
		assertEquals(1, db.insertSafeQuery(insert));
		// The clash is ignored instead of failing, so this gives 0, not -1.
		assertEquals(0, db.insertSafeQuery(insert), "the duplicate is skipped");
		assertEquals(1, count("dblibtest_a"));
	}
}
