package moc.MOCDBLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import moc.MOCDBLib.ensure.MOCDBTable;

/**
 * The abstract interface to interact with a SQL database regardless of
 * Driver. It creates either a Query or Update with the left over, then
 * executes it.
 *
 */
public interface DBInterface {

	/**getConnection- obtains Connection
	 * 
	 * @return Connection- null on errors
	 */
	public Connection getConnection();

	

	/** checkConnection when you don't want to getConnection, but just checks if there is one and attempts to start.
	 *  (does nothing if connection exists)
	 * @return true if successful, false if not
	 */
	public Boolean checkConnection();
	
	
	
	
	/**
	 * Returns false when there was nothing to close or closing failed.
	 */
	public Boolean closeConnection();
	
	/**
	 * The Safe methods take complete SQL text. Values must already be escaped by the caller.
	 */
	public ResultSet sqlSafeQuery(String _query);
	
	/**
	 * Returns the affected row count, or -1 on error.
	 */
	public int insertSafeQuery(String _query);
	
	public int updateSafeQuery(String _query);
	
	public int deleteSafeQuery(String _query);
	
	/**
	 * Returns the generated-keys ResultSet, or null on error.
	 */
	public ResultSet insertSafeQueryAndKeys(String _query);
	public ResultSet updateSafeQueryAndKeys(String _query);
	public ResultSet deleteSafeQueryAndKeys(String _query);

	/**
	 * Returns null when the statement cannot be prepared.
	 */
	public PreparedStatement prepareStatement(String _query);
	public PreparedStatement prepareStatementAndKeys(String _query);
	public ResultSet sqlQuery(PreparedStatement _query);
	
	/**
	 * Returns the update count, or -1 on SQLException.
	 */
	public int insertQuery(PreparedStatement _query);
	public int updateQuery(PreparedStatement _query);
	public int deleteQuery(PreparedStatement _query);
	
	
	/**
	 * Returns false both for a missing table and for other errors.
	 */
	public Boolean checkTable(String _table);
	public Boolean wipeTable(String _table);
	/** ensureTable- Ensure table names and columns with description exists
	 *  run at the end of your constructor to make sure the tables exist!
	 * @param _tbl String of table to check.. usually "minecraft_charignore"
	 * @param _tblcolumns (SQL String) Column names and descriptors such as: "id INT, data CHAR(255)"
	 * @return true is successful, false if not
	 * @note - having trouble? ensure this.{prepend prefix} matches? 
	 * @example:  
	 * @code: 
		// checking all user's data exists
		Boolean retval = connector.ensureTable("minecraft_charignore", "key varchar(255), CharName VARCHAR(255), PRIMARY KEY ( key, CharName )");
		if (!retval) {
			log.severe("Error: Issue checking for character ignore table... failsafe disabled");
			// do error-ish things
		}
	 */
	public Boolean ensureTable(String _tbl, String _tblcolumns);
	
	/**
	 * @param _tbl MOCDBTable to Ensure Exists
	 * @return true/false if successful or not
	 */
	public Boolean ensureTableFull(MOCDBTable _tbl);
	
}
