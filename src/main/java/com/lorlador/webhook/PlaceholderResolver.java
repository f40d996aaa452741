/*
 * Fills {key} placeholders in message templates and builds the maps of values from server state
 * and, optionally, a player. getBasePlaceholders collects server-wide values, and
 * getPlayerPlaceholders adds player keys to that map. Callers may put more keys into the returned
 * mutable map before passing it to resolve.
 */
package com.lorlador.webhook;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlaceholderResolver {
    /**
     * Group 1 captures everything between a brace and the next closing brace: "{}" does not match,
     * and "{a{b}" captures "a{b".
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{([^}]+)\\}");

    public static String resolve(String text, Map<String, String> replacements) {
        // Null or empty templates come back unchanged, so a missing template stays null in the
        // embed or content.
        if (text == null || text.isEmpty()) {
            return text;
        }

        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();

        while (matcher.find()) {
            String key = matcher.group(1);
            String replacement = replacements.get(key);

            if (replacement != null) {
                // quoteReplacement keeps "$" and "\" in values literal; without it they would be
                // read as group references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            } else {
                // Unknown keys are written back as they were, so "{foo}" with no "foo" entry stays
                // "{foo}".
                matcher.appendReplacement(sb, Matcher.quoteReplacement("{" + key + "}"));
            }
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    public static Map<String, String> getBasePlaceholders(String pluginVersion) {
        Map<String, String> map = new HashMap<>();
        map.put("online", String.valueOf(Bukkit.getOnlinePlayers().size()));
        map.put("max_players", String.valueOf(Bukkit.getMaxPlayers()));
        map.put("plugin_version", pluginVersion);

        double[] tps = Bukkit.getTPS();
        // Uses the first TPS figure, capped at 20.0, or 20.0 when the array is empty.
        // String.format uses the default locale, so 17.46 becomes "17.5" (or "17,5" in some
        // locales).
        double currentTps = tps.length > 0 ? Math.min(20.0, tps[0]) : 20.0;
        map.put("server_tps", String.format("%.1f", currentTps));

        return map;
    }

    public static Map<String, String> getPlayerPlaceholders(Player player, String pluginVersion) {
        Map<String, String> map = getBasePlaceholders(pluginVersion);
        
        // A null player yields only the base keys.
        if (player != null) {
            map.put("player", player.getName());
            // Removing the dashes leaves 32 hex characters, the form the quit listener appends to
            // its avatar URL.
            map.put("uuid", player.getUniqueId().toString().replace("-", ""));
            map.put("world", player.getWorld().getName());
            map.put("x", String.valueOf(player.getLocation().getBlockX()));
            map.put("y", String.valueOf(player.getLocation().getBlockY()));
            map.put("z", String.valueOf(player.getLocation().getBlockZ()));
        }

        return map;
    }
}
