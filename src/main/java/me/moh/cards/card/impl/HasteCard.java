/*
 * Boosts a held tool and grants a short instabreak window. Ability one saves the held tool's
 * Efficiency, Fortune and Unbreaking levels in its persistent data, then raises them, and marks
 * the item with boostedKey so restoreItem can later put the saved levels back. The listeners keep
 * the boost on the main-hand item only: held-slot changes, drops, hand swaps, inventory clicks and
 * drags, quitting and removing the passive all restore boosted items that are not in the held
 * slot, mostly one tick later through runDelayedCleanup. Ability two records a deadline in
 * instaBreakUntil that onBlockDamage checks, and adds a matching Haste effect. The handlers only
 * run while the instance is registered as a Listener.
 */
package me.moh.cards.card.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class HasteCard implements Card, Listener {

    private final JavaPlugin plugin;

    /**
     * boostedKey marks an item as boosted, and the other three keys hold the enchantment levels it
     * had before boosting, with 0 meaning it had none.
     */
    private final NamespacedKey boostedKey;
    private final NamespacedKey oldEfficiencyKey;
    private final NamespacedKey oldFortuneKey;
    private final NamespacedKey oldUnbreakingKey;

    /**
     * Maps a player UUID to the System.currentTimeMillis time at which instabreak ends. An expired
     * entry stays in the map until that player next damages a block.
     */
    private final Map<UUID, Long> instaBreakUntil = new HashMap<>();

    public HasteCard(JavaPlugin plugin) {
        this.plugin = plugin;
        this.boostedKey = new NamespacedKey(plugin, "haste_boosted");
        this.oldEfficiencyKey = new NamespacedKey(plugin, "haste_old_efficiency");
        this.oldFortuneKey = new NamespacedKey(plugin, "haste_old_fortune");
        this.oldUnbreakingKey = new NamespacedKey(plugin, "haste_old_unbreaking");
    }

    @Override
    public String getName() {
        return "Haste";
    }

    @Override
    public void applyPassive(Player player) {
    }

    @Override
    public void removePassive(Player player) {
        restoreAllBoostedItems(player);
    }

    @Override
    public void abilityOne(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();

        if (!isTool(held)) {
            player.sendMessage("§cYou must be holding a tool.");
            return;
        }

        // Restoring first clears any earlier boost left in the inventory, offhand or cursor, so
        // that switching tools does not leave two boosted items.
        restoreAllBoostedItems(player);
        boostItem(held);

        player.sendMessage("§aHaste applied to held tool.");
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.4f);
        player.getWorld().spawnParticle(
                Particle.HAPPY_VILLAGER,
                player.getLocation().add(0, 1, 0),
                12,
                0.3, 0.4, 0.3,
                0.0
        );
    }

    @Override
    public void abilityTwo(Player player) {
        // The 5000 ms window matches the Haste effect below, which lasts 100 ticks, or 5 seconds.
        // Amplifier 9 is Haste X, the two false flags hide ambient and particle visuals, and the
        // last true keeps the icon shown.
        instaBreakUntil.put(player.getUniqueId(), System.currentTimeMillis() + 5000L);

        player.addPotionEffect(new PotionEffect(
                PotionEffectType.HASTE,
                100,
                9,
                false,
                false,
                true
        ));

        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 1.6f);
        player.sendMessage("§eInstabreak active for 5 seconds.");
    }

    @Override
    public int abilityOneCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 5);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 45);
    }

    @EventHandler
    public void onBlockDamage(BlockDamageEvent event) {
        Player player = event.getPlayer();

        Long until = instaBreakUntil.get(player.getUniqueId());
        if (until == null) return;

        // An expired entry is dropped on first use after the deadline. For example, a player who
        // starts at time t and hits a block at t + 5001 gets a normal break and loses the entry.
        if (System.currentTimeMillis() > until) {
            instaBreakUntil.remove(player.getUniqueId());
            return;
        }

        // setInstaBreak makes this single hit break the block, so nothing else changes in mining
        // speed.
        event.setInstaBreak(true);

        player.getWorld().spawnParticle(
                Particle.CRIT,
                event.getBlock().getLocation().add(0.5, 0.5, 0.5),
                10,
                0.2, 0.2, 0.2,
                0.02
        );
    }

    @EventHandler
    public void onHeldChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        // The item in the previous slot is restored at once, because it has just stopped being the
        // held item.
        ItemStack oldHeld = player.getInventory().getItem(event.getPreviousSlot());
        if (isBoosted(oldHeld)) {
            restoreItem(oldHeld);
        }

        runDelayedCleanup(player);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Item dropped = event.getItemDrop();
        // The dropped entity carries its own stack, and setItemStack writes the restored copy back
        // so the item on the ground loses the boost.
        ItemStack stack = dropped.getItemStack();

        if (isBoosted(stack)) {
            restoreItem(stack);
            dropped.setItemStack(stack);
        }

        runDelayedCleanup(event.getPlayer());
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        // These are the items as they will sit after the swap. Whichever one is boosted is
        // restored and set back on the event so the change applies.
        ItemStack main = event.getMainHandItem();
        ItemStack off = event.getOffHandItem();

        if (isBoosted(main)) {
            restoreItem(main);
            event.setMainHandItem(main);
        }

        if (isBoosted(off)) {
            restoreItem(off);
            event.setOffHandItem(off);
        }

        runDelayedCleanup(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks and drags are not inspected directly. The delayed cleanup looks at the inventory
        // after the move has been applied.
        runDelayedCleanup(player);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        runDelayedCleanup(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Items are restored before the player leaves, so boosted levels are not saved with the
        // player.
        restoreAllBoostedItems(event.getPlayer());
    }

    private void runDelayedCleanup(Player player) {
        // runTask runs the cleanup on the next server tick, after the current event has been
        // applied to the inventory.
        Bukkit.getScheduler().runTask(plugin, () -> cleanupBoostedItems(player));
    }

    private void cleanupBoostedItems(Player player) {
        // The player may have gone offline during the one-tick delay.
        if (player == null || !player.isOnline()) return;

        PlayerInventory inv = player.getInventory();
        int heldSlot = inv.getHeldItemSlot();

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (!isBoosted(item)) continue;

            // The held slot is spared, which is how a boosted tool stays boosted while it remains
            // in the main hand.
            if (i != heldSlot) {
                restoreItem(item);
            }
        }

        ItemStack offhand = inv.getItemInOffHand();
        if (isBoosted(offhand)) {
            restoreItem(offhand);
        }

        ItemStack cursor = player.getItemOnCursor();
        if (isBoosted(cursor)) {
            restoreItem(cursor);
            // The cursor item is written back, because restoring the stack alone is not relied on
            // to update what the player is carrying.
            player.setItemOnCursor(cursor);
        }

        // A tool clicked into an open chest or other container loses its boost too.
        for (ItemStack item : player.getOpenInventory().getTopInventory().getContents()) {
            if (isBoosted(item)) {
                restoreItem(item);
            }
        }
    }

    /**
     * Unlike cleanupBoostedItems, this pass spares no slot, so even the held tool loses its boost.
     */
    private void restoreAllBoostedItems(Player player) {
        PlayerInventory inv = player.getInventory();

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (isBoosted(item)) {
                restoreItem(item);
            }
        }

        ItemStack offhand = inv.getItemInOffHand();
        if (isBoosted(offhand)) {
            restoreItem(offhand);
        }

        ItemStack cursor = player.getItemOnCursor();
        if (isBoosted(cursor)) {
            restoreItem(cursor);
            player.setItemOnCursor(cursor);
        }
    }

    private void boostItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // getEnchantLevel returns 0 for an absent enchantment, and that 0 is what gets stored.
        int oldEfficiency = meta.getEnchantLevel(Enchantment.EFFICIENCY);
        int oldFortune = meta.getEnchantLevel(Enchantment.FORTUNE);
        int oldUnbreaking = meta.getEnchantLevel(Enchantment.UNBREAKING);

        pdc.set(boostedKey, PersistentDataType.BYTE, (byte) 1);
        pdc.set(oldEfficiencyKey, PersistentDataType.INTEGER, oldEfficiency);
        pdc.set(oldFortuneKey, PersistentDataType.INTEGER, oldFortune);
        pdc.set(oldUnbreakingKey, PersistentDataType.INTEGER, oldUnbreaking);

        meta.removeEnchant(Enchantment.EFFICIENCY);
        meta.removeEnchant(Enchantment.FORTUNE);
        meta.removeEnchant(Enchantment.UNBREAKING);

        // Each level is raised to a floor but never lowered, and the true flag allows levels above
        // the normal maximum. A tool with Efficiency V, no Fortune and Unbreaking III stores 5, 0
        // and 3 and becomes 10, 5 and 10, while Efficiency XII would stay at 12.
        meta.addEnchant(Enchantment.EFFICIENCY, Math.max(10, oldEfficiency), true);
        meta.addEnchant(Enchantment.FORTUNE, Math.max(5, oldFortune), true);
        meta.addEnchant(Enchantment.UNBREAKING, Math.max(10, oldUnbreaking), true);

        // getItemMeta returns a copy, so no change reaches the item until setItemMeta is called.
        item.setItemMeta(meta);
    }

    private void restoreItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // An item without the marker keeps its enchantments untouched, even if it has some of the
        // old-level keys.
        if (!pdc.has(boostedKey, PersistentDataType.BYTE)) return;

        int oldEfficiency = pdc.getOrDefault(oldEfficiencyKey, PersistentDataType.INTEGER, 0);
        int oldFortune = pdc.getOrDefault(oldFortuneKey, PersistentDataType.INTEGER, 0);
        int oldUnbreaking = pdc.getOrDefault(oldUnbreakingKey, PersistentDataType.INTEGER, 0);

        meta.removeEnchant(Enchantment.EFFICIENCY);
        meta.removeEnchant(Enchantment.FORTUNE);
        meta.removeEnchant(Enchantment.UNBREAKING);

        // Saved levels of 0 are not re-added, so an enchantment that the boost introduced
        // disappears again.
        if (oldEfficiency > 0) meta.addEnchant(Enchantment.EFFICIENCY, oldEfficiency, true);
        if (oldFortune > 0) meta.addEnchant(Enchantment.FORTUNE, oldFortune, true);
        if (oldUnbreaking > 0) meta.addEnchant(Enchantment.UNBREAKING, oldUnbreaking, true);

        // Removing every key returns the item's persistent data to how it was before the boost, so
        // the item can be boosted again later.
        pdc.remove(boostedKey);
        pdc.remove(oldEfficiencyKey);
        pdc.remove(oldFortuneKey);
        pdc.remove(oldUnbreakingKey);

        item.setItemMeta(meta);
    }

    private boolean isBoosted(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(boostedKey, PersistentDataType.BYTE);
    }

    /**
     * Matches by the material's name suffix. A _PICKAXE name does not also match _AXE, because the
     * suffix needs the underscore, and AIR matches none of the suffixes.
     */
    private boolean isTool(ItemStack item) {
        if (item == null) return false;

        Material type = item.getType();
        String name = type.name();

        return name.endsWith("_PICKAXE")
                || name.endsWith("_AXE")
                || name.endsWith("_SHOVEL")
                || name.endsWith("_HOE");
    }
}
