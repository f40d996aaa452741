/*
 * Sends a webhook message to each configured target when a player leaves the server, if the
 * "player_quit" event is enabled. The handler builds the player's placeholder map and lowers
 * {online} by one for the leaving player. It then renders either one embed or plain text from the
 * event's templates. Each payload goes to the shared dispatcher, which decides whether it is sent
 * at once, queued or dropped.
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
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    private final LorlaDor plugin;

    public PlayerQuitListener(LorlaDor plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR makes this handler run after handlers of every other priority for the same event; it
     * only reads the event and never changes it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        BridgeConfig config = plugin.getBridgeConfig();
        if (!config.isEventEnabled("player_quit")) {
            return;
        }

        Map<String, String> placeholders = PlaceholderResolver.getPlayerPlaceholders(
                event.getPlayer(),
                plugin.getDescription().getVersion()
        );

        // Safely calculate online players (excluding player quitting)
        int currentOnline = plugin.getServer().getOnlinePlayers().size();
        // The count read here still includes the leaving player, so 3 online renders {online} as
        // "2". Math.max keeps an empty count at "0" rather than "-1".
        placeholders.put("online", String.valueOf(Math.max(0, currentOnline - 1)));

        // Exactly one of these ends up non-null: embeds when the embed is enabled, otherwise
        // messageContent. The other stays null inside the payload.
        String messageContent = null;
        List<DiscordEmbed> embeds = null;

        if (config.isEmbedEnabled("player_quit")) {
            DiscordEmbed embed = new DiscordEmbed(
                    config.getEmbedColor("player_quit"),
                    PlaceholderResolver.resolve(config.getEmbedTitle("player_quit"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedDescription("player_quit"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedFooter("player_quit"), placeholders),
                    PlaceholderResolver.resolve(config.getEmbedThumbnail("player_quit"), placeholders),
                    config.isEmbedTimestamp("player_quit")
            );
            embeds = Collections.singletonList(embed);
        } else {
            messageContent = PlaceholderResolver.resolve(config.getPlainContent("player_quit"), placeholders);
        }

        boolean usePlayerName = config.isUsePlayerNameAsUsername("player_quit");
        boolean usePlayerAvatar = config.isUsePlayerHeadAsAvatar("player_quit");

        List<String> targetNames = config.getEventWebhooks("player_quit");
        // Names with no matching webhook return null from getWebhook and are skipped without a
        // message. An empty list sends nothing.
        for (String targetName : targetNames) {
            BridgeConfig.WebhookTarget target = config.getWebhook(targetName);
            if (target != null) {
                // The per-event flags replace the target's own username and avatar. The avatar URL
                // ends in the 32-character dash-free uuid placeholder.
                String username = usePlayerName ? event.getPlayer().getName() : target.username;
                String avatarUrl = usePlayerAvatar
                        ? "https://mc-heads.net/avatar/" + placeholders.get("uuid")
                        : target.avatarUrl;

                WebhookPayload payload = new WebhookPayload(
                        target.url,
                        username,
                        avatarUrl,
                        messageContent,
                        embeds
                );
                // With async dispatch off, this may perform the HTTP request on the thread that
                // fired the event.
                plugin.getDispatcher().enqueue(payload);
            }
        }
    }
}
