// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.advancement;

import io.papermc.paper.advancement.AdvancementDisplay;

public interface Advancement {
    /** Null for an advancement without a display, such as a recipe unlock. */
    AdvancementDisplay getDisplay();
}
