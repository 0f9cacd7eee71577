// Stand-in for the Bukkit server API (the host; not served by any registry here). Only the
// members MOCDBLib and the stand-in's JavaPlugin call. A real server brings its own.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A YAML configuration held as a map of top-level keys to values.
 */
public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void load(InputStream _stream) {
		Map<String, Object> map = new Yaml().load(_stream);
		if (map != null) {
			values.putAll(map);
		}
	}

	public void save(File _file) throws IOException {
		_file.getParentFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(_file.toPath())) {
			new Yaml().dump(values, out);
		}
	}

	/**
	 * false when the key is missing or not a boolean.
	 */
	public boolean getBoolean(String _path) {
		// Reads top-level keys only; Bukkit also follows dotted paths.
		return Boolean.TRUE.equals(values.get(_path));
	}
}
