// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

/** A command that plugin.yml declares; the server runs it through its executor and tab completer. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        // Null gives no completions here; Bukkit offers player names.
        return completions == null ? Collections.emptyList() : completions;
    }
}
