// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, main class, version and the commands it declares. */
public final class PluginDescriptionFile {
    private final ConfigurationSection yml;

    public PluginDescriptionFile(InputStream stream) {
        this.yml = new MemorySection(new Yaml().<Map<?, ?>>load(stream));
    }

    public String getName() {
        return yml.getString("name");
    }

    public String getMain() {
        return yml.getString("main");
    }

    public String getVersion() {
        return yml.getString("version");
    }

    public Set<String> getCommands() {
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        // Bukkit returns a map per command, not names.
        return commands == null ? Set.of() : commands.getKeys(false);
    }
}
