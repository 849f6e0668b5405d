// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** Reads a YAML file; a missing or empty one gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (file.exists()) {
            try {
                Map<String, Object> root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
                if (root != null) configuration.root.putAll(root);
            } catch (IOException e) {
                // Bukkit logs read errors and returns the empty configuration.
                throw new UncheckedIOException(e);
            }
        }
        return configuration;
    }
}
