// Stand-in for a Paper server (not Paper): the host's part of running the Cards plug-in, and no more.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

// Hands each event to every @EventHandler whose parameter type it is, by priority, then in the order they were
// registered.
final class PluginManagerImpl implements PluginManager {
    private final ConsoleServer server;
    private final List<Handler> handlers = new ArrayList<>();

    PluginManagerImpl(ConsoleServer server) {
        this.server = server;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation != null && method.getParameterCount() == 1
                        && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    handlers.add(new Handler(listener, method, plugin, annotation.ignoreCancelled()));
                }
            }
        }
        handlers.sort(Comparator.comparing(h -> h.method.getAnnotation(EventHandler.class).priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            // Matching by instance means a handler whose parameter is a supertype such as Event
            // gets every event here; Bukkit refuses to register a handler for an event class
            // without its own handler list.
            if (!handler.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.error("Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(),
                        e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private record Handler(Listener listener, Method method, Plugin plugin, boolean ignoreCancelled) {
    }
}
