/*
 * Connector for SQLite that stores the database in the file at dblocation plus ".db" and opens it
 * through the SQLite JDBC driver on first use.
 */
package moc.MOCDBLib;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLiteLib extends DBConnector {
	protected File DBFile;
	protected SQLiteLib(Logger _log, Properties _props, String _prefix, String _dbLocation, String _database) {
		super(_log, _props, _prefix, _dbLocation, _database);
		// The absolute path of this File is used, so a relative dblocation such as
		// plugins/Foo/shop resolves against the working directory.
		this.DBFile = new File(this.dblocation);
		
		this.thisdbtype = DBType.SQLite;
	}
	
	@Override
	protected Boolean openConnection() {
		Boolean retval = false;

		try {
			Class.forName("org.sqlite.JDBC");
			log.info(prefix + " openConnection: jdbc:sqlite://" + this.DBFile.getAbsolutePath()
					+ ".db");
			connection = DriverManager.getConnection("jdbc:sqlite:"
					+ this.DBFile.getAbsolutePath() + ".db");
			retval = true;
		} catch (SQLException _e) {
			_e.printStackTrace();
		} catch (ClassNotFoundException _e) {
			_e.printStackTrace();
		}

		return retval;
	}
}
