/*
 * Typed view over the plugin's YAML configuration. Webhook targets are read once, in the
 * constructor, into a map keyed by name. Every event and settings getter queries the held
 * FileConfiguration on each call, using a path of the form events.<event>.<key> or settings.<key>,
 * and returns a fixed default when the key is absent.
 */
package com.lorlador.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class BridgeConfig {
    private final FileConfiguration config;
    /**
     * This map is filled only by loadWebhooks, and its keys are the child names under the webhooks
     * section.
     */
    private final Map<String, WebhookTarget> webhooks = new HashMap<>();

    /**
     * Holds the connection details for one named webhook. Any field may be null when its key is
     * missing from config.
     */
    public static class WebhookTarget {
        public final String url;
        public final String username;
        public final String avatarUrl;

        public WebhookTarget(String url, String username, String avatarUrl) {
            this.url = url;
            this.username = username;
            this.avatarUrl = avatarUrl;
        }
    }

    public BridgeConfig(FileConfiguration config) {
        this.config = config;
        loadWebhooks();
    }

    private void loadWebhooks() {
        // With no webhooks section the map stays empty, so every lookup returns null and the
        // listeners skip all targets.
        ConfigurationSection webhooksSection = config.getConfigurationSection("webhooks");
        if (webhooksSection != null) {
            // getKeys(false) returns only direct children, so webhooks.default.url produces one
            // entry named 'default'. Its url, username and avatar_url are read relative to the
            // section.
            for (String key : webhooksSection.getKeys(false)) {
                String url = webhooksSection.getString(key + ".url");
                String username = webhooksSection.getString(key + ".username");
                String avatarUrl = webhooksSection.getString(key + ".avatar_url");
                webhooks.put(key, new WebhookTarget(url, username, avatarUrl));
            }
        }
    }

    public WebhookTarget getWebhook(String name) {
        // Returns null for an unknown name, and callers check for it.
        return webhooks.get(name);
    }

    public Map<String, WebhookTarget> getWebhooks() {
        return webhooks;
    }

    // Event toggles
    public boolean isEventEnabled(String event) {
        // Defaults to false, so an event with no enabled key stays off; for example, the chat
        // toggle lives at events.chat.enabled.
        return config.getBoolean("events." + event + ".enabled", false);
    }

    public List<String> getEventWebhooks(String event) {
        // These are the names of targets to fan out to. An absent key yields an empty list, so the
        // event is sent nowhere.
        return config.getStringList("events." + event + ".webhooks");
    }

    public boolean isEmbedEnabled(String event) {
        // This defaults to true, unlike the event toggle, so an enabled event sends an embed
        // unless configured otherwise.
        return config.getBoolean("events." + event + ".embed.enabled", true);
    }

    public int getEmbedColor(String event) {
        return config.getInt("events." + event + ".embed.color", 0x000000);
    }

    public String getEmbedTitle(String event) {
        return config.getString("events." + event + ".embed.title", "");
    }

    public String getEmbedDescription(String event) {
        return config.getString("events." + event + ".embed.description", "");
    }

    public String getEmbedFooter(String event) {
        return config.getString("events." + event + ".embed.footer", "");
    }

    public String getEmbedThumbnail(String event) {
        return config.getString("events." + event + ".embed.thumbnail", "");
    }

    public boolean isEmbedTimestamp(String event) {
        return config.getBoolean("events." + event + ".embed.timestamp", false);
    }

    public String getPlainContent(String event) {
        return config.getString("events." + event + ".plain_content", "");
    }

    public boolean isUsePlayerNameAsUsername(String event) {
        return config.getBoolean("events." + event + ".use_player_name_as_username", false);
    }

    public boolean isUsePlayerHeadAsAvatar(String event) {
        return config.getBoolean("events." + event + ".use_player_head_as_avatar", false);
    }

    public boolean isFilterTaskAdvancements() {
        // The path is fixed to the advancement section and defaults to true, so task-frame
        // advancements are skipped unless this is set to false.
        return config.getBoolean("events.advancement.filter_task_advancements", true);
    }

    // Engine settings
    public boolean isAsyncDispatch() {
        return config.getBoolean("settings.async_dispatch", true);
    }

    public int getRetryAttempts() {
        return config.getInt("settings.retry_attempts", 3);
    }

    public long getRetryDelayMs() {
        return config.getLong("settings.retry_delay_ms", 1500L);
    }

    public int getRateLimitPerSecond() {
        return config.getInt("settings.rate_limit_per_second", 5);
    }

    public boolean isLogDispatches() {
        return config.getBoolean("settings.log_dispatches", true);
    }

    public boolean isDebug() {
        return config.getBoolean("settings.debug", false);
    }
}
