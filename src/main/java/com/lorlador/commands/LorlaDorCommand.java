/*
 * Admin command that reloads the bridge, reports its state, or pushes a test message through the
 * dispatcher. onCommand checks permission, then switches on the lowercased first argument. Status
 * and test read the current BridgeConfig from the plugin on each call, so they reflect the latest
 * reload. eventNames is the one list that status prints, test validates against and tab completion
 * offers.
 */
package com.lorlador.commands;

import com.lorlador.LorlaDor;
import com.lorlador.config.BridgeConfig;
import com.lorlador.webhook.DiscordEmbed;
import com.lorlador.webhook.WebhookPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles /lorlador reload, status and test; every subcommand and every completion requires
 * lorlador.admin.
 */
public class LorlaDorCommand implements CommandExecutor, TabCompleter {

    private final LorlaDor plugin;
    /**
     * This is a fixed list of event keys that must match the events.<name> sections read by
     * BridgeConfig. Status shows one toggle line per entry, and test rejects any name not in it.
     */
    private final List<String> eventNames = Arrays.asList(
            "player_join", "player_quit", "player_death", "chat", "advancement", "server_start", "server_stop"
    );

    public LorlaDorCommand(LorlaDor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("lorlador.admin")) {
            sender.sendMessage(Component.text("No permission.", NamedTextColor.RED));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(Component.text("Usage: /lorlador <reload|test|status>", NamedTextColor.RED));
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so 'ReLoad' takes the reload branch.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "reload":
                plugin.reloadBridgeConfig();
                sender.sendMessage(Component.text("LorlaDor configuration reloaded.", NamedTextColor.GREEN));
                return true;

            case "status":
                BridgeConfig config = plugin.getBridgeConfig();
                sender.sendMessage(Component.text("--- LorlaDor Status ---", NamedTextColor.GOLD));
                // The dispatcher is fetched here rather than stored, so the depth shown is that of
                // the current dispatcher after any reload.
                sender.sendMessage(Component.text("Queue depth: " + plugin.getDispatcher().getQueueDepth(), NamedTextColor.YELLOW));

                sender.sendMessage(Component.text("Webhooks:", NamedTextColor.GOLD));
                for (Map.Entry<String, BridgeConfig.WebhookTarget> entry : config.getWebhooks().entrySet()) {
                    // URLs are masked before printing, and an entry with no url prints '*****'.
                    sender.sendMessage(Component.text("  - " + entry.getKey() + ": " + maskUrl(entry.getValue().url), NamedTextColor.GRAY));
                }

                sender.sendMessage(Component.text("Events Toggle:", NamedTextColor.GOLD));
                for (String ev : eventNames) {
                    // An event missing from config reads as OFF because isEventEnabled defaults to
                    // false.
                    boolean enabled = config.isEventEnabled(ev);
                    NamedTextColor color = enabled ? NamedTextColor.GREEN : NamedTextColor.RED;
                    sender.sendMessage(Component.text("  - " + ev + ": ").append(Component.text(enabled ? "ON" : "OFF", color)));
                }
                return true;

            case "test":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /lorlador test <event>", NamedTextColor.RED));
                    return true;
                }
                // The event is checked only against eventNames, not against its enabled toggle, so
                // a disabled event can still be tested.
                String testEvent = args[1].toLowerCase();
                if (!eventNames.contains(testEvent)) {
                    sender.sendMessage(Component.text("Unknown event: " + testEvent, NamedTextColor.RED));
                    return true;
                }

                // Send a generic test embed to the 'default' webhook
                // Test sends always go to the target named "default", whatever the event's
                // webhooks list says.
                BridgeConfig.WebhookTarget target = plugin.getBridgeConfig().getWebhook("default");
                if (target == null) {
                    sender.sendMessage(Component.text("No 'default' webhook defined in config to test.", NamedTextColor.RED));
                    return true;
                }

                // Simple template payload
                DiscordEmbed embed = new DiscordEmbed(
                        0x5865F2,
                        "🧪 Test Event: " + testEvent,
                        "This is a manual test dispatch from LorlaDor.",
                        "Dispatched by " + sender.getName(),
                        "",
                        true
                );

                // The embed above uses a fixed colour, no thumbnail and a timestamp, ignoring the
                // event's own embed settings. Null content makes the message embed-only, with
                // username and avatar taken from the default target.
                WebhookPayload payload = new WebhookPayload(
                        target.url,
                        target.username,
                        target.avatarUrl,
                        null,
                        Collections.singletonList(embed)
                );

                plugin.getDispatcher().enqueue(payload);
                sender.sendMessage(Component.text("Test payload dispatched for event: " + testEvent, NamedTextColor.GREEN));
                return true;

            default:
                sender.sendMessage(Component.text("Usage: /lorlador <reload|test|status>", NamedTextColor.RED));
                return true;
        }
    }

    /**
     * Returns '*****' for null or for fewer than 25 characters, otherwise the first 32 characters
     * plus '...'. For example, a 100-character URL shows 32 characters then '...', while a
     * 28-character one is shown whole followed by '...'.
     */
    private String maskUrl(String url) {
        if (url == null || url.length() < 25) return "*****";
        return url.substring(0, Math.min(32, url.length())) + "...";
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-admins get no suggestions, matching the permission gate in onCommand.
        if (!sender.hasPermission("lorlador.admin")) return Collections.emptyList();

        List<String> completions = new ArrayList<>();
        // For the first argument, this offers subcommands that start with what was typed, ignoring
        // case. 'st' yields status, and an empty argument yields all three.
        if (args.length == 1) {
            String lower = args[0].toLowerCase();
            for (String sub : Arrays.asList("reload", "test", "status")) {
                if (sub.startsWith(lower)) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("test")) {
            // For the second argument after test, this offers event keys by prefix; for example,
            // 'player_' yields player_join, player_quit and player_death. Any other position or
            // subcommand gets an empty list.
            String lower = args[1].toLowerCase();
            for (String ev : eventNames) {
                if (ev.startsWith(lower)) {
                    completions.add(ev);
                }
            }
        }
        return completions;
    }
}
