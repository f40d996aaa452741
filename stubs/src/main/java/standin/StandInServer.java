// Stand-in for a Paper server: it loads plugins/*.jar as Paper does and turns console lines into
// events and commands, so that a plug-in's own code runs. It is no game server.
package standin;

import io.papermc.paper.advancement.AdvancementDisplay;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class StandInServer implements Server {
    private static final World WORLD = () -> "world";
    private static final Location SPAWN = new Location(0.5, 64, 0.5);

    private record Display(Frame frame, Component title, Component description) implements AdvancementDisplay {
    }

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(Component message) {
            print(message);
        }
    };

    /** An online player in offline mode: its unique id comes from its name, and only ops hold permissions. */
    private final class OnlinePlayer implements Player {
        private final String name;

        OnlinePlayer(String name) {
            this.name = name;
        }

        @Override
        public boolean hasPermission(String permission) {
            return ops.contains(name);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(Component message) {
            print(message);
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public World getWorld() {
            return WORLD;
        }

        @Override
        public Location getLocation() {
            // Paper gives a new Location on each call; this stub returns one shared object, so a
            // plug-in that changes it changes it for every player.
            return SPAWN;
        }
    }

    public StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in whose plugin.yml the loader holds, with its data folder under pluginsFolder, and enables it. */
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        JavaPlugin plugin = JavaPluginLoader.load(this, loader, pluginsFolder);
        out.println("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line; returns false for "stop". */
    public boolean console(String line) {
        try {
            return handle(console, line);
        } catch (RuntimeException | InterruptedException e) {
            out.println("Error: " + e);
            return true;
        }
    }

    private boolean handle(CommandSender sender, String line) throws InterruptedException {
        String[] words = line.split(" ", 3);
        String name = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        Player player = online.get(name);
        switch (words[0]) {
            case "stop":
                return false;
            case "tab":
                out.println(String.join(" ", tabComplete(sender, line.substring(line.indexOf(' ') + 1))));
                return true;
            case "op":
                ops.add(name);
                return true;
            case "join":
                player = new OnlinePlayer(name);
                online.put(name, player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
                return true;
            case "quit", "chat", "death", "advancement", "as":
                if (player == null) {
                    out.println("Unknown player: " + name);
                    return true;
                }
                break;
            default:
                runCommand(sender, line);
                return true;
        }
        switch (words[0]) {
            case "quit" -> {
                // The player still counts as online while the event runs, as on Paper.
                pluginManager.callEvent(new PlayerQuitEvent(player));
                online.remove(name);
            }
            case "chat" -> {
                Player chatter = player;
                Thread chat = new Thread(() -> pluginManager.callEvent(new AsyncChatEvent(chatter, Component.text(rest))), "Async Chat Thread");
                chat.start();
                // Paper does not make the main thread wait for an async chat event; here the
                // console line blocks until every handler has returned.
                chat.join();
            }
            case "death" -> pluginManager.callEvent(new PlayerDeathEvent(player, rest.isEmpty() ? null : Component.text(rest)));
            case "advancement" -> {
                String[] frameAndText = rest.split(" ", 2);
                String[] text = (frameAndText.length > 1 ? frameAndText[1] : "").split("\\|", 2);
                AdvancementDisplay display = frameAndText[0].equals("none") ? null : new Display(
                        AdvancementDisplay.Frame.valueOf(frameAndText[0].toUpperCase(Locale.ROOT)),
                        Component.text(text[0]),
                        Component.text(text.length > 1 ? text[1] : ""));
                pluginManager.callEvent(new PlayerAdvancementDoneEvent(player, () -> display));
            }
            default -> handle(player, rest);
        }
        return true;
    }

    /**
     * Only plain command names of loaded plug-ins are found here, with no aliases or
     * plugin:command prefixes as Paper's command map allows.
     */
    private PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label.toLowerCase(Locale.ROOT));
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    private void runCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.strip().replaceFirst("^/", "").split(" ");
        PluginCommand command = findCommand(args[0]);
        if (command == null) {
            out.println("Unknown command: " + args[0]);
            return;
        }
        command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    /** A trailing space in the line makes an empty last argument, as a client's tab key sends it. */
    private List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] args = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = findCommand(args[0]);
        return command == null ? List.of() : command.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    private void print(Component message) {
        out.println(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /**
     * Plug-ins are disabled in load order here, while Bukkit disables them in reverse.
     */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            out.println("Disabling " + plugin.getDescription().getName());
            plugin.onDisable();
        }
        plugins.clear();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20 in this stub; Paper reads the limit from the server's settings.
        return 20;
    }

    @Override
    public double[] getTPS() {
        // Fixed at a steady 20 in this stub, while Paper measures real ticks per second over 1, 5
        // and 15 minutes.
        return new double[] {20.0, 20.0, 20.0};
    }

    /** Run from the server folder: loads plugins/*.jar, then reads console lines until "stop" or end of input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer(System.out);
        File pluginsFolder = new File("plugins");
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()), pluginsFolder);
            } catch (Exception e) {
                System.out.println("Could not load " + jar + ": " + e);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
            // Each line has run by now.
        }
        server.stop();
    }
}
