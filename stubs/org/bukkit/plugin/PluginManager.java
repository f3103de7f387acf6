// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** The loaded plug-ins and their event handlers. */
public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler annotation) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The plugin argument is ignored here, whereas Bukkit refuses a disabled plugin; getMethods
     * also finds only public handler methods, while Bukkit also registers non-public ones.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, annotation));
            }
        }
    }

    /** Calls every handler whose parameter fits the event, by priority. */
    public void callEvent(Object event) {
        List<Handler> fitting = new ArrayList<>(handlers.stream()
            .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event)).toList());
        fitting.sort(Comparator.comparing(handler -> handler.annotation().priority()));
        for (Handler handler : fitting) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                // A failing handler throws out of callEvent here and the remaining handlers do not
                // run, unlike Bukkit, which logs the error and goes on with the next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to "
                    + handler.listener().getClass().getSimpleName(), e.getCause() == null ? e : e.getCause());
            }
        }
    }
}
