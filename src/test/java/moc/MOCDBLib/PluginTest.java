/*
 * enable plays the host's part: it makes the plugins folder, builds MOCDBLib and calls onEnable.
 * connect then gives plugins/<name> the settings passed in and asks for a connector with
 * getMineCraftDB, and ConnectorTest uses it the same way. The tests check the debug flag and
 * logging read from config.yml, the defaults written on a first call, the choice between SQLite
 * and MySQL, and a null answer for bad settings.
 */
package moc.MOCDBLib;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The host enables the plug-in, and a dependent plug-in asks it for a connector.
 */
public class PluginTest {
	/**
	 * One properties line per entry; they need a local MySQL server with database test, and the
	 * password is empty.
	 */
	static final String[] MYSQL = {"MySQL=true", "host=localhost", "username=root", "password=", "database=test", "port=3306"};

	static MOCDBLib enable() {
		// mkdir just gives false when the folder exists, so repeated calls are harmless.
		new File("plugins").mkdir(); // the host's plugins folder
		MOCDBLib lib = new MOCDBLib();
		lib.onEnable();
		return lib;
	}

	static void delete(File _file) throws IOException {
		if (_file.exists()) {
			try (Stream<Path> paths = Files.walk(_file.toPath())) {
				// Walked in reverse order, so files and subfolders are deleted before the folder
				// that holds them, since only empty folders can be deleted.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** A fresh plugins/<name>, with a DBLib.properties of the given lines when there are any. */
	static DBConnector connect(String _name, String... _settings) throws IOException {
		MOCDBLib lib = enable();
		File dir = new File("plugins", _name);
		delete(dir);
		// With no lines, no file is written, and getMineCraftDB writes its own defaults.
		if (_settings.length > 0) {
			dir.mkdirs();
			Files.writeString(new File(dir, "DBLib.properties").toPath(), String.join("\n", _settings) + "\n");
		}
		return lib.getMineCraftDB(_name, Logger.getLogger(_name));
	}

	@Test
	public void enableReadsDebugAndSavesConfig() throws IOException {
		File config = new File("plugins/MOCDBLib/config.yml");
		// The old file is removed first, so its existence below shows that saveConfig wrote the
		// bundled config.
		delete(config);
		enable();
		assertFalse(MOCDBLib.indebugmode);
		assertTrue(config.exists(), "saveConfig writes the bundled config");

		StringBuilder logged = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord _record) { logged.append(_record.getMessage()).append('\n'); }
			public void flush() {}
			public void close() {}
		};
		MOCDBLib.log.addHandler(handler);
		try {
			MOCDBLib.DLOG("quiet");
			MOCDBLib.LOG("always");
			Files.writeString(config.toPath(), "debug: true\n");
			// A new MOCDBLib reads the file again, because each instance loads its config only
			// once.
			enable();
			assertTrue(MOCDBLib.indebugmode);
			MOCDBLib.DLOG("loud");
		} finally {
			MOCDBLib.log.removeHandler(handler);
			// indebugmode is static, so debug is switched off again for the tests that follow.
			Files.writeString(config.toPath(), "debug: false\n");
			enable();
		}
		assertFalse(logged.toString().contains("quiet"));
		assertTrue(logged.toString().contains("[MOCDBLib] always"));
		assertTrue(logged.toString().contains("[MOCDBLib] loud"));
		assertTrue(logged.toString().contains("[MOCDBLib] has been enabled! v1.0"));
	}

	@Test
	public void firstCallWritesDefaultsAndGivesSQLite() throws Exception {
		DBConnector db = connect("Fresh");
		assertTrue(db instanceof SQLiteLib);
		assertEquals("false", db.getProperty("MySQL"));
		assertEquals("minecraft", db.getProperty("database"));
		assertTrue(Files.readString(new File("plugins/Fresh/DBLib.properties").toPath()).contains("MySQL=false"));
		assertTrue(db.sqlSafeQuery("SELECT 1;").next());
		assertTrue(new File("plugins/Fresh/minecraft.db").exists());
		db.closeConnection();
	}

	@Test
	public void settingsPickTheKind() throws Exception {
		DBConnector db = connect("OnMySQL", MYSQL);
		assertTrue(db instanceof MySQLLib);
		assertEquals(DBConnector.DBType.MySQL, db.getDBType());
		assertEquals("test", db.getProperty("database"));
		db.closeConnection();

		// MySQL=true without a host falls back to SQLite, with the database name used for the file
		// name.
		db = connect("NoHost", "MySQL=true", "username=root", "password=", "database=nohost", "port=3306");
		assertTrue(db instanceof SQLiteLib);
		assertTrue(new File("plugins/NoHost/nohost.db").exists());
		db.closeConnection();
	}

	@Test
	public void badSettingsGiveNull() throws Exception {
		// A slash or a .db suffix in the name, a missing database setting, or a port with no
		// server each give null.
		assertNull(connect("Slash", "database=a/b"));
		assertNull(connect("Suffix", "database=a.db"));
		assertNull(connect("NoDatabase", "MySQL=false"));
		assertNull(connect("Unreachable", "MySQL=true", "host=localhost", "username=root", "password=", "database=test", "port=1"));
	}
}
