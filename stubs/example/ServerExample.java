// Example: does the Bukkit server's part (the host; see the stand-in beside it) and no more, then
// calls MOCDBLib as a dependent plug-in would. Not packaged in the plug-in jar.
package example;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import moc.MOCDBLib.DBConnector;
import moc.MOCDBLib.MOCDBLib;

public class ServerExample {
	public static void main(String[] _args) throws SQLException {
		new File("plugins").mkdir(); // a server always has its plugins folder
		MOCDBLib lib = new MOCDBLib();
		lib.onEnable();

		// the dependent plug-in's part
		Logger log = Logger.getLogger("ExamplePlugin");
		DBConnector db = lib.getMineCraftDB("ExamplePlugin", log);
		if (db == null) {
			System.err.println("no database; see the log above");
			System.exit(1);
		}
		db.ensureTable("notes", "note VARCHAR(255)");
		for (String arg : _args) {
			PreparedStatement ps = db.prepareStatement("INSERT INTO notes (note) VALUES (?);");
			ps.setString(1, arg);
			db.insertQuery(ps);
		}
		ResultSet rs = db.sqlSafeQuery("SELECT note FROM notes;");
		while (rs.next()) {
			System.out.println(rs.getString("note"));
		}
		db.closeConnection();

		lib.onDisable();
	}
}
