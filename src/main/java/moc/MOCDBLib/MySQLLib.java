/*
 * Connector for MySQL. It opens a connection from host, port, schema name and credentials, and
 * answers table and column existence by counting matching rows in information_schema for the
 * configured schema. Its checkTable override logs a deprecation warning and delegates to
 * checkForTable, so inherited callers such as wipeTable use the same lookup. createColumnInTable
 * adds a column with ALTER TABLE through the inherited updateSafeQuery.
 */
package moc.MOCDBLib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class MySQLLib extends DBConnector {
	protected String username;
	protected String password;
	protected String port;
	/**
	 * _dbLocation is the host; it lands in dblocation and is used only to build the JDBC URL.
	 */
	protected MySQLLib(Logger _log, Properties _props, String _prefix, String _dbLocation, String _database, String _username, String _password, String _port) {
		super(_log, _props, _prefix, _dbLocation, _database);
		this.username = _username;
		this.password = _password;
		this.port = _port;
		
		this.thisdbtype = DBType.MySQL;
	}
	
	@Override
	protected Boolean openConnection() {
		Boolean retval = false;
		
		try {
			// Loading the driver class registers it with DriverManager for older drivers; if the
			// class is absent, the open fails and false is returned.
			Class.forName("com.mysql.jdbc.Driver");
			log.info(prefix + " openConnection: jdbc:mysql://"+dblocation+":"+port+"/"+database+":"+username);
	        connection = DriverManager.getConnection("jdbc:mysql://"+dblocation+":"+port+"/"+database, username, password);
			if (connection != null) {
				retval = true;
			}
	
		} catch (ClassNotFoundException _e) {
			_e.printStackTrace();		
		} catch (SQLException _e) {
			_e.printStackTrace();
		}
		
		return retval;
	}

	@Override
	public Boolean checkTable(String _table) {
		log.warning("[MOCDBLIB] [deprecated] use checkForTable, not checkTable");
		return checkForTable(_table);
	}
	/**
	 * Uses the database field as TABLE_SCHEMA, so only tables in the configured schema count; a
	 * count above zero gives true.
	 */
	public Boolean checkForTable(String _table) {
		Boolean retval = false;
		
		try {
			Connection connection = getConnection();
	
			// Here is the thing: MySQL's DBName = SQLite's TableName = Minecraft's DBName
			
	
			PreparedStatement pstatement = connection.prepareStatement("SELECT count(*) FROM information_schema.tables WHERE TABLE_SCHEMA=? and table_name=?;");
			pstatement.setString(1, database);
			pstatement.setString(2, _table);
	
			ResultSet result = pstatement.executeQuery();
			if (result.next()) {
				if (result.getInt(1) > 0) {
					retval = true;
				}
			}
			pstatement.close();
		} catch (SQLException _e) {
			if (_e.getMessage().contains("exist")) {
				retval = false;
			} else {
				_e.printStackTrace();
			}
		}
		
		return retval;
	}
	
	/**
	 * Like checkForTable, but the count is of one column in one table of the configured schema, so
	 * it is false both when the column and when the table is missing.
	 */
	public Boolean checkForColumnInTable(String _column, String _table) {
		Boolean retval = false;
		try {
			Connection connection = getConnection();
	
			MOCDBLib.DLOG("checkForColumnInTable " + _column + " " + _table);
			// Here is the thing: MySQL's DBName = SQLite's TableName = Minecraft's DBName
			
			// SELECT * FROM information_schema.columns WHERE table_schema = 'minecraft' AND table_name = 'transit_keys'
	
			String sql = "SELECT count(*) FROM information_schema.columns WHERE table_schema=? AND table_name=? AND column_name=?;";
			
			PreparedStatement pstatement = connection.prepareStatement(sql);
			pstatement.setString(1, database);
			pstatement.setString(2, _table);
			pstatement.setString(3, _column);
	
			ResultSet result = pstatement.executeQuery();
	
			if (result.next()) {
				MOCDBLib.DLOG(" .. result exists");
				if (result.getInt(1) > 0) {
					MOCDBLib.DLOG(" .. result exists and is true");
					retval = true;
				}
			}
			pstatement.close();
		} catch (SQLException _e) {
			if (_e.getMessage().contains("exist")) {
				retval = false;
			} else {
				_e.printStackTrace();
			}
		}
		
		return retval;
	}
	
	

	
	/** column exists? returns false and fails if not.. this doesn't mean the table does not exist either.*/
	public Boolean createColumnInTable(String _colname, String _coldesc, String _table) {
		// ALTER TABLE table_name ADD column_name datatype;

		Boolean retval = false;
		getConnection(); //  double check connection
		String sql = "ALTER TABLE " + _table + " ADD COLUMN " + _colname + " " + _coldesc + ";";
		MOCDBLib.DLOG("for query '" + sql + "'");
		int result = updateSafeQuery(sql);
		MOCDBLib.DLOG("result " + result);
		// ALTER TABLE gives a count of 0 on success and _iudSafeQuery gives -1 on failure, so any
		// count that is not negative counts as success.
		if (result >= 0) {
			retval = true;
		}
		
		return retval;
	}
}
