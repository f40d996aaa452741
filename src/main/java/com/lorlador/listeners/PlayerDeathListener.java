/*
 * Posts player deaths to the configured webhooks. It resolves placeholders for the dying player
 * and adds the death message as plain text under death_message. It then builds either an embed or
 * plain content from the player_death section of config and enqueues one payload per named webhook
 * target.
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

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeathListener implements Listener {

    private final LorlaDor plugin;

    public PlayerDeathListener(LorlaDor plugin) {
        this.plugin = plugin;
    }

    /**
     * With MONITOR priority and ignoreCancelled, only deaths that no other handler cancelled are
     * posted, after those handlers have had their chance to change the death message.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        BridgeConfig config = plugin.getBridgeConfig();
        if (!config.isEventEnabled("player_death")) {
            return;
        }

        // Resolve placeholders
        Map<String, String> placeholders = PlaceholderResolver.getPlayerPlaceholders(event.getEntity(), plugin.getDescription().getVersion());
        
        // Death message is an adventure Component
        String deathMsg = "";
        // deathMessage() can be null when another handler cleared it. The placeholder is then set
        // to an empty string rather than left out.
        if (event.deathMessage() != null) {
            deathMsg = PlainTextComponentSerializer.plainText().serialize(event.deathMessage());
        }
        placeholders.put("death_message", deathMsg);

        // Build message
        boolean embedEnabled = config.isEmbedEnabled("player_death");
        List<DiscordEmbed> embeds = null;
        String content = config.getPlainContent("player_death");

        // With embeds on, plain_content is discarded and content is null; with them off, no embed
        // is built.
        if (embedEnabled) {
            DiscordEmbed embed = new DiscordEmbed(
                    config.getEmbedColor("player_death"),
                    PlaceholderResolver.resolve(config.getEmbedTitle("player_death"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedDescription("player_death"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedFooter("player_death"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedThumbnail("player_death"), placeholders),
                    config.isEmbedTimestamp("player_death")
            );
            embeds = Collections.singletonList(embed);
            content = null;
        } else {
            content = PlaceholderResolver.resolve(content, placeholders);
        }

        boolean usePlayerName = config.isUsePlayerNameAsUsername("player_death");
        boolean usePlayerAvatar = config.isUsePlayerHeadAsAvatar("player_death");

        // Fan-out to target webhooks
        List<String> targetNames = config.getEventWebhooks("player_death");
        // Each listed name is looked up. Missing targets are skipped, and the shared content and
        // embeds go to every remaining one.
        for (String targetName : targetNames) {
            BridgeConfig.WebhookTarget target = config.getWebhook(targetName);
            if (target != null) {
                // With the overrides on, the victim's name and a head-avatar URL from the uuid
                // placeholder replace the target's own username and avatar.
                String username = usePlayerName ? event.getEntity().getName() : target.username;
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
