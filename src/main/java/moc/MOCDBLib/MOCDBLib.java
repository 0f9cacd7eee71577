/*
 * Bukkit plugin that reads a debug flag from its config when enabled and builds a database
 * connector for a given plugin name. The connector method keeps a DBLib.properties file under
 * plugins/<name>, writing defaults with MySQL off on first use, then loads it. It picks MySQLLib
 * when MySQL is true and host, username, password and database are all present, and SQLiteLib
 * otherwise. A connector is returned only after checkConnection succeeds, so a non-null result
 * already holds an open connection. LOG always writes to the shared logger and DLOG only in debug
 * mode.
 */
package moc.MOCDBLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Wrapper for database functions.
 */
public class MOCDBLib extends JavaPlugin {
	public static Logger log = Logger.getLogger("Minecraft");
	public static boolean indebugmode = false;
	public String name = "MOCDBLib";

	public MOCDBLib() {
	}
	public void onEnable() {
		log.info("[" + name + "] has been enabled! v" + getDescription().getVersion());

		indebugmode = getConfig().getBoolean("debug");
		
		saveConfig();
		
	}
	
	public void onDisable() {
		log.info("[" + name + "] has been disabled!");
		
	}
	/** getDB- Gets a connector specific to this plugin's database
	 * @param _pluginname pluginname to get folder properties and name, etc.
	 * @return null if failed to load database
	 */
	public DBConnector getMineCraftDB(String _pluginname, Logger _log) {
		// Example: for plugin "Foo" with database "shop" and MySQL false, the SQLite file becomes
		// plugins/Foo/shop.db, because SQLiteLib appends ".db" to the path built here.
		DBConnector retval = null;
		
		Properties props = new Properties();
		String dbHost = null;
		String dbUser = null;
		String dbPass = null;
		String dbDatabase = null;
		String dbPort = null;
		Boolean MySQL = false;

		String logPrefix = "[" + _pluginname + "] ";
		
		String plugdir = "plugins" + File.separator + _pluginname;

		// mkdir creates only this last level, so the plugins directory must already exist; its
		// false result when the directory is already there is ignored.
		new File(plugdir).mkdir(); // make sub-plugins directory
		
		File propertiesfile = new File(plugdir + File.separator + "DBLib.properties");
		
		// Defaults are written only when no file exists, so edits to an existing file are kept. If
		// writing fails, the load below finds no file and the method returns null.
		if (!propertiesfile.exists()) {
			props.put("MySQL", "false");
			props.put("host", "localhost");
			props.put("username", "root");
			props.put("password", "root");
			props.put("database", "minecraft");
			props.put("port", "3306");
			try {
				FileOutputStream out = new FileOutputStream(propertiesfile);
				try {
					props.store(out, "# Default configuration. Using SQLite.");
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				_log.warning(logPrefix + " could not write new properties file '" + propertiesfile.getPath() + "'");
			}
		}

		try {

			FileInputStream in = new FileInputStream(propertiesfile);
			try {
				props.load(in);

				// parseBoolean gives true only for "true" in any letter case, and a missing key
				// gives false.
				MySQL = Boolean.parseBoolean(props.getProperty("MySQL"));
				dbHost = props.getProperty("host");
				dbUser = props.getProperty("username");
				dbPass = props.getProperty("password");
				dbDatabase = props.getProperty("database");
				dbPort = props.getProperty("port");
				
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {

			_log.info(logPrefix + "no " + propertiesfile.getPath() + " found.");
			e.printStackTrace();
		}
		
		// Any missing host, username, password or database turns MySQL off. A missing database
		// then also fails the SQLite name check, so the result is null; a missing port only warns
		// and uses 3306.
		if (MySQL == true) {
			if (dbHost == null) {
				MySQL = false;
				_log.severe(logPrefix + "MySQL is on, but host is not defined, defaulting to SQLite");
			}
			if (dbUser == null) {
				MySQL = false;
				_log.severe(logPrefix + "MySQL is on, but username is not defined, defaulting to SQLite");
			}
			if (dbPass == null) {
				MySQL = false;
				_log.severe(logPrefix + "MySQL is on, but password is not defined, defaulting to SQLite");
			}
			if (dbDatabase == null) {
				MySQL = false;
				_log.severe(logPrefix + "MySQL is on, but database is not defined, defaulting to SQLite");
			}
			if (dbPort == null) {
				_log.warning(logPrefix + "MySQL is on, but no port specified. Using default 3306.");
				dbPort = "3306";
			}

		}
				
		if (MySQL == true) {
			retval = new MySQLLib(_log, props, logPrefix, dbHost, dbDatabase, dbUser, dbPass, dbPort);
		} else {
			// SQLiteLib appends ".db" and places the file in the plugin directory. A path
			// separator or suffix here would break that layout. dbDatabase is null if the
			// properties could not be read or lack it, and then no connector is made.
			if (dbDatabase == null || dbDatabase.contains("/") == true || dbDatabase.contains("\\") == true || dbDatabase.endsWith(".db")) {
				_log.severe("The database name must be set and can not contain: /, \\, or .db");
				
				retval = null;
			} else {
				retval = new SQLiteLib(_log, props, logPrefix, plugdir + File.separator + dbDatabase, dbDatabase);
			}
		}

		// checkConnection opens the connection here, so a connector that cannot connect is dropped
		// and null is returned.
		if (retval != null && retval.checkConnection()) {
			_log.info(logPrefix + " Database connection successful");
		} else {

			retval = null;

			_log.severe(logPrefix + " Error using host/database:port '" + dbHost + "/" + dbDatabase + ":" + dbPort
					+ "'... do you need to create the database on the host? 'CREATE DATABASE X;'");
			_log.severe(logPrefix + " Or maybe you are not running MySQL on port " + dbPort + "?");
		}
		
		return retval;
	}
	
	/**
	 * Goes through LOG, so debug lines carry the same [MOCDBLib] prefix, but only when debug was
	 * true at enable time.
	 */
	public static void DLOG(String _s) {
		if(indebugmode) {
			LOG(_s);
		}
	}

	public static void LOG(String _s) {
		log.info("[MOCDBLib] " + _s);
	}
	

}
