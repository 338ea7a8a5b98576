// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

// Reads plugin.yml, creates the main class and hands it its server and data folder, as Paper does.
public final class JavaPluginLoader {
    static Object[] pending;

    private final Server server;

    public JavaPluginLoader(Server instance) {
        this.server = instance;
    }

    public Plugin loadPlugin(File file) throws InvalidPluginException {
        try {
            ClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> description;
            try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
                if (in == null) {
                    throw new IllegalStateException("Jar does not contain plugin.yml");
                }
                description = new Yaml().load(in);
            }
            File dataFolder = new File(server.getPluginsFolder(), String.valueOf(description.get("name")));
            pending = new Object[]{server, description, dataFolder, loader};
            Class<?> main = Class.forName(String.valueOf(description.get("main")), true, loader);
            return (Plugin) main.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new InvalidPluginException(e);
        } finally {
            pending = null;
        }
    }

    /**
     * Enabling and disabling here only flip the plugin's state and run onEnable or onDisable;
     * Bukkit's loader also calls PluginEnableEvent or PluginDisableEvent around them.
     */
    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }
}
