// Stand-in for a Paper server (not Paper): it loads the built Cards plug-in jar as Paper does (plugin.yml, main
// class, data folder plugins/Cards/, onEnable, onDisable at the end), runs 20 ticks a second and reads one action
// a line from standard input. The same actions are public methods, so tests drive the plug-in as this server does.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer implements Server, ConsoleCommandSender {
    private final File folder;
    private final PrintStream out;
    private final StringBuilder captured = new StringBuilder();
    private final WorldImpl world = new WorldImpl(this, "world");
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private final SchedulerImpl scheduler = new SchedulerImpl(this);
    private final PluginManagerImpl pluginManager = new PluginManagerImpl(this);
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPluginLoader loader;
    private JavaPlugin plugin;

    public ConsoleServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    // java -jar paper-api-standin-1.21.jar PLUGIN.jar, in the folder the server runs in.
    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."), System.out);
        server.load(new File(args[0]));
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            synchronized (server) {
                server.tick(1);
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equalsIgnoreCase("wait") && words.length > 1) {
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                continue;
            }
            synchronized (server) {
                if (!server.run(line)) {
                    break;
                }
            }
        }
        synchronized (server) {
            server.stop();
        }
        System.exit(0);
    }

    public Plugin load(File pluginFile) throws InvalidPluginException {
        Bukkit.setServer(this);
        loader = new JavaPluginLoader(this);
        plugin = (JavaPlugin) loader.loadPlugin(pluginFile);
        try (InputStream in = plugin.getResource("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            if (description.get("permissions") instanceof Map<?, ?> permissions) {
                permissions.forEach((name, values) -> permissionDefaults.put(name.toString(),
                        String.valueOf(((Map<?, ?>) values).get("default"))));
            }
        } catch (Exception e) {
            error("Cannot read the permissions of plugin.yml", e);
        }
        print("[console] Enabling " + plugin.getName());
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable e) {
            error("Error occurred while enabling " + plugin.getName(), e);
        }
        return plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    // One action a line; false once the server should stop.
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "" -> {
                }
                case "stop" -> {
                    return false;
                }
                case "join" -> join(w[1]);
                case "quit" -> quit(w[1]);
                case "op" -> op(w[1]);
                case "spawn" -> spawn(w[1], w[2], num(w[3]), num(w[4]), num(w[5]));
                case "place" -> place(w[1], (int) num(w[2]), (int) num(w[3]), (int) num(w[4]));
                case "items" -> items();
                case "burn" -> burn(Integer.parseInt(w[1]));
                case "despawn" -> despawn(Integer.parseInt(w[1]));
                case "info" -> info(w[1]);
                case "wait" -> waitSeconds(num(w[1]));
                default -> {
                    if (w[0].startsWith("/")) {
                        command(null, line.trim());
                    } else {
                        playerAction(w, line);
                    }
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            print("[console] Cannot read: " + line);
        }
        return true;
    }

    private void playerAction(String[] w, String line) {
        String name = w[0];
        if (online(name) == null) {
            return;
        }
        Location at = online(name).getLocation();
        switch (w[1].toLowerCase(Locale.ROOT)) {
            case "tab" -> tab(name, line.substring(line.indexOf('/')));
            case "give" -> give(name, w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "enchant" -> enchant(name, w[2], Integer.parseInt(w[3]));
            case "hold" -> hold(name, Integer.parseInt(w[2]));
            case "use" -> use(name);
            case "swing" -> swing(name);
            case "swap" -> swap(name);
            case "sneak" -> sneak(name);
            case "tp" -> tp(name, num(w[2]), num(w[3]), num(w[4]), w.length > 6 ? (float) num(w[5]) : at.getYaw(),
                    w.length > 6 ? (float) num(w[6]) : at.getPitch());
            case "hit" -> hit(name, w[2]);
            case "shoot" -> shoot(name, w[2]);
            case "drop" -> drop(name);
            case "pickup" -> pickup(name);
            case "die" -> die(name);
            case "break" -> breakBlock(name, (int) num(w[2]), (int) num(w[3]), (int) num(w[4]));
            case "craft" -> {
                boolean bench = w[2].equals("-");
                Location table = bench ? null : new Location(world, num(w[2]), num(w[3]), num(w[4]));
                craft(name, table, Arrays.asList(w).subList(bench ? 3 : 5, bench ? 12 : 14).toArray(new String[0]));
            }
            case "click" -> click(name, Integer.parseInt(w[2]));
            case "inv" -> inv(name);
            default -> {
                if (w[1].startsWith("/")) {
                    command(name, line.substring(line.indexOf('/')).trim());
                } else {
                    print("[console] Unknown action: " + line);
                }
            }
        }
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    public void waitSeconds(double seconds) {
        tick((int) Math.round(seconds * 20));
    }

    public void stop() {
        print("[console] Disabling " + plugin.getName());
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable e) {
            error("Error occurred while disabling " + plugin.getName(), e);
        }
    }

    // ------------------------ Actions ------------------------

    public Player join(String name) {
        // A player who quits stays in this map under the lower-cased name and comes back as the
        // same object, and every join puts them at 0 64 0, while a server puts them back where
        // they left.
        PlayerImpl player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new PlayerImpl(this, name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), spawn()));
        if (!player.isOnline()) {
            player.setOnline(true);
            player.teleport(spawn());
            world.addEntity(player);
            PlayerJoinEvent event = new PlayerJoinEvent(player, player.getName() + " joined the game");
            pluginManager.callEvent(event);
            // The join message is printed to the console only; a server also shows it to every
            // online player.
            print("[console] " + event.getJoinMessage());
        }
        return player;
    }

    public void quit(String name) {
        PlayerImpl player = online(name);
        if (player != null) {
            PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
            pluginManager.callEvent(event);
            player.closeInventory();
            player.setOnline(false);
            world.removeEntity(player);
            print("[console] " + event.getQuitMessage());
        }
    }

    public void op(String name) {
        PlayerImpl player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            print("[console] That player has never joined");
            return;
        }
        player.setOp(true);
        print("[console] Made " + player.getName() + " a server operator");
    }

    // A player types a command, or the console with a null name.
    public void command(String name, String line) {
        CommandSender sender = name == null ? this : online(name);
        if (sender == null) {
            return;
        }
        String[] parts = line.substring(1).trim().split("\\s+");
        // Only the loaded plug-in's own commands are found, so built-in ones such as /help get the
        // unknown-command reply.
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            error("Unhandled exception executing command '" + parts[0] + "' in plugin " + plugin.getName(), e);
        }
    }

    public List<String> tab(String name, String line) {
        CommandSender sender = name == null ? this : online(name);
        String[] parts = line.substring(1).split(" ", -1);
        PluginCommand command = plugin.getCommand(parts[0]);
        List<String> completions = command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + (name == null ? "console" : name) + " tab] " + String.join(", ", completions));
        return completions;
    }

    public void give(String name, String material, int amount) {
        Material type = Material.matchMaterial(material);
        if (type == null || type.isAir()) {
            print("[console] Unknown item: " + material);
            return;
        }
        online(name).getInventory().addItem(new ItemStack(type, amount));
        print("[console] Gave " + amount + " [" + type + "] to " + name);
    }

    public void enchant(String name, String enchantment, int level) {
        ItemStack held = online(name).getInventory().getItemInMainHand();
        Enchantment found = null;
        for (Field field : Enchantment.class.getFields()) {
            if (field.getName().equalsIgnoreCase(enchantment)) {
                try {
                    found = (Enchantment) field.get(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (found == null || held.getType().isAir()) {
            print("[console] Cannot enchant: " + (found == null ? "unknown enchantment" : "nothing held"));
            return;
        }
        ItemMeta meta = held.getItemMeta();
        // With the level restriction ignored, any level goes on, past the enchantment's maximum;
        // the game's /enchant command refuses that.
        meta.addEnchant(found, level, true);
        held.setItemMeta(meta);
        print("[console] Applied " + found.getKey().getKey() + " " + level + " to " + name + "'s item");
    }

    public void hold(String name, int slot) {
        PlayerImpl player = online(name);
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.getInventory().setHeldItemSlot(slot);
        }
    }

    // Right-click into the air with the held item.
    public void use(String name) {
        interact(online(name), Action.RIGHT_CLICK_AIR);
    }

    // Left-click into the air: a swing that hits nothing.
    public void swing(String name) {
        interact(online(name), Action.LEFT_CLICK_AIR);
    }

    private void interact(PlayerImpl player, Action action) {
        ItemStack held = player.getInventory().getItemInMainHand();
        pluginManager.callEvent(new PlayerInteractEvent(player, action, held.getType().isAir() ? null : held, null,
                BlockFace.SELF, EquipmentSlot.HAND));
    }

    public void swap(String name) {
        PlayerImpl player = online(name);
        PlayerInventory inventory = player.getInventory();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, inventory.getItemInOffHand(),
                inventory.getItemInMainHand());
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            inventory.setItemInMainHand(event.getMainHandItem());
            inventory.setItemInOffHand(event.getOffHandItem());
            print("[console] " + name + " swapped the items in their hands");
        }
    }

    public void sneak(String name) {
        PlayerImpl player = online(name);
        // The sneak state flips with no PlayerToggleSneakEvent, which a server calls before a
        // player starts or stops sneaking.
        player.setSneaking(!player.isSneaking());
        print("[console] " + name + (player.isSneaking() ? " is sneaking" : " stopped sneaking"));
    }

    public void tp(String name, double x, double y, double z, float yaw, float pitch) {
        PlayerImpl player = online(name);
        // Moving here calls PlayerMoveEvent, as walking would, not the PlayerTeleportEvent a
        // server calls for a teleport.
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(),
                new Location(world, x, y, z, yaw, pitch));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.teleport(event.getTo());
        }
        print("[console] " + name + " is at " + player.getLocation());
    }

    public LivingEntity spawn(String mob, String name, double x, double y, double z) {
        LivingImpl entity = new LivingImpl(this, mob.toLowerCase(Locale.ROOT), name, UUID.randomUUID(),
                new Location(world, x, y, z));
        world.addEntity(entity);
        print("[console] Spawned " + entity.type + " " + name + " at " + entity.getLocation());
        return entity;
    }

    // A melee hit with the fist: 1 damage.
    public void hit(String name, String target) {
        LivingEntity victim = living(target);
        if (victim != null) {
            victim.damage(1, online(name));
        }
    }

    // An arrow from the player hits the target for 6 damage.
    public void shoot(String name, String target) {
        LivingEntity victim = living(target);
        if (victim == null) {
            return;
        }
        Arrow arrow = online(name).launchProjectile(Arrow.class);
        if (arrow.isValid()) {
            // The arrow lands at once for a fixed 6 damage; in the game an arrow flies, can miss,
            // and its damage follows its speed.
            victim.damage(6, arrow);
            arrow.remove();
        }
    }

    public void drop(String name) {
        PlayerImpl player = online(name);
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
        if (held == null) {
            print("[console] " + name + " holds nothing");
            return;
        }
        // The whole held stack leaves the slot, as Ctrl with the drop key does; the plain drop key
        // in the game throws one item.
        inventory.setItem(inventory.getHeldItemSlot(), null);
        Item dropped = world.dropItem(player.getLocation(), held);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, dropped);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            dropped.remove();
            inventory.setItem(inventory.getHeldItemSlot(), dropped.getItemStack());
        } else {
            print("[console] " + name + " dropped " + describe(dropped.getItemStack()));
        }
    }

    // Picks up the nearest item within 2 blocks.
    public void pickup(String name) {
        PlayerImpl player = online(name);
        Item nearest = null;
        for (Item item : world.getItems()) {
            double distance = item.getLocation().distance(player.getLocation());
            if (distance <= 2 && (nearest == null || distance < nearest.getLocation().distance(player.getLocation()))) {
                nearest = item;
            }
        }
        if (nearest == null) {
            print("[console] There is no item within 2 blocks of " + name);
            return;
        }
        // Items are picked up only through this action, never by walking onto them, and the event
        // reports no items left on the ground.
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, nearest, 0);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.getInventory().addItem(nearest.getItemStack());
            nearest.remove();
            print("[console] " + name + " picked up " + describe(nearest.getItemStack()));
        }
    }

    public void die(String name) {
        online(name).setHealth(0);
    }

    public void place(String block, int x, int y, int z) {
        Material type = Material.matchMaterial(block);
        if (type == null) {
            print("[console] Unknown block: " + block);
            return;
        }
        world.getBlockAt(x, y, z).setType(type);
        print("[console] Placed " + type + " at " + x + " " + y + " " + z);
    }

    // A hit on the block (BlockDamageEvent), then it breaks (BlockBreakEvent), instantly if the hit said so.
    public void breakBlock(String name, int x, int y, int z) {
        PlayerImpl player = online(name);
        Block block = world.getBlockAt(x, y, z);
        Material type = block.getType();
        if (type.isAir()) {
            print("[console] There is no block at " + x + " " + y + " " + z);
            return;
        }
        BlockDamageEvent hit = new BlockDamageEvent(player, block, player.getInventory().getItemInMainHand(), false);
        pluginManager.callEvent(hit);
        if (hit.isCancelled()) {
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // The block turns to air at once whether or not the hit asked for an instant break,
            // and nothing drops; on a server a slow block breaks only after more mining, and the
            // broken block drops its items.
            block.setType(Material.AIR);
            print("[console] " + name + " broke " + type + (hit.getInstaBreak() ? " instantly" : ""));
        }
    }

    // Lays one item of each material from the player's inventory into a 3x3 grid ("-" for an empty slot) at the
    // crafting table, or at a workbench with no block when table is null. What is left in the grid goes back.
    public void craft(String name, Location table, String... grid) {
        PlayerImpl player = online(name);
        if (table != null && world.getBlockAt(table).getType() != Material.CRAFTING_TABLE) {
            print("[console] There is no crafting table at " + table);
            return;
        }
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            Material type = grid[i].equals("-") ? null : Material.matchMaterial(grid[i]);
            if (type != null && !takeOne(player.getInventory(), type)) {
                print("[console] " + name + " has no " + type);
                type = null;
            }
            matrix[i] = type == null ? null : new ItemStack(type);
        }
        Recipe recipe = recipes.values().stream().filter(r -> matches(r, matrix)).findFirst().orElse(null);
        InventoryImpl.CraftingInventoryImpl inventory = new InventoryImpl.CraftingInventoryImpl(table, matrix, recipe);
        if (recipe == null) {
            print("[console] No recipe matches that grid");
        } else {
            CraftItemEvent event = new CraftItemEvent(recipe, new InventoryImpl.ViewImpl(player, inventory),
                    SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                player.getInventory().addItem(inventory.getResult());
                ItemStack[] left = inventory.getMatrix();
                for (ItemStack item : left) {
                    if (item != null) {
                        item.setAmount(item.getAmount() - 1);
                    }
                }
                inventory.setMatrix(left);
                print("[console] " + name + " crafted " + describe(recipe.getResult()));
            }
        }
        for (ItemStack item : inventory.getMatrix()) {
            if (item != null && item.getAmount() > 0) {
                player.getInventory().addItem(item);
            }
        }
    }

    private static boolean takeOne(Inventory inventory, Material type) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() == type) {
                item.setAmount(item.getAmount() - 1);
                inventory.setItem(slot, item);
                return true;
            }
        }
        return false;
    }

    // A shaped recipe matches when each grid slot holds its letter's ingredient (a letter with none: empty).
    private static boolean matches(Recipe recipe, ItemStack[] matrix) {
        if (!(recipe instanceof ShapedRecipe shaped)) {
            return false;
        }
        String[] shape = shaped.getShape();
        Map<Character, ItemStack> ingredients = shaped.getIngredientMap();
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;
            // The shape is laid from the top-left corner with no shifting or mirroring, so a
            // smaller shape matches only in that corner, and shapeless recipes never match; the
            // game accepts a shape anywhere it fits, mirrored too, and shapeless recipes as well.
            char key = row < shape.length && col < shape[row].length() ? shape[row].charAt(col) : ' ';
            ItemStack wanted = ingredients.get(key);
            Material present = matrix[i] == null ? null : matrix[i].getType();
            if (wanted == null ? present != null : wanted.getType() != present) {
                return false;
            }
        }
        return true;
    }

    public List<Item> items() {
        List<Item> items = world.getItems();
        if (items.isEmpty()) {
            print("[console] No items on the ground");
        }
        for (int i = 0; i < items.size(); i++) {
            print("[console] " + (i + 1) + ": " + describe(items.get(i).getItemStack()) + " at "
                    + items.get(i).getLocation());
        }
        return items;
    }

    // Item N (as numbered by items) takes 1 fire damage at a time, as in a fire, until its health is gone.
    public void burn(int number) {
        EntityImpl.ItemImpl item = (EntityImpl.ItemImpl) world.getItems().get(number - 1);
        while (!item.removed) {
            EntityDamageEvent event = new EntityDamageEvent(item, EntityDamageEvent.DamageCause.FIRE, 1);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return;
            }
            item.health = (int) (item.health - event.getDamage());
            if (item.health <= 0) {
                item.remove();
                print("[console] Item " + number + " burned up");
            }
        }
    }

    public void despawn(int number) {
        Item item = world.getItems().get(number - 1);
        ItemDespawnEvent event = new ItemDespawnEvent(item, item.getLocation());
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            item.remove();
            print("[console] Item " + number + " despawned");
        }
    }

    // A left click on a raw slot of the open view (the player's own crafting grid when nothing else is open): the
    // top inventory first, then the player's own.
    public void click(String name, int slot) {
        PlayerImpl player = online(name);
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), SlotType.CONTAINER, slot,
                ClickType.LEFT, InventoryAction.PICKUP_ALL);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[console] The click was cancelled");
        } else if (event.getCurrentItem() != null && player.getItemOnCursor().getType().isAir()) {
            ItemStack taken = event.getCurrentItem();
            event.getClickedInventory().setItem(event.getSlot(), null);
            player.setItemOnCursor(taken);
            print("[console] " + name + " took " + describe(taken));
        }
    }

    public void inv(String name) {
        PlayerImpl player = online(name);
        PlayerInventory inventory = player.getInventory();
        print("[" + name + " inv] holding slot " + inventory.getHeldItemSlot());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                print("[" + name + " inv] " + slot + ": " + describe(inventory.getItem(slot)));
            }
        }
        if (!player.getItemOnCursor().getType().isAir()) {
            print("[" + name + " inv] cursor: " + describe(player.getItemOnCursor()));
        }
    }

    public void info(String name) {
        LivingEntity entity = living(name);
        if (entity != null) {
            print("[info] " + ((LivingImpl) entity).describe());
        }
    }

    // ------------------------ Helpers ------------------------

    Location spawn() {
        return new Location(world, 0, 64, 0, 0, 0);
    }

    private PlayerImpl online(String name) {
        PlayerImpl player = (PlayerImpl) getPlayerExact(name);
        if (player == null) {
            print("[console] " + name + " is not online");
        }
        return player;
    }

    private LivingEntity living(String name) {
        for (Entity entity : world.getEntities()) {
            if (entity instanceof LivingEntity living && entity.getName().equalsIgnoreCase(name)) {
                return living;
            }
        }
        print("[console] There is no player or mob called " + name);
        return null;
    }

    boolean hasPermission(PlayerImpl player, String permission) {
        // Only true, false and not op are read from plugin.yml; Bukkit also takes spellings such
        // as notop and !op, which fall to op here, and only these defaults decide, with no grants
        // to single players.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !player.isOp();
            default -> player.isOp();
        };
    }

    // Material, amount, display name, model data, enchantments and the tags in its persistent data.
    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return text.toString();
        }
        if (meta.hasDisplayName()) {
            text.append(" '").append(plain(meta.displayName())).append('\'');
        }
        if (meta.hasCustomModelData()) {
            text.append(" model ").append(meta.getCustomModelData());
        }
        meta.getEnchants().forEach((enchantment, level) ->
                text.append(' ').append(enchantment.getKey().getKey()).append(' ').append(level));
        PersistentDataContainer data = meta.getPersistentDataContainer();
        Map<String, Object> tags = new TreeMap<>();
        for (NamespacedKey key : data.getKeys()) {
            for (PersistentDataType<?, ?> type : List.of(PersistentDataType.STRING, PersistentDataType.INTEGER,
                    PersistentDataType.BYTE)) {
                if (data.has(key, type)) {
                    tags.put(key.toString(), data.get(key, type));
                }
            }
        }
        return (tags.isEmpty() ? text : text.append(' ').append(tags)).toString().replaceAll("§.", "");
    }

    private static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.content() : "");
        for (Component child : component.children()) {
            text.append(plain(child));
        }
        return text.toString();
    }

    // Everything the server prints, colour codes removed; tests read it back through output().
    synchronized void print(String line) {
        String clean = line.replaceAll("§.", "");
        out.println(clean);
        captured.append(clean).append('\n');
    }

    void error(String message, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        print("[console] ERROR " + message + "\n" + trace.toString().stripTrailing());
    }

    // What was printed since the last call.
    public synchronized String output() {
        String text = captured.toString();
        captured.setLength(0);
        return text;
    }

    // ------------------------ Server ------------------------

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(PlayerImpl::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        // A partial name gives the first online player, in join order, whose name starts with it;
        // Bukkit picks the one whose name is closest in length.
        Player exact = getPlayerExact(name);
        return exact != null ? exact : getOnlinePlayers().stream()
                .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)))
                .findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return world.getEntities().stream().filter(e -> e.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        // The world name must match in case, while Bukkit looks worlds up ignoring case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public PluginManagerImpl getPluginManager() {
        return pluginManager;
    }

    @Override
    public SchedulerImpl getScheduler() {
        return scheduler;
    }

    @Override
    public int broadcastMessage(String message) {
        // The message is printed once to the console, not sent to each player, and the count is
        // every online player, where Bukkit counts only those allowed to see broadcasts.
        print("[broadcast] " + message);
        return getOnlinePlayers().size();
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Colour, style and flags are dropped, and the bar's progress, viewers and visibility are
        // only stored, never shown.
        return new BossBarImpl(title);
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public Recipe getRecipe(NamespacedKey recipeKey) {
        return recipes.get(recipeKey);
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54");
        }
        return new InventoryImpl(owner, size, title, null);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    // ------------------------ Console sender ------------------------

    @Override
    public void sendMessage(String message) {
        print("[console] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    /**
     * Ignored here; Bukkit's console throws UnsupportedOperationException when its operator status
     * is changed.
     */
    @Override
    public void setOp(boolean value) {
    }

    // A boss bar prints its title when it changes and when it is taken away.
    private final class BossBarImpl implements BossBar {
        private final List<Player> viewers = new ArrayList<>();
        private String title;
        private double progress = 1;
        private boolean visible = true;

        private BossBarImpl(String title) {
            setTitle(title);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setTitle(String title) {
            if (!title.equals(this.title)) {
                this.title = title;
                print("[bossbar] " + title);
            }
        }

        @Override
        public void setProgress(double progress) {
            if (progress < 0 || progress > 1) {
                throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
            }
            this.progress = progress;
        }

        @Override
        public void addPlayer(Player player) {
            viewers.add(player);
        }

        @Override
        public void removeAll() {
            viewers.clear();
            print("[bossbar] removed: " + title);
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
