/*
 * Base class for the database connectors. It holds one JDBC Connection that every query helper
 * shares; subclasses create it in openConnection, and getConnection or checkConnection open it on
 * first use. String queries run on new Statements through sqlSafeQuery or _iudSafeQuery.
 * Prepared-statement callers get a PreparedStatement from prepareStatement, bind it themselves,
 * then pass it to sqlQuery or the insert/update/delete methods. SQLExceptions are caught, logged
 * or printed, and turned into null, false or -1. Table helpers build CREATE TABLE text, test for a
 * table, and delete all its rows, while the timestamp helpers parse text columns into Timestamps.
 */
package moc.MOCDBLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Logger;

import moc.MOCDBLib.ensure.MOCDBTable;

public abstract class DBConnector implements DBInterface {
	/**
	 * Unknown remains only when a subclass never sets thisdbtype; getDBSpecific_INSERT_ORIGNORE
	 * then prints an error with a stack trace and returns an empty string.
	 */
	public enum DBType {MySQL, SQLite, Unknown};
	protected DBType thisdbtype = DBType.Unknown;
	public DBType getDBType() {
		return thisdbtype;
	}
	/**
	 * Returns the word that makes an INSERT skip rows that would break a unique key. MySQL syntax
	 * is INSERT IGNORE INTO and SQLite's is INSERT OR IGNORE INTO, so the word goes between INSERT
	 * and INTO.
	 */
	public String getDBSpecific_INSERT_ORIGNORE() {
		String retval = "";
		switch(thisdbtype) {
			case MySQL: {
				retval = "IGNORE";
				break;
			}
			case SQLite: {
				retval = "OR IGNORE";
				break;
			}
			default: {
				System.err.println("ERROR: Unknown how to give INSERT_ORIGNORE for Database " + this.thisdbtype + "\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
				break;
			}
		}
		
		return retval;
	}
	
	protected Logger log;
	protected String prefix;
	/**
	 * Holds the host for MySQLLib and, for SQLiteLib, the file path without its .db suffix.
	 */
	protected String dblocation;
	protected String database;
	protected Properties props;
	/**
	 * Set by openConnection in the subclasses and set back to null only by closeConnection.
	 */
	protected Connection connection;
	
	/**
	 * Only records settings and logs; no connection is opened until getConnection or
	 * checkConnection is called.
	 */
	protected DBConnector(Logger _log, Properties _props, String _prefix, String dbLocation, String database) {
		this.dblocation = dbLocation;
		this.database = database;
		this.log = _log;
		this.prefix = _prefix;
		this.props = _props;
		_log.info(prefix + "DBLib Initializing");
		
	}


	/**
	 * Opens a connection only when none is held. A non-null connection counts as true even if it
	 * has since been closed other than by closeConnection.
	 */
	public Boolean checkConnection() {
		Boolean retval = false;
		if (connection == null) {
			retval = openConnection();
		} else {
			retval = true;
		}
		
		return retval;
	}
	/**
	 * Subclasses assign connection and return whether that worked; when opening throws, connection
	 * keeps its previous value.
	 */
	protected abstract Boolean openConnection();
	
	/**
	 * Returns false when no connection is held or close throws. The field is cleared, so a later
	 * checkConnection opens a new connection.
	 */
	public Boolean closeConnection() {
		Boolean retval = false;
		try {
			if (connection != null) {
				connection.close();
				connection = null;
				retval = true;
			}
		} catch (Exception e) {
			log.severe("Failed to close database connection! " + e.getMessage());
		}
		
		return retval;
	}
	/**
	 * Unlike checkConnection, this ignores the result of openConnection, so it returns null when
	 * opening fails.
	 */
	public Connection getConnection() {
		if (connection == null) {
			openConnection();
		}
		return connection;
	}
	
	/**
	 * The Statement is not closed, because closing it would close the returned ResultSet; the
	 * caller owns both. On SQLException the query is logged and null is returned.
	 */
	public ResultSet sqlSafeQuery(String _query) {
		ResultSet retval = null;
	
		try {
			Connection connection = getConnection();
			Statement statement = connection.createStatement();
	
	    	retval = statement.executeQuery(_query);
		} catch (SQLException _e) {
			log.info(prefix + " bad sqlSafeQuery '" + _query + "'");
			_e.printStackTrace();
			return null;
		}
		
		return retval;
	}
	
	/**
	 * The three Keys methods differ only in name: each returns the generated-keys set, or null
	 * when the update failed.
	 */
	public ResultSet insertSafeQueryAndKeys(String _query) {
		InternalQueryReturn q = _iudSafeQuery(_query, true);		
		return q.possibleGeneratedKeys;
	}
	public ResultSet updateSafeQueryAndKeys(String _query) {
		InternalQueryReturn q = _iudSafeQuery(_query, true);
		return q.possibleGeneratedKeys;
	}
	public ResultSet deleteSafeQueryAndKeys(String _query) {
		InternalQueryReturn q = _iudSafeQuery(_query, true);
		return q.possibleGeneratedKeys;
	}
	/**
	 * These three count methods are likewise identical: they return executeUpdate's row count, or
	 * -1 when it failed.
	 */
	public int insertSafeQuery(String _query) {
		InternalQueryReturn q = _iudSafeQuery(_query, false);
		return q.numchanges;
	}
	public int updateSafeQuery(String _query) {
		InternalQueryReturn q = _iudSafeQuery(_query, false);
		return q.numchanges;
	}
	public int deleteSafeQuery(String _query) {
		InternalQueryReturn q = _iudSafeQuery(_query, false);
		return q.numchanges;
	}
	/**
	 * On SQLException the result keeps numchanges -1 and null keys. So -1 means failure, and 0 is
	 * a valid count, for example after DDL. The statement stays open only when keys are returned,
	 * since closing it would close them.
	 */
	protected InternalQueryReturn _iudSafeQuery(String _query, boolean _generateKeys) {
		InternalQueryReturn retval = new InternalQueryReturn();
		Connection connection = getConnection(); // also does a connection check
	
		try {
			Statement statement = connection.createStatement();
			if (_generateKeys) {
				retval.numchanges = statement.executeUpdate(_query, Statement.RETURN_GENERATED_KEYS);
				retval.possibleGeneratedKeys = statement.getGeneratedKeys();
			} else {
				retval.numchanges = statement.executeUpdate(_query);
				statement.close();
			}
		} catch (SQLException e) {
			log.warning("ERROR: error with query '" + _query + "'");
			e.printStackTrace();
		}
		
		return retval;
	}
	

	/**
	 * Callers bind parameters on the returned statement, then pass it to sqlQuery or
	 * insertQuery/updateQuery/deleteQuery; on SQLException the result is null.
	 */
	public PreparedStatement prepareStatement(String _query) {
		return prepareStatement(_query, false);
	}
	public PreparedStatement prepareStatementAndKeys(String _query) {
		return prepareStatement(_query, true);
	}
	private PreparedStatement prepareStatement(String _query, boolean _generatedKeys) {
		// get a prepared statement
		Connection connection = getConnection();
		PreparedStatement retval = null;
		
		try {
			if (_generatedKeys) {
				retval = connection.prepareStatement(_query, Statement.RETURN_GENERATED_KEYS);
			} else {
				retval = connection.prepareStatement(_query);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return retval;
	}
	public ResultSet sqlQuery(PreparedStatement query) {
		return sqlQuery(query, false);
	}
	public ResultSet sqlQueryAndKeys(PreparedStatement query) {
		return sqlQuery(query, true);
	}
	/**
	 * Runs executeQuery on a statement the caller prepared and bound, and returns null on
	 * SQLException.
	 */
	private ResultSet sqlQuery(PreparedStatement query, boolean _andKeys) {
		ResultSet retval = null;
		
		try {
			retval = query.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return retval;
	}
	
	public int insertQuery(PreparedStatement _query) {
		return _iudQuery(_query);
	}
	public int updateQuery(PreparedStatement _query) {
		return _iudQuery(_query);
	}
	public int deleteQuery(PreparedStatement _query) {
		return _iudQuery(_query);
	}
	/**
	 * Follows the same -1-on-failure rule as _iudSafeQuery. The statement is not closed, so the
	 * caller can bind new values and run it again.
	 */
	protected int _iudQuery(PreparedStatement _query) {
		int retval = -1;
		
		try {
			retval = _query.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return retval;
	}
	
	/**
	 * Tests for the table by selecting from it. A query that runs gives true, and any SQLException
	 * gives false; the exception is printed unless its message contains "exist". MySQLLib replaces
	 * this with an information_schema lookup.
	 */
	public Boolean checkTable(String _table) {
		Boolean retval = false;
		
		try {
			Connection connection = getConnection();
	
			Statement statement = connection.createStatement();
			ResultSet result = statement.executeQuery("SELECT * FROM '" + _table + "';");
			// A successful executeQuery returns a non-null ResultSet, so reaching this check gives
			// true.
			if (result != null) {
				retval = true;
			}
			statement.close();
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
	 * Deletes every row but keeps the table. When checkTable reports the table missing, this logs
	 * and returns false; on MySQLLib that call also logs the deprecation warning from its
	 * override.
	 */
	public Boolean wipeTable(String _table) {
		Boolean retval = false;
		try {
			if (checkTable(_table) == false) {
				log.severe("Error at Wipe Table: table, " + _table + ", does not exist");
				retval = false;
			} else {
				Connection connection = getConnection();
				PreparedStatement pstatement = connection.prepareStatement("DELETE FROM " + _table + ";");
				pstatement.executeUpdate();
				pstatement.close();
				
				retval = true;
			}

		} catch (SQLException ex) {
			// the "not return ResultSet" error is expected and not logged
			if (!ex.toString().contains("not return ResultSet")) {
				log.severe("Error at SQL WIPE TABLE Query: " + ex);
			}
			retval = false;
		}
		return retval;
	}
	
	public Boolean ensureTable(String _tbl, String _tblcolumns) {
		// CREATE TABLE IF NOT EXISTS events ( EventID INT NOT NULL, .... ,PRIMARY KEY ( EventID ));
		Boolean retval = false;			
		String s = "CREATE TABLE IF NOT EXISTS " + _tbl + " ( " + _tblcolumns + ");";
		
		// Success means a count of exactly 0, which executeUpdate returns for CREATE TABLE,
		// including when the table already exists; -1 means the query failed.
		if (this.updateSafeQuery(s) == 0) {
			retval = true;
		} else {
			log.severe("Error ensuring table " + _tbl + " exists with database '" + database + "'... do you need to create the database?");
		}
		
		return retval;
		
	}
	/**
	 * @param _tbl MOCDBTable to Ensure Exists
	 * @return true/false if successful or not
	 */
	public Boolean ensureTableFull(MOCDBTable _tbl) {
		Boolean retval = false;
		// The statement comes from createTableIfNotExistsString, so the table name is backquoted
		// and the keys become a PRIMARY KEY clause.
		String s = createTableIfNotExistsString(_tbl.name, _tbl.cols, _tbl.keys);
		
		if (this.updateSafeQuery(s) == 0) {
			retval = true;
		} else {
			log.severe("Error ensuring table " + _tbl.name + " exists with database '" + database + "'... do you need to create the database?");
		}
		
		return retval;
		
	}
	
	public String getProperty(String _key) {
		return props.getProperty(_key);
	}
	
	/**
	 * Reads the column as text and parses it with _getTimestamp. Returns null on SQLException, for
	 * SQL NULL, or when the text does not parse.
	 */
	public Timestamp getTimestamp(ResultSet _rs, int _col) {
		Timestamp retval = null;
		String val = null;
		try {
			val = _rs.getString(_col);
			
			retval = _getTimestamp(val);
			
		} catch (SQLException e) {
			log.severe(prefix + " error getting timestamp from '" + val + "' in getTimestamp");
			e.printStackTrace();
		}
		
		return retval;
	}
	
	/**
	 * Works like the index form but looks the column up by label; its error log names the column
	 * rather than the value.
	 */
	public Timestamp getTimestamp(ResultSet _rs, String _columnname) {
		Timestamp retval = null;
		String val = null;
		try {
			val = _rs.getString(_columnname);
			
			retval = _getTimestamp(val);
			
		} catch(SQLException e) {
			log.severe(prefix + " error getting timestamp from '" + _columnname + "' in getTimestamp");
			e.printStackTrace();
		}
		
		return retval;
	}
	/**
	 * Expects text like "2020-01-31 13:05:00". Parsing is lenient, so "2020-13-01 00:00:00" rolls
	 * over to January of the next year. A null _val gives null.
	 */
	protected Timestamp _getTimestamp(String _val) {
		Timestamp retval = null;
		if (_val == null) {
			return retval;
		}
		
		// Built on each call, so no SimpleDateFormat instance, which is not thread-safe, is
		// shared. Times are read in the JVM default time zone. parse(String) stops where the
		// pattern ends, so "2020-01-31 13:05:00.0" parses and the ".0" is ignored.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			retval = new Timestamp(df.parse(_val).getTime());
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return retval;
	}
	
	
	/**
	 * Only the table name gets backquotes; column names, types and keys go in exactly as given.
	 */
	public String createTableString(String _tablename, String[][] _cols, String _keys) {
		return _createTableString(_tablename, _cols, _keys, "CREATE TABLE `");
	}
	public String createTableIfNotExistsString(String _tablename, String[][] _cols, String _keys) {
		return _createTableString(_tablename, _cols, _keys, "CREATE TABLE IF NOT EXISTS `");
	}
	/**
	 * Example: _tablename "t", _cols {{"id","INT"},{"name","TEXT"}}, _keys "id" and the IF NOT
	 * EXISTS prefix give "CREATE TABLE IF NOT EXISTS `t` ( id INT, name TEXT, PRIMARY KEY ( id )
	 * );". Each _cols row must have at least two entries, name then type.
	 */
	protected String _createTableString(String _tablename, String[][] _cols, String _keys, String _ct) {
		// CREATE TABLE `mytable` ( `col_name` VARCHAR(20), PRIMARY KEY  (`col_name`));
		
		String retval = "";
		
		// TODO: This is MySQL specific..
		
		for (int i = 0; i < _cols.length; i++) {
			// The prefix is written only for the first column, which is detected by retval still
			// being empty.
			if (retval.equalsIgnoreCase("")) {
				retval += _ct + _tablename + "` ( ";
				
			} else {
				retval += ", ";
			}
			
			retval += _cols[i][0] + " " + _cols[i][1];
		}
		// A null _keys leaves out the PRIMARY KEY clause.
		if (_keys != null) {
			retval += ", PRIMARY KEY ( " + _keys + " ) ";
		}
		retval += " );";
		
		return retval;
	}
	
	
	
	
	
	
	
	
	/**
	 * Carries both results of one executeUpdate, so the int and ResultSet wrappers can share
	 * _iudSafeQuery; the defaults -1 and null are what a failed query leaves.
	 */
	private class InternalQueryReturn {
		public InternalQueryReturn() {};
		public int numchanges = -1;
		public ResultSet possibleGeneratedKeys = null;
	}
}
