// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.command;

public abstract class Command {
}
