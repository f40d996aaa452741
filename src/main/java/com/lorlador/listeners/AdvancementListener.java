/*
 * Announces completed player advancements to the configured webhooks. The handler builds a
 * placeholder map from the player and adds the advancement's plain-text title and description. It
 * then produces either one embed or plain text from the advancement section of config and enqueues
 * one payload per named target. Advancements without display data, and task-frame ones when
 * filtering is on, are dropped first.
 */
package com.lorlador.listeners;

import com.lorlador.LorlaDor;
import com.lorlador.config.BridgeConfig;
import com.lorlador.webhook.DiscordEmbed;
import com.lorlador.webhook.PlaceholderResolver;
import com.lorlador.webhook.WebhookPayload;

import io.papermc.paper.advancement.AdvancementDisplay;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

public class AdvancementListener implements Listener {

    private final LorlaDor plugin;

    public AdvancementListener(LorlaDor plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority with ignoreCancelled runs this after other handlers have acted and skips
     * events they cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAdvancementDone(PlayerAdvancementDoneEvent event) {
        BridgeConfig config = plugin.getBridgeConfig();
        if (!config.isEventEnabled("advancement")) {
            return;
        }

        AdvancementDisplay display = event.getAdvancement().getDisplay();
        if (display == null) {
            // Advancements without a display (e.g. recipe unlocks) are not announced
            return;
        }

        // Optionally filter out plain "task" frame advancements
        if (config.isFilterTaskAdvancements() && display.frame() == AdvancementDisplay.Frame.TASK) {
            // This is reached only for task frames with filtering on, so goal and challenge frames
            // always continue.
            return;
        }

        // Resolve placeholders
        Map<String, String> placeholders = PlaceholderResolver.getPlayerPlaceholders(event.getPlayer(), plugin.getDescription().getVersion());
        
        // Pass advancement title and description
        String advTitle = PlainTextComponentSerializer.plainText().serialize(display.title());
        String advDesc = PlainTextComponentSerializer.plainText().serialize(display.description());
        
        // Both values are flattened from Adventure components to plain text and stored under
        // advancement and advancement_description, overwriting any same-named key from the
        // resolver.
        placeholders.put("advancement", advTitle);
        placeholders.put("advancement_description", advDesc);

        // Build message
        boolean embedEnabled = config.isEmbedEnabled("advancement");
        List<DiscordEmbed> embeds = null;
        String content = config.getPlainContent("advancement");

        // Embed and plain text are exclusive. With embeds on, plain_content is read but discarded
        // and content becomes null; with embeds off, embeds stays null.
        if (embedEnabled) {
            DiscordEmbed embed = new DiscordEmbed(
                    config.getEmbedColor("advancement"),
                    PlaceholderResolver.resolve(config.getEmbedTitle("advancement"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedDescription("advancement"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedFooter("advancement"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedThumbnail("advancement"), placeholders),
                    config.isEmbedTimestamp("advancement")
            );
            // The same single-element list and content are shared by every payload built below.
            embeds = Collections.singletonList(embed);
            content = null;
        } else {
            content = PlaceholderResolver.resolve(content, placeholders);
        }

        boolean usePlayerName = config.isUsePlayerNameAsUsername("advancement");
        boolean usePlayerAvatar = config.isUsePlayerHeadAsAvatar("advancement");

        // Fan-out to target webhooks
        List<String> targetNames = config.getEventWebhooks("advancement");
        for (String targetName : targetNames) {
            BridgeConfig.WebhookTarget target = config.getWebhook(targetName);
            // Target names missing from the webhooks section are skipped without notice.
            if (target != null) {
                // These are per-event overrides. The player's name replaces the target's username,
                // and a player-head avatar URL built from the uuid placeholder replaces the
                // target's avatar.
                String username = usePlayerName ? event.getPlayer().getName() : target.username;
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
