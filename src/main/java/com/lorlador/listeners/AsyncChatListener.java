/*
 * Relays player chat to the configured webhooks. The handler flattens the chat message to plain
 * text and adds it to the player's placeholder map. It then renders either an embed or plain
 * content from the chat section of config and enqueues one payload per named target. The flow
 * matches the other player listeners apart from the extra message value.
 */
package com.lorlador.listeners;

import com.lorlador.LorlaDor;
import com.lorlador.config.BridgeConfig;
import com.lorlador.webhook.DiscordEmbed;
import com.lorlador.webhook.PlaceholderResolver;
import com.lorlador.webhook.WebhookPayload;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class AsyncChatListener implements Listener {

    private final LorlaDor plugin;

    public AsyncChatListener(LorlaDor plugin) {
        this.plugin = plugin;
    }

    /**
     * Paper fires AsyncChatEvent off the main server thread. At MONITOR priority with
     * ignoreCancelled, messages cancelled by other handlers are not relayed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAsyncChat(AsyncChatEvent event) {
        BridgeConfig config = plugin.getBridgeConfig();
        if (!config.isEventEnabled("chat")) {
            return;
        }

        // Resolve placeholders
        Map<String, String> placeholders = PlaceholderResolver.getPlayerPlaceholders(event.getPlayer(), plugin.getDescription().getVersion());
        
        // Message content: convert adventure Component to plain text string
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        // event.message() is the message as earlier handlers left it, so any changes they made
        // appear in the relayed text.
        placeholders.put("message", message);

        // Build message
        boolean embedEnabled = config.isEmbedEnabled("chat");
        List<DiscordEmbed> embeds = null;
        String content = config.getPlainContent("chat");

        // With embeds on, content is nulled and plain_content ignored; otherwise embeds stays
        // null.
        if (embedEnabled) {
            DiscordEmbed embed = new DiscordEmbed(
                    config.getEmbedColor("chat"),
                    PlaceholderResolver.resolve(config.getEmbedTitle("chat"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedDescription("chat"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedFooter("chat"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedThumbnail("chat"), placeholders),
                    config.isEmbedTimestamp("chat")
            );
            embeds = Collections.singletonList(embed);
            content = null;
        } else {
            content = PlaceholderResolver.resolve(content, placeholders);
        }

        boolean usePlayerName = config.isUsePlayerNameAsUsername("chat");
        boolean usePlayerAvatar = config.isUsePlayerHeadAsAvatar("chat");

        // Fan-out to target webhooks
        List<String> targetNames = config.getEventWebhooks("chat");
        for (String targetName : targetNames) {
            // Unknown target names are skipped, and an empty webhooks list sends nothing.
            BridgeConfig.WebhookTarget target = config.getWebhook(targetName);
            if (target != null) {
                // Username and avatar are chosen per target, so each target keeps its own values
                // unless the player overrides are enabled.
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
