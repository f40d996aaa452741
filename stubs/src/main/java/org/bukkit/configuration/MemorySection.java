// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** A section of YAML as SnakeYAML reads it: nested maps, walked by dotted paths. */
public class MemorySection implements ConfigurationSection {
    protected Map<?, ?> map;

    public MemorySection(Map<?, ?> map) {
        this.map = map == null ? Map.of() : map;
    }

    /**
     * An empty path looks up a key named "" here, whereas Bukkit returns the section itself.
     */
    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            keys.add(key);
            if (deep && entry.getValue() instanceof Map) {
                for (String child : new MemorySection((Map<?, ?>) entry.getValue()).getKeys(true)) {
                    keys.add(key + "." + child);
                }
            }
        }
        return keys;
    }

    @Override
    public String getString(String path) {
        // A missing path gives null here; Bukkit's one-argument getString first falls back to the
        // configuration's defaults, which this stub lacks.
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.stream().filter(Objects::nonNull).forEach(value -> list.add(value.toString()));
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new MemorySection(section) : null;
    }
}
