/*
 * Turns any craft whose result is a card item into a timed ritual at the crafting table. The craft
 * is cancelled and one item is taken from each filled slot. A task then counts down once per
 * second, updating a boss bar shown to everyone online. When it finishes, it drops the card,
 * counts it and records its owner. Per-card counts, kept in memory, are checked against configured
 * limits; destroying a tracked card item lowers its count again. While a ritual is active no other
 * can start, and a global cooldown set when a ritual starts also blocks new ones.
 */
package me.moh.cards.recipe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.moh.cards.Cards;
import me.moh.cards.ability.AbilityManager;
import me.moh.cards.card.Card;
import me.moh.cards.util.CardItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class CardCraftListener implements Listener {

    private final AbilityManager manager;
    private final CardItemUtil util;

    /**
     * Crafted copies per card, keyed by Card.getName() exactly as returned. It is held only in
     * memory and changes on completion, grant, revoke, destruction and reset.
     */
    private final Map<String, Integer> craftedCards = new HashMap<>();
    /**
     * Keyed by toAltarKey. onCraft refuses while any entry exists, so it holds at most one ritual;
     * removal happens only in stopRitual.
     */
    private final Map<String, RitualInstance> activeRituals = new HashMap<>();
    /**
     * Card ids whose destruction was already handled. Each id is removed again 40 ticks after it
     * is added.
     */
    private final Set<String> processedDestroyedCards = new HashSet<>();

    /**
     * Epoch millis before which onCraft refuses to start a ritual; 0 means no cooldown. It is set
     * when a ritual starts, so ritual time counts toward it: with a 600 s cooldown and a 15 s
     * ritual, the next start is possible 585 s after completion.
     */
    private long nextRitualAllowedAt = 0L;

    public CardCraftListener(AbilityManager manager) {
        this.manager = manager;
        this.util = manager.getCardItemUtil();
    }

    /**
     * Clears the counts only; active rituals, the cooldown and ownership records are left as they
     * are.
     */
    public void resetCraftedCards() {
        craftedCards.clear();
    }

    public boolean isCrafted(String cardName) {
        return getCraftedAmount(cardName) > 0;
    }

    public int getCraftedCount() {
        int total = 0;
        for (int amount : craftedCards.values()) {
            total += amount;
        }
        return total;
    }

    public int getCraftedAmount(String cardName) {
        if (cardName == null) return 0;
        return craftedCards.getOrDefault(cardName, 0);
    }

    /**
     * Clamped at 0, which matters when config lowers a limit below the count. For example, max 3
     * and used 1 gives 2, while max 1 and used 2 gives 0 rather than -1.
     */
    public int getCraftableRemaining(String cardName) {
        int max = getMaxCrafts(cardName);
        int used = getCraftedAmount(cardName);
        return Math.max(0, max - used);
    }

    public int getMaxCrafts(String cardName) {
        // Values below 1 are raised to 1, so every card can be crafted at least once. A missing
        // per-card key falls back to the default, and a missing default is 1; a max-crafts of 0
        // therefore becomes 1.
        int defaultMax = Math.max(1, manager.getPlugin().getConfig().getInt("card-max-crafts-default", 1));
        if (cardName == null) return defaultMax;

        return Math.max(1, manager.getPlugin().getConfig().getInt(
                "cards." + cardName + ".max-crafts",
                defaultMax
        ));
    }

    public int getRitualSeconds(String cardName) {
        // Same fallback and floor of 1 as getMaxCrafts, with a default of 15 seconds.
        int defaultSeconds = Math.max(1, manager.getPlugin().getConfig().getInt("card-ritual-seconds-default", 15));
        if (cardName == null) return defaultSeconds;

        return Math.max(1, manager.getPlugin().getConfig().getInt(
                "cards." + cardName + ".ritual-seconds",
                defaultSeconds
        ));
    }

    public int getGlobalRitualCooldownSeconds() {
        // Default 600 seconds, with a floor of 1.
        return Math.max(1, manager.getPlugin().getConfig().getInt("global-ritual-cooldown-seconds", 10 * 60));
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getRecipe() == null) return;

        ItemStack result = event.getRecipe().getResult();
        Card card = util.getCardFromItem(result);
        if (card == null) return;

        // Cancelled before any check, so a card craft never yields the plain recipe result even
        // when it is refused below. Ingredients are consumed only after every check has passed.
        event.setCancelled(true);

        if (!activeRituals.isEmpty()) {
            player.sendMessage("§cOnly one ritual can happen at a time.");
            return;
        }

        long now = System.currentTimeMillis();
        if (now < nextRitualAllowedAt) {
            // Rounds up to whole seconds, with a minimum of 1. For example, 61 001 ms left gives
            // (61001 + 999) / 1000 = 62, shown as "1m 2s".
            long remaining = Math.max(1, ((nextRitualAllowedAt - now) + 999) / 1000);
            long minutes = remaining / 60;
            long seconds = remaining % 60;

            player.sendMessage("§cAnother ritual cannot start yet. Cooldown remaining: §e" + minutes + "m " + seconds + "s");
            return;
        }

        int remainingStock = getCraftableRemaining(card.getName());
        if (remainingStock <= 0) {
            player.sendMessage("§cThis card has reached its craft limit on this server!");
            return;
        }

        CraftingInventory inventory = event.getInventory();
        Location altarLocation = inventory.getLocation();

        // A grid with no block location behind it cannot host a ritual.
        if (altarLocation == null) {
            player.sendMessage("§cYou must use a crafting table to start the ritual.");
            return;
        }

        String altarKey = toAltarKey(altarLocation);
        if (activeRituals.containsKey(altarKey)) {
            player.sendMessage("§cA ritual is already active at this crafting table.");
            return;
        }

        // Since the event is cancelled, the grid is edited by hand and the client is resynced so
        // it shows the new amounts.
        consumeRecipeItems(inventory);
        player.updateInventory();

        startRitual(player, card, altarLocation);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Runs for every broken block that another handler has not kept in place. Only a block at
        // an active altar's coordinates matches a key.
        String key = toAltarKey(event.getBlock().getLocation());
        RitualInstance ritual = activeRituals.get(key);
        if (ritual == null) return;

        // Ingredients already consumed are not returned, and the craft count is unchanged because
        // it only rises on completion.
        stopRitual(ritual, "§cRitual stopped: crafting table broken", true);
    }

    @EventHandler
    public void onItemDespawn(ItemDespawnEvent event) {
        ItemStack stack = event.getEntity().getItemStack();
        // Any despawning item reaches here; handleCardDestroyed ignores stacks that are not cards.
        handleCardDestroyed(stack, event.getLocation(), "despawned");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item item)) return;

        switch (event.getCause()) {
            // Only these causes count as destroying a dropped item, and only once the damage takes
            // its health (whole points) to 0. All other damage is ignored.
            case FIRE, FIRE_TICK, LAVA, CONTACT, VOID, BLOCK_EXPLOSION, ENTITY_EXPLOSION, LIGHTNING, SONIC_BOOM -> {
                // Example: with health 5, damage 4 leaves 1 and is ignored, while damage 5 leaves
                // 0 and counts.
                if (item.getHealth() - event.getDamage() >= 1) return;
                ItemStack stack = item.getItemStack();
                handleCardDestroyed(stack, item.getLocation(), event.getCause().name().toLowerCase());
            }
            default -> {}
        }
    }

    /**
     * Handles only card items with a non-blank id. It drops the ownership record, lowers the
     * card's count without going below 0, and announces that the card can be crafted again.
     */
    private void handleCardDestroyed(ItemStack stack, Location location, String reason) {
        Card card = util.getCardFromItem(stack);
        if (card == null) return;

        String cardId = util.getCardId(stack);
        if (cardId == null || cardId.isBlank()) return;

        // Repeated damage events for the same item are ignored for a short while
        if (!processedDestroyedCards.add(cardId)) {
            return;
        }

        // 40 ticks is about two seconds at the normal 20 ticks per second; after that the same id
        // would be handled again.
        Bukkit.getScheduler().runTaskLater(manager.getPlugin(), () -> processedDestroyedCards.remove(cardId), 40L);

        ((Cards) manager.getPlugin()).getOwnershipStorage().removeCardItem(cardId);

        // The count may already be 0, for example after resetCraftedCards, and is then left at 0.
        int current = getCraftedAmount(card.getName());
        if (current > 0) {
            craftedCards.put(card.getName(), current - 1);
        }

        Bukkit.broadcastMessage("§c" + card.getName() + " card was destroyed and became craftable again.");

        for (Player online : Bukkit.getOnlinePlayers()) {
            online.sendTitle("§cCard Destroyed", "§f" + card.getName() + " is craftable again", 5, 40, 10);
        }

        if (location.getWorld() != null) {
            location.getWorld().spawnParticle(Particle.SMOKE, location.clone().add(0, 0.2, 0), 20, 0.2, 0.2, 0.2, 0.01);
            location.getWorld().playSound(location, Sound.ENTITY_ITEM_BREAK, 1f, 0.8f);
        }
    }

    /**
     * Takes exactly one item from every non-empty slot, whatever the recipe needs. Stacks are
     * changed in place and the matrix is written back; the result slot is cleared so the card does
     * not stay visible there.
     */
    private void consumeRecipeItems(CraftingInventory inventory) {
        ItemStack[] matrix = inventory.getMatrix();

        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            if (item == null || item.getType() == Material.AIR) continue;

            int newAmount = item.getAmount() - 1;
            if (newAmount <= 0) {
                matrix[i] = null;
            } else {
                item.setAmount(newAmount);
                matrix[i] = item;
            }
        }

        inventory.setMatrix(matrix);
        inventory.setResult(null);
    }

    /**
     * Sets the cooldown first, then shows the boss bar to players online at this moment, registers
     * the ritual and schedules a task every 20 ticks with no delay. The task handle is stored in
     * the ritual once scheduling returns, so stopRitual can cancel it.
     */
    private void startRitual(Player crafter, Card card, Location altarLocation) {
        Plugin plugin = manager.getPlugin();
        int ritualSeconds = getRitualSeconds(card.getName());
        int globalCooldownSeconds = getGlobalRitualCooldownSeconds();
        String altarKey = toAltarKey(altarLocation);

        // The 1000L keeps the product in long arithmetic; 600 s gives 600 000 ms.
        nextRitualAllowedAt = System.currentTimeMillis() + (globalCooldownSeconds * 1000L);

        BossBar bossBar = Bukkit.createBossBar(
                buildBossBarTitle(card, altarLocation, ritualSeconds),
                getBarColor(card.getName()),
                getBarStyle(card.getName()),
                new BarFlag[0]
        );

        for (Player online : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(online);
        }
        bossBar.setVisible(true);

        RitualInstance ritual = new RitualInstance(crafter.getUniqueId(), card.getName(), altarLocation.clone(), bossBar, null);
        activeRituals.put(altarKey, ritual);

        Bukkit.broadcastMessage("§6" + crafter.getName() + " §estarted the §c" + card.getName() + " §eritual. §7Next ritual in §e" + globalCooldownSeconds + "s");
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.sendTitle("§6Ritual Started", "§c" + card.getName(), 5, 35, 10);
        }

        altarLocation.getWorld().playSound(altarLocation, Sound.BLOCK_BEACON_ACTIVATE, 1f, 0.8f);

        BukkitTask task = new BukkitRunnable() {
            // Counts down by one after each run, so the first run shows the full time with
            // progress 0.
            int secondsLeft = ritualSeconds;

            @Override
            public void run() {
                Block block = altarLocation.getBlock();

                // Checked every second, so replacing the table with another block also stops the
                // ritual. stopRitual ignores a null ritual.
                if (block.getType() != Material.CRAFTING_TABLE) {
                    stopRitual(activeRituals.get(altarKey), "§cRitual stopped: crafting table broken", true);
                    return;
                }

                Location center = altarLocation.clone().add(0.5, 1.1, 0.5);
                altarLocation.getWorld().spawnParticle(Particle.ENCHANT, center, 20, 0.45, 0.35, 0.45, 0.02);
                altarLocation.getWorld().spawnParticle(Particle.END_ROD, center, 8, 0.3, 0.3, 0.3, 0.02);
                altarLocation.getWorld().spawnParticle(Particle.SMOKE, center, 6, 0.25, 0.15, 0.25, 0.0);
                altarLocation.getWorld().playSound(center, Sound.BLOCK_BEACON_AMBIENT, 0.35f, 1.4f);

                // Progress is 1 - left/total, clamped to 0..1. For example, total 15 and left 12
                // gives 0.2; at left 0 it reaches 1.0.
                double progress = Math.max(0.0, Math.min(1.0, 1.0 - ((double) secondsLeft / ritualSeconds)));
                bossBar.setProgress(progress);
                bossBar.setTitle(buildBossBarTitle(card, altarLocation, secondsLeft));

                // Reached on run ritualSeconds + 1. Because the first run is immediate, this comes
                // about ritualSeconds seconds after the start.
                if (secondsLeft <= 0) {
                    ItemStack reward = util.createCardItem(card);
                    util.registerTrackedCard(reward);
                    String cardId = util.getCardId(reward);
                    altarLocation.getWorld().dropItemNaturally(altarLocation.clone().add(0.5, 1.15, 0.5), reward);

                    altarLocation.getWorld().playSound(center, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
                    altarLocation.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, center, 35, 0.35, 0.4, 0.35, 0.1);

                    // Counted only on completion, so a stopped ritual never uses up a craft.
                    craftedCards.put(card.getName(), getCraftedAmount(card.getName()) + 1);

                    // An owner is recorded only when the new item carries an id.
                    if (cardId != null) {
                        ((Cards) manager.getPlugin()).getOwnershipStorage()
                                .setCardOwner(cardId, crafter.getUniqueId(), crafter.getName());
                    }

                    Bukkit.broadcastMessage("§6" + crafter.getName() + " §ecompleted the §c" + card.getName() + " §eritual.");
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        online.sendTitle("§aRitual Complete", "§c" + card.getName(), 5, 35, 10);
                    }

                    // A quiet stop: no message and no stop effects, only cancelling the task,
                    // clearing the bar and freeing the altar.
                    stopRitual(activeRituals.get(altarKey), null, false);
                    return;
                }

                secondsLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        ritual.task = task;
    }

    /**
     * Accepts null and does nothing then. The cooldown is not reset, so a stopped ritual still
     * blocks new ones until nextRitualAllowedAt.
     */
    private void stopRitual(RitualInstance ritual, String message, boolean stopped) {
        if (ritual == null) return;

        if (ritual.task != null) {
            ritual.task.cancel();
        }
        if (ritual.bossBar != null) {
            ritual.bossBar.removeAll();
        }

        // Removing the entry is what lets onCraft accept a new ritual, subject to the cooldown.
        activeRituals.remove(toAltarKey(ritual.altarLocation));

        if (message != null) {
            Bukkit.broadcastMessage(message);
        }

        if (stopped) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.sendTitle("§cRitual Stopped", "§f" + ritual.cardName, 5, 35, 10);
            }

            ritual.altarLocation.getWorld().playSound(ritual.altarLocation, Sound.BLOCK_FIRE_EXTINGUISH, 0.8f, 0.6f);
            ritual.altarLocation.getWorld().spawnParticle(
                    Particle.SMOKE,
                    ritual.altarLocation.clone().add(0.5, 1.0, 0.5),
                    25, 0.3, 0.3, 0.3, 0.02
            );
        }
    }

    private String buildBossBarTitle(Card card, Location location, int secondsLeft) {
        return "§6Ritual: §c" + card.getName()
                + " §7| §f" + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ()
                + " §7| §e" + secondsLeft + "s";
    }

    private BarColor getBarColor(String cardName) {
        // Names match case-insensitively and unlisted ones get red. cardName must not be null
        // because toLowerCase is called on it.
        return switch (cardName.toLowerCase()) {
            case "zeus", "chronos", "time" -> BarColor.YELLOW;
            case "hades", "wither" -> BarColor.PURPLE;
            case "warden", "gravity", "glitch" -> BarColor.WHITE;
            case "poseidon", "gojo" -> BarColor.BLUE;
            case "health", "hermes" -> BarColor.GREEN;
            case "ares" -> BarColor.RED;
            default -> BarColor.RED;
        };
    }

    private BarStyle getBarStyle(String cardName) {
        // Unlisted names get ten segments.
        return switch (cardName.toLowerCase()) {
            case "zeus", "poseidon", "gojo" -> BarStyle.SEGMENTED_12;
            case "hades", "wither", "glitch" -> BarStyle.SEGMENTED_20;
            default -> BarStyle.SEGMENTED_10;
        };
    }

    /**
     * Hands out a card without a ritual or cooldown while still respecting the craft limit.
     * Returns false for a null name, an unknown card or a reached limit. Counts are keyed by
     * card.getName(), not by the given string.
     */
    public boolean grantAsCrafted(Player player, String cardName) {
        if (cardName == null) return false;
        Card card = manager.getCard(cardName);
        if (card == null) return false;

        if (getCraftableRemaining(card.getName()) <= 0) return false;

        ItemStack reward = util.createCardItem(card);
        util.registerTrackedCard(reward);
        String cardId = util.getCardId(reward);
        util.addOrDrop(player, reward);

        craftedCards.put(card.getName(), getCraftedAmount(card.getName()) + 1);

        if (cardId != null) {
            ((Cards) manager.getPlugin()).getOwnershipStorage()
                    .setCardOwner(cardId, player.getUniqueId(), player.getName());
        }

        return true;
    }

    /**
     * Lowers only the count; items and ownership records are untouched. Returns false when the
     * count is already 0.
     */
    public boolean revokeCrafted(String cardName) {
        if (cardName == null) return false;
        Card card = manager.getCard(cardName);
        if (card == null) return false;

        int current = getCraftedAmount(card.getName());
        if (current <= 0) return false;

        craftedCards.put(card.getName(), current - 1);
        return true;
    }

    private String toAltarKey(Location location) {
        // Uses world name plus block coordinates, so every location inside the same block maps to
        // one key, for example "world:10:64:-3". The world must be non-null.
        return location.getWorld().getName() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }

    /**
     * Holds what stopRitual needs to undo a ritual. task is not final because it is assigned only
     * after the ritual is registered and scheduled.
     */
    private static class RitualInstance {
        private final UUID crafterId;
        private final String cardName;
        private final Location altarLocation;
        private final BossBar bossBar;
        private BukkitTask task;

        private RitualInstance(UUID crafterId, String cardName, Location altarLocation, BossBar bossBar, BukkitTask task) {
            this.crafterId = crafterId;
            this.cardName = cardName;
            this.altarLocation = altarLocation;
            this.bossBar = bossBar;
            this.task = task;
        }
    }
}
