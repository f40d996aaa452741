// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Creates a plug-in from the plugin.yml its class loader holds, with its data folder at plugins/&lt;name&gt;/. */
public final class JavaPluginLoader {
    private JavaPluginLoader() {
    }

    /**
     * Unlike Bukkit's loader, which takes a jar file, this takes a class loader.
     */
    public static JavaPlugin load(Server server, ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()));
        return plugin;
    }
}
