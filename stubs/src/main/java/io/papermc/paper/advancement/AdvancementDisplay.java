// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package io.papermc.paper.advancement;

import net.kyori.adventure.text.Component;

public interface AdvancementDisplay {
    Frame frame();

    Component title();

    Component description();

    enum Frame {
        CHALLENGE,
        GOAL,
        TASK
    }
}
