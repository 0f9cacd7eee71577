// Stand-in for the Bukkit server API (the host; not served by any registry here). Only the
// members MOCDBLib calls. A real server brings its own.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Base class of a plug-in. The description is the plugin.yml on the class path; the config is
 * plugins/&lt;name&gt;/config.yml, or the bundled config.yml when that file does not exist yet.
 */
public abstract class JavaPlugin {
	private PluginDescriptionFile description;
	private FileConfiguration config;

	public PluginDescriptionFile getDescription() {
		if (description == null) {
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
				description = new PluginDescriptionFile(in);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read plugin.yml", e);
			}
		}
		return description;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration();
			File file = getConfigFile();
			// Uses the file or the bundled config, not both; Bukkit adds the bundled one as
			// defaults.
			try (InputStream in = file.exists() ? new FileInputStream(file)
					: getClass().getClassLoader().getResourceAsStream("config.yml")) {
				if (in != null) {
					config.load(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(getConfigFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getConfigFile() {
		return new File("plugins" + File.separator + getDescription().getName(), "config.yml");
	}
}
