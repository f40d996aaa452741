/*
 * Builds and queues webhook messages announcing server start and server stop. The class is not a
 * Bukkit Listener, so onStart and onStop run only when other code calls them directly. Each method
 * checks its own event key and builds server-wide placeholders without any player data. It then
 * renders either one embed or plain text and enqueues one payload per known webhook target. Unlike
 * player events, the username and avatar always come from the webhook target's configuration.
 */
package com.lorlador.listeners;

import com.lorlador.LorlaDor;
import com.lorlador.config.BridgeConfig;
import com.lorlador.webhook.DiscordEmbed;
import com.lorlador.webhook.PlaceholderResolver;
import com.lorlador.webhook.WebhookPayload;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServerLifecycleListener {
    private final LorlaDor plugin;

    public ServerLifecycleListener(LorlaDor plugin) {
        this.plugin = plugin;
    }

    public void onStart() {
        BridgeConfig config = plugin.getBridgeConfig();
        if (!config.isEventEnabled("server_start")) {
            return;
        }

        // Only base keys exist here, so a template using {player} or {uuid} keeps that text
        // unchanged because resolve leaves unknown keys as they are.
        Map<String, String> placeholders = PlaceholderResolver.getBasePlaceholders(
                plugin.getDescription().getVersion()
        );

        String messageContent = null;
        List<DiscordEmbed> embeds = null;

        // When the embed is enabled, embeds holds one element and messageContent stays null;
        // otherwise only messageContent is set.
        if (config.isEmbedEnabled("server_start")) {
            DiscordEmbed embed = new DiscordEmbed(
                    config.getEmbedColor("server_start"),
                    PlaceholderResolver.resolve(config.getEmbedTitle("server_start"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedDescription("server_start"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedFooter("server_start"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedThumbnail("server_start"), placeholders),
                    config.isEmbedTimestamp("server_start")
            );
            embeds = Collections.singletonList(embed);
        } else {
            messageContent = PlaceholderResolver.resolve(config.getPlainContent("server_start"), placeholders);
        }

        List<String> targetNames = config.getEventWebhooks("server_start");
        // Each name is looked up in the webhook map; unknown names are skipped without any
        // message, and an empty list queues nothing.
        for (String targetName : targetNames) {
            BridgeConfig.WebhookTarget target = config.getWebhook(targetName);
            if (target != null) {
                WebhookPayload payload = new WebhookPayload(
                        target.url,
                        target.username,
                        target.avatarUrl,
                        messageContent,
                        embeds
                );
                // With async dispatch on, this only hands the send to the dispatcher's scheduler
                // and returns at once.
                plugin.getDispatcher().enqueue(payload);
            }
        }
    }

    /**
     * The stop message is queued while the server is shutting down, before the dispatcher's
     * shutdown, which waits up to 5 seconds for it to be sent; one that the rate limit left in
     * the queue is dropped.
     */
    public void onStop() {
        BridgeConfig config = plugin.getBridgeConfig();
        if (!config.isEventEnabled("server_stop")) {
            return;
        }

        Map<String, String> placeholders = PlaceholderResolver.getBasePlaceholders(
                plugin.getDescription().getVersion()
        );
        // Replaces the live player count from getBasePlaceholders, so {online} always renders as
        // "0" in the stop message, whatever players are still listed.
        placeholders.put("online", "0");

        String messageContent = null;
        List<DiscordEmbed> embeds = null;

        if (config.isEmbedEnabled("server_stop")) {
            DiscordEmbed embed = new DiscordEmbed(
                    config.getEmbedColor("server_stop"),
                    PlaceholderResolver.resolve(config.getEmbedTitle("server_stop"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedDescription("server_stop"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedFooter("server_stop"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedThumbnail("server_stop"), placeholders),
                    config.isEmbedTimestamp("server_stop")
            );
            embeds = Collections.singletonList(embed);
        } else {
            messageContent = PlaceholderResolver.resolve(config.getPlainContent("server_stop"), placeholders);
        }

        List<String> targetNames = config.getEventWebhooks("server_stop");
        for (String targetName : targetNames) {
            BridgeConfig.WebhookTarget target = config.getWebhook(targetName);
            // A missing target is skipped, the same as in onStart.
            if (target != null) {
                WebhookPayload payload = new WebhookPayload(
                        target.url,
                        target.username,
                        target.avatarUrl,
                        messageContent,
                        embeds
                );
                // If all rate tokens are used up, the payload waits in the dispatcher's queue.
                plugin.getDispatcher().enqueue(payload);
            }
        }
    }
}
