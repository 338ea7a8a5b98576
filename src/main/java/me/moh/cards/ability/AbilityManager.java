/*
 * Central in-memory state for the card system: a registry of cards keyed by normalized name, each
 * player's primary and secondary slot, trust sets, passive tasks, fabric-mode flags and
 * per-ability cooldowns. Equipping and unequipping also write the card name and item id to
 * PlayerCardStorage, and the restore methods read them back by name. A timer started in the
 * constructor runs every tick: it counts each cooldown down by one and redraws every online
 * player's action bar from the slot contents. Cooldowns therefore count server ticks, and each
 * card's action bar segment shows its two remaining times rounded up to whole seconds.
 */
package me.moh.cards.ability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.moh.cards.Cards;
import me.moh.cards.card.Card;
import me.moh.cards.storage.PlayerCardStorage;
import me.moh.cards.util.CardItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AbilityManager {

    private final Cards plugin;
    private final PlayerCardStorage storage;
    private final CardItemUtil cardItemUtil;

    // Maps
    private final Map<UUID, Card> primaryCards = new HashMap<>();
    /**
     * Keyed by player UUID. A slot is filled only by equipNextAvailableCard or a restore method
     * and emptied only by the matching unequip method.
     */
    private final Map<UUID, Card> secondaryCards = new HashMap<>();
    /**
     * Keyed by normalizeCardName of the card's name, so "Gravity", "gravity" and "GRAVITY" all
     * find the same card.
     */
    private final Map<String, Card> cards = new HashMap<>();
    /**
     * Owner UUID to the set of UUIDs that owner trusts. It is held only in this map, and nothing
     * in this class writes it to storage.
     */
    private final Map<UUID, Set<UUID>> trustedPlayers = new HashMap<>();
    /**
     * Tasks added through addPassiveTask, kept per player so cancelPassiveTasks can stop them all
     * together.
     */
    private final Map<UUID, List<BukkitRunnable>> passiveTasks = new HashMap<>();
    /**
     * Player UUID, then the card name as returned by getName (not normalized), then the ability
     * number, then the remaining ticks.
     */
    private final Map<UUID, Map<String, Map<Integer, Integer>>> cooldowns = new HashMap<>();
    /**
     * Holds the full duration last given to setCooldown for each ability. Unlike cooldowns, the
     * tick timer does not decrement it.
     */
    private final Map<UUID, Map<String, Map<Integer, Integer>>> maxCooldowns = new HashMap<>();
    /**
     * Players in fabric mode. AbilityOffhandListener checks this set and leaves their offhand swap
     * alone.
     */
    private final Set<UUID> fabricPlayers = new HashSet<>();

    public AbilityManager(JavaPlugin plugin) {
        // The cast throws ClassCastException for any plugin that is not Cards. It also requires
        // Cards to have assigned its storage before this constructor runs.
        this.plugin = (Cards) plugin;
        this.storage = this.plugin.getStorage();
        this.cardItemUtil = new CardItemUtil(plugin);
        // Starting the timer here means cooldowns begin counting down and action bars begin
        // drawing as soon as the manager exists.
        startActionBarUpdater();
    }
    public CardItemUtil getCardItemUtil() {
        return cardItemUtil;
    }

    // ------------------------ Card Access ------------------------

    public Card getPrimaryCard(Player player) {
        return primaryCards.get(player.getUniqueId());
    }

    public Card getSecondaryCard(Player player) {
        return secondaryCards.get(player.getUniqueId());
    }

    public Collection<Card> getAllCards() {
        return cards.values();
    }

    // ------------------------ Passive Tasks ------------------------

    public void addPassiveTask(Player player, BukkitRunnable task) {
        // Tasks are appended, never replaced, so a player can hold several tasks until
        // cancelPassiveTasks runs.
        passiveTasks.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(task);
    }

    public void cancelPassiveTasks(Player player) {
        // The list is removed before its tasks are cancelled, so a second call for the same player
        // finds nothing and does nothing.
        List<BukkitRunnable> tasks = passiveTasks.remove(player.getUniqueId());
        if (tasks != null) {
            for (BukkitRunnable t : tasks) t.cancel();
        }
    }

    // ------------------------ Equip Next Card ------------------------

    public boolean equipNextAvailableCard(Player player, Card card, ItemStack sourceItem) {
        UUID uuid = player.getUniqueId();

        // ensureCardId runs before getCardId so the id read on the next line reflects it. A null
        // item stores a null id.
        if (sourceItem != null) {
            cardItemUtil.ensureCardId(sourceItem);
        }
        String cardId = sourceItem == null ? null : cardItemUtil.getCardId(sourceItem);

        // The primary slot is filled first and the secondary slot second. For example, a player
        // with Zeus as primary who equips Hades gets Hades as secondary. When both slots are full
        // it returns false and changes nothing. No check stops the same card from filling both
        // slots.
        if (!primaryCards.containsKey(uuid)) {
            primaryCards.put(uuid, card);
            card.applyPassive(player);
            storage.setPrimaryCard(uuid, card.getName());
            storage.setPrimaryCardId(uuid, cardId);
            player.sendMessage("§aEquipped primary card: §e" + card.getName());
            return true;
        }

        if (!secondaryCards.containsKey(uuid)) {
            secondaryCards.put(uuid, card);
            card.applyPassive(player);
            storage.setSecondaryCard(uuid, card.getName());
            storage.setSecondaryCardId(uuid, cardId);
            player.sendMessage("§aEquipped secondary card: §e" + card.getName());
            return true;
        }

        return false;
    }

    // ------------------------ Restore Cards ------------------------

    public void restorePrimaryCard(Player player) {
        // Rebuilds the primary slot from the stored name and reapplies the passive. A missing name
        // or one that matches no registered card leaves the slot empty. Storage is not written
        // here.
        String name = storage.getPrimaryCard(player.getUniqueId());
        if (name == null) return;

        Card card = cards.get(normalizeCardName(name));
        if (card == null) return;

        primaryCards.put(player.getUniqueId(), card);
        card.applyPassive(player);
    }

    public void restoreSecondaryCard(Player player) {
        String name = storage.getSecondaryCard(player.getUniqueId());
        if (name == null) return;

        Card card = cards.get(normalizeCardName(name));
        if (card == null) return;

        secondaryCards.put(player.getUniqueId(), card);
        card.applyPassive(player);
    }

    // ------------------------ Cooldowns ------------------------

    public boolean onCooldown(Player player, String cardName, int ability) {
        // Missing levels fall back to empty maps and then 0, and only a positive count means the
        // ability is on cooldown, so a player with no entries is never blocked.
        return cooldowns.getOrDefault(player.getUniqueId(), Map.of())
                .getOrDefault(cardName, Map.of())
                .getOrDefault(ability, 0) > 0;
    }

    /**
     * Creates any missing nested maps, then overwrites both the current and full duration. For
     * example, 200 ticks is about ten seconds at 20 ticks per second.
     */
    public void setCooldown(Player player, String cardName, int ability, int ticks) {
        UUID uuid = player.getUniqueId();
        cooldowns.computeIfAbsent(uuid, k -> new HashMap<>());
        maxCooldowns.computeIfAbsent(uuid, k -> new HashMap<>());
        cooldowns.get(uuid).computeIfAbsent(cardName, k -> new HashMap<>());
        maxCooldowns.get(uuid).computeIfAbsent(cardName, k -> new HashMap<>());

        cooldowns.get(uuid).get(cardName).put(ability, ticks);
        maxCooldowns.get(uuid).get(cardName).put(ability, ticks);
    }

    // ------------------------ Action Bar ------------------------

    private void startActionBarUpdater() {
        // runTaskTimer with a delay of 0 and a period of 1 runs on the main server thread every
        // tick, so these maps are read and changed on that thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updatePlayerBars(player);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L); // every tick
    }

    private void updatePlayerBars(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, Map<Integer, Integer>> playerCooldowns = cooldowns.get(uuid);
        // Every online player gets an empty cooldown map on the first tick, even if they never use
        // an ability.
        if (playerCooldowns == null) {
            playerCooldowns = new HashMap<>();
            cooldowns.put(uuid, playerCooldowns);
        }

        // Decrement cooldowns
        for (Map<Integer, Integer> cardCooldowns : playerCooldowns.values()) {
            for (Map.Entry<Integer, Integer> entry : cardCooldowns.entrySet()) {
                if (entry.getValue() > 0) {
                    entry.setValue(entry.getValue() - 1);
                }
            }
        }

        StringBuilder barMessage = new StringBuilder();
        Card primary = getPrimaryCard(player);
        Card secondary = getSecondaryCard(player);

        if (primary != null) {
            appendBars(player, barMessage, primary);
        }

        if (secondary != null) {
            // The gap characters are added only when a primary segment is already in the bar, so a
            // player with only a secondary card gets no leading gap.
            if (!barMessage.isEmpty()) barMessage.append("\uE533\uE533"); // gap
            appendBars(player, barMessage, secondary);
        }

        // The bar is sent every tick, including an empty string when neither slot is filled.
        player.sendActionBar(barMessage.toString());
    }

    private void appendBars(Player player, StringBuilder builder, Card card) {
        UUID uuid = player.getUniqueId();
        String name = card.getName();

        int cd1 = getCooldown(uuid, name, 1);
        int cd2 = getCooldown(uuid, name, 2);

        builder.append(buildCardSlotDisplay(name, cd1, cd2));
    }

    /**
     * Returns 0 when the player, card or ability has no entry.
     */
    private int getCooldown(UUID uuid, String card, int ability) {
        return cooldowns.getOrDefault(uuid, Map.of())
                .getOrDefault(card, Map.of())
                .getOrDefault(ability, 0);
    }

    private String buildCardSlotDisplay(String cardName, int abilityOneTicks, int abilityTwoTicks) {
        String icon = getCardIcon(cardName);
        // Ticks round up to whole seconds: 21 ticks gives 1.05 and then 2, 20 gives 1, and 0 gives
        // 0.
        int secondsOne = Math.max(0, (int) Math.ceil(abilityOneTicks / 20.0));
        int secondsTwo = Math.max(0, (int) Math.ceil(abilityTwoTicks / 20.0));
        String fieldOne = toHudTimerField(secondsOne);
        String fieldTwo = toHudTimerField(secondsTwo);
        StringBuilder display = new StringBuilder();
        display.append(icon);
        // Each segment is the card icon, then a fixed opening character, the first timer, a
        // separator, the second timer and a closing character.
        display.append("\uE530").append(fieldOne).append("\uE531").append(fieldTwo).append("\uE532");
        return display.toString();
    }

    private String toHudTimerField(int value) {
        // A ready ability shows two copies of the same character used below to pad single digits,
        // which keeps the field two characters wide.
        if (value <= 0) {
            return "\uE420\uE420";
        }
        // A value such as 7 becomes the pad character followed by the glyph for '7'.
        if (value < 10) {
            return "\uE420" + toHudDigit((char) ('0' + value));
        }

        String raw = Integer.toString(value);
        // Only the last two digits are kept: 125 seconds (2500 ticks) shows as "25".
        if (raw.length() > 2) {
            raw = raw.substring(raw.length() - 2);
        }
        return toHudDigit(raw.charAt(0)) + toHudDigit(raw.charAt(1));
    }

    private String toHudDigit(char c) {
        return switch (c) {
            case '0' -> "\uE400";
            case '1' -> "\uE401";
            case '2' -> "\uE402";
            case '3' -> "\uE403";
            case '4' -> "\uE404";
            case '5' -> "\uE405";
            case '6' -> "\uE406";
            case '7' -> "\uE407";
            case '8' -> "\uE408";
            case '9' -> "\uE409";
            default -> "";
        };
    }

    /**
     * Matches on the normalized name, so spacing and case do not matter. Any card not listed here
     * gets the default icon.
     */
    private String getCardIcon(String cardName) {
        return switch (normalizeCardName(cardName)) {
            case "zeus" -> "\uE101";
            case "wither" -> "\uE102";
            case "hades" -> "\uE103";
            case "poseidon" -> "\uE104";
            case "hermes" -> "\uE105";
            case "ares" -> "\uE106";
            case "health" -> "\uE107";
            case "warden" -> "\uE108";
            case "gravity" -> "\uE109";
            case "chronos" -> "\uE10A";
            case "time" -> "\uE10B";
            case "gojo" -> "\uE10C";
            case "glitch" -> "\uE10D";
            case "haste" -> "\uE10E";
            default -> "\uE100";
        };
    }

    private String normalizeCardName(String name) {
        // Null becomes "". Other names are lowercased and have spaces and underscores removed, so
        // "Gravity_Card" becomes "gravitycard".
        return name == null ? "" : name.toLowerCase().replace(" ", "").replace("_", "");
    }

    // ------------------------ Use Ability ------------------------

    public void useAbility(Player player, Card card, int ability) {
        // A null card or an ability number other than 1 or 2 is ignored without any message.
        if (card == null) return;
        if (ability < 1 || ability > 2) return;

        if (onCooldown(player, card.getName(), ability)) {
            player.sendMessage("§cAbility " + ability + " is on cooldown");
            return;
        }

        // The same order as AbilityCommand: the ability runs first, then the card's full cooldown
        // is set, whether or not the ability had any effect.
        if (ability == 1) {
            card.abilityOne(player);
            setCooldown(player, card.getName(), 1, card.abilityOneCooldown());
        } else {
            card.abilityTwo(player);
            setCooldown(player, card.getName(), 2, card.abilityTwoCooldown());
        }
    }

    // ------------------------ Card Registry ------------------------

    public void registerCard(Card card) {
        // A card whose normalized name matches an earlier one replaces it in the registry.
        cards.put(normalizeCardName(card.getName()), card);
    }

    public Card getCard(String name) {
        return cards.get(normalizeCardName(name));
    }

    // ------------------------ Unequip ------------------------

    public void unequipPrimaryCard(Player player) {
        // Does nothing if the slot is already empty. Otherwise it removes the passive and clears
        // both the stored name and the stored item id.
        Card card = primaryCards.remove(player.getUniqueId());
        if (card != null) {
            card.removePassive(player);
            storage.removePrimaryCard(player.getUniqueId());
            storage.removePrimaryCardId(player.getUniqueId());
        }
    }

    public void unequipSecondaryCard(Player player) {
        Card card = secondaryCards.remove(player.getUniqueId());
        if (card != null) {
            card.removePassive(player);
            storage.removeSecondaryCard(player.getUniqueId());
            storage.removeSecondaryCardId(player.getUniqueId());
        }
    }

    // ------------------------ Fabric Mode ------------------------

    public void setFabricMode(Player player, boolean enabled) {
        if (enabled) fabricPlayers.add(player.getUniqueId());
        else fabricPlayers.remove(player.getUniqueId());
    }

    public boolean isFabricMode(Player player) {
        return fabricPlayers.contains(player.getUniqueId());
    }

    public void clearFabricMode(Player player) {
        fabricPlayers.remove(player.getUniqueId());
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    // ------------------------ Trust System ------------------------

    public void trustPlayer(Player owner, Player target) {
        // Trust goes one way only: an owner trusting a target adds nothing to the target's own
        // set.
        trustedPlayers.computeIfAbsent(owner.getUniqueId(), k -> new HashSet<>())
                .add(target.getUniqueId());

        owner.sendMessage("§aYou now trust §e" + target.getName());
    }

    public void untrustPlayer(Player owner, Player target) {
        Set<UUID> set = trustedPlayers.get(owner.getUniqueId());
        if (set != null) set.remove(target.getUniqueId());

        // The confirmation is sent even when the target was not trusted beforehand.
        owner.sendMessage("§cRemoved trust from §e" + target.getName());
    }

    public boolean isTrusted(Player owner, Player target) {
        Set<UUID> set = trustedPlayers.get(owner.getUniqueId());
        return set != null && set.contains(target.getUniqueId());
    }


    // ------------------------ Give Card Item ------------------------
    public void giveCardItem(Player player, String cardName) {
        Card card = getCard(cardName);
        if (card == null) {
            player.sendMessage("§cCard does not exist!");
            return;
        }

        // The confirmation repeats cardName as the caller typed it, not the card's registered
        // name.
        cardItemUtil.addOrDrop(player, cardItemUtil.createAdminCardItem(card));
        player.sendMessage("§aYou received the §6" + cardName + " §acard");
    }
}
