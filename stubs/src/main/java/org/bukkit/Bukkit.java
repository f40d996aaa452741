// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        // Bukkit refuses a second server; this stub replaces it.
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static int getMaxPlayers() {
        return server.getMaxPlayers();
    }

    public static double[] getTPS() {
        return server.getTPS();
    }
}
