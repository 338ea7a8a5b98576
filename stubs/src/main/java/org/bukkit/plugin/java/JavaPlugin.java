// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final Map<String, Object> description;
    private final File dataFolder;
    private final ClassLoader classLoader;
    private final File configFile;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger;
    private FileConfiguration newConfig;
    private boolean isEnabled;

    // As on Paper, only the plugin loader can create a plugin: it hands over what plugin.yml says.
    @SuppressWarnings("unchecked")
    public JavaPlugin() {
        Object[] pending = JavaPluginLoader.pending;
        if (pending == null) {
            throw new IllegalStateException("JavaPlugin requires to be created by a valid classloader.");
        }
        this.server = (Server) pending[0];
        this.description = (Map<String, Object>) pending[1];
        this.dataFolder = (File) pending[2];
        this.classLoader = (ClassLoader) pending[3];
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = Logger.getLogger(getName());
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                commands.put(entry.getKey().toString().toLowerCase(Locale.ROOT),
                        newCommand(entry.getKey().toString(), (Map<String, Object>) entry.getValue()));
            }
        }
    }

    private PluginCommand newCommand(String name, Map<String, Object> values) {
        try {
            Constructor<PluginCommand> constructor =
                    PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            PluginCommand command = constructor.newInstance(name, this);
            if (values != null) {
                command.setDescription(String.valueOf(values.getOrDefault("description", "")));
                command.setUsage(String.valueOf(values.getOrDefault("usage", "/" + name)));
                command.setPermission((String) values.get("permission"));
            }
            return command;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getName() {
        return String.valueOf(description.get("name"));
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource \u0027" + resourcePath + "\u0027 cannot be found");
            }
            if (replace || !out.exists()) {
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), in.readAllBytes());
            }
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e);
        }
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
