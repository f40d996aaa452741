// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    boolean hasPermission(String name);

    String getName();

    void sendMessage(Component message);
}
