// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read through SnakeYAML; a missing or empty file gives an empty configuration. */
public class FileConfiguration extends MemorySection {
    public FileConfiguration() {
        super(null);
    }

    public void load(File file) throws IOException {
        // Bukkit throws FileNotFoundException here; this stub loads nothing.
        if (!file.exists()) {
            map = Map.of();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            map = root instanceof Map ? (Map<?, ?>) root : Map.of();
        }
    }
}
