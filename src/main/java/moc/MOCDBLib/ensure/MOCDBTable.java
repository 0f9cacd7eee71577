package moc.MOCDBLib.ensure;

/**
 * A table that DBConnector.ensureTableFull creates when it does not exist: what
 * createTableIfNotExistsString takes.
 */
public class MOCDBTable {
	public String name;
	/** Each row is {name, type}. */
	public String[][] cols;
	/** Primary key columns, or null for none. */
	public String keys;

	/**
	 * The arrays are stored, not copied, so later changes to them alter this table.
	 */
	public MOCDBTable(String _name, String[][] _cols, String _keys) {
		this.name = _name;
		this.cols = _cols;
		this.keys = _keys;
	}
}
