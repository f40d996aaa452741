/*
 * Plugin entry point that wires the bridge together. On enable it loads configuration and a
 * webhook dispatcher, starts the lifecycle listener, and registers the player listeners and the
 * /lorlador command. Each listener and the command holds this plugin and fetches config and
 * dispatcher through its getters on every use. The reload path swaps both objects in place, and
 * disable stops the lifecycle listener before the dispatcher.
 */
package com.lorlador;

import com.lorlador.commands.LorlaDorCommand;
import com.lorlador.config.BridgeConfig;
import com.lorlador.listeners.AdvancementListener;
import com.lorlador.listeners.AsyncChatListener;
import com.lorlador.listeners.PlayerDeathListener;
import com.lorlador.listeners.PlayerJoinListener;
import com.lorlador.listeners.PlayerQuitListener;
import com.lorlador.listeners.ServerLifecycleListener;
import com.lorlador.webhook.WebhookDispatcher;

import org.bukkit.plugin.java.JavaPlugin;

public class LorlaDor extends JavaPlugin {

    private BridgeConfig bridgeConfig;
    private WebhookDispatcher dispatcher;
    private ServerLifecycleListener lifecycleListener;

    @Override
    public void onEnable() {
        // Save default configuration
        saveDefaultConfig();
        // This runs before any listener or command is registered, so getBridgeConfig and
        // getDispatcher are already non-null when the first event arrives.
        reloadBridgeConfig();

        // Initialize server lifecycle listener
        lifecycleListener = new ServerLifecycleListener(this);
        lifecycleListener.onStart();

        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new AsyncChatListener(this), this);
        getServer().getPluginManager().registerEvents(new AdvancementListener(this), this);

        // Register commands
        getCommand("lorlador").setExecutor(new LorlaDorCommand(this));
        getCommand("lorlador").setTabCompleter(new LorlaDorCommand(this));
    }

    @Override
    public void onDisable() {
        // These null checks cover an enable that failed before the fields were assigned.
        if (lifecycleListener != null) {
            lifecycleListener.onStop();
        }
        if (dispatcher != null) {
            dispatcher.shutdown();
        }
    }

    public void reloadBridgeConfig() {
        reloadConfig();
        this.bridgeConfig = new BridgeConfig(getConfig());
        
        // Initialize (or restart) webhook dispatcher worker
        if (dispatcher != null) {
            // The old worker is shut down before its replacement is created. Callers that fetch
            // getDispatcher each time, as the listeners and command do, pick up the new one.
            dispatcher.shutdown();
        }
        this.dispatcher = new WebhookDispatcher(this);
    }

    public BridgeConfig getBridgeConfig() {
        return bridgeConfig;
    }

    public WebhookDispatcher getDispatcher() {
        return dispatcher;
    }
}
