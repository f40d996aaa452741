/*
 * Posts player joins to the configured webhooks. The handler builds the joining player's
 * placeholder map and renders either an embed or plain content from the player_join section of
 * config. It then enqueues one payload per target named in that section's webhooks list.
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

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final LorlaDor plugin;

    public PlayerJoinListener(LorlaDor plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority runs this after handlers at every other priority.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent event) {
        BridgeConfig config = plugin.getBridgeConfig();
        // This check comes before any placeholder work, so a disabled or unconfigured event costs
        // only one config lookup.
        if (!config.isEventEnabled("player_join")) {
            return;
        }

        // Resolve placeholders
        Map<String, String> placeholders = PlaceholderResolver.getPlayerPlaceholders(event.getPlayer(), plugin.getDescription().getVersion());

        // Build message
        boolean embedEnabled = config.isEmbedEnabled("player_join");
        List<DiscordEmbed> embeds = null;
        String content = config.getPlainContent("player_join");

        // Embed and plain content are exclusive: the embed path nulls content, and the plain path
        // leaves embeds null.
        if (embedEnabled) {
            DiscordEmbed embed = new DiscordEmbed(
                    config.getEmbedColor("player_join"),
                    PlaceholderResolver.resolve(config.getEmbedTitle("player_join"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedDescription("player_join"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedFooter("player_join"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedThumbnail("player_join"), placeholders),
                    config.isEmbedTimestamp("player_join")
            );
            // One embed list is shared by all payloads below.
            embeds = Collections.singletonList(embed);
            content = null;
        } else {
            content = PlaceholderResolver.resolve(content, placeholders);
        }

        boolean usePlayerName = config.isUsePlayerNameAsUsername("player_join");
        boolean usePlayerAvatar = config.isUsePlayerHeadAsAvatar("player_join");

        // Fan-out to target webhooks
        List<String> targetNames = config.getEventWebhooks("player_join");
        // For example, a list of default and staff with only default defined under webhooks
        // enqueues one payload; staff is skipped.
        for (String targetName : targetNames) {
            BridgeConfig.WebhookTarget target = config.getWebhook(targetName);
            if (target != null) {
                String username = usePlayerName ? event.getPlayer().getName() : target.username;
                // The avatar override appends the map's uuid value to a fixed head-image URL;
                // otherwise the target's avatarUrl is used.
                String avatarUrl = usePlayerAvatar ? "https://mc-heads.net/avatar/" + placeholders.get("uuid") : target.avatarUrl;

                WebhookPayload payload = new WebhookPayload(
                        target.url,
                        username,
                        avatarUrl,
                        content,
                        embeds
                );

                plugin.getDispatcher().enqueue(payload);
            }
        }
    }
}
