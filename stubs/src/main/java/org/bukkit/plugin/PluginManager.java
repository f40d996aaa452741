// Stand-in for Paper's API, written from the plug-in's calls; Paper is served by no registry here.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Calls each registered @EventHandler whose parameter takes the event, MONITOR handlers last. */
public class PluginManager {
    private record Handler(Listener listener, Method method) {
        EventHandler annotation() {
            return method.getAnnotation(EventHandler.class);
        }
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Unlike Bukkit, this stub ignores the plugin argument, non-public handlers and
     * ignoreCancelled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    /**
     * Paper checks each event's thread against its async flag; this stub does not.
     */
    public void callEvent(Event event) {
        handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.annotation().priority()))
                .forEach(handler -> {
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                    }
                });
    }
}
