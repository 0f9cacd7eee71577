// Stand-in for the Bukkit server API (the host; not served by any registry here). Only the
// members MOCDBLib and the example call. A real server brings its own.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The plug-in's plugin.yml: its name and version.
 */
public class PluginDescriptionFile {
	private final String name;
	private final String version;

	public PluginDescriptionFile(InputStream _stream) {
		Map<String, Object> map = new Yaml().load(_stream);
		// A missing name gives "null" here; Bukkit throws.
		this.name = String.valueOf(map.get("name"));
		this.version = String.valueOf(map.get("version"));
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
