/*
 * Builds one shaped 3x3 recipe for each enabled entry under the config's "cards" section. Each
 * recipe has the card item as its result and is keyed by the lowercased card name in the plugin's
 * namespace. unregisterRecipes removes recipes under those same keys for every listed card,
 * enabled or not.
 */
package me.moh.cards.recipe;

import me.moh.cards.ability.AbilityManager;
import me.moh.cards.card.Card;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class RecipeManager {

    private final JavaPlugin plugin;
    private final AbilityManager manager;

    public RecipeManager(JavaPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void unregisterRecipes() {
        ConfigurationSection cards = plugin.getConfig().getConfigurationSection("cards");
        if (cards == null) return;

        for (String name : cards.getKeys(false)) {
            NamespacedKey key = new NamespacedKey(plugin, name.toLowerCase());
            if (Bukkit.getRecipe(key) != null) {
                Bukkit.removeRecipe(key);
            }
        }
    }

    public void registerRecipes() {

        ConfigurationSection cards = plugin.getConfig().getConfigurationSection("cards");
        if (cards == null) return;

        for (String name : cards.getKeys(false)) {

            // A missing enabled key reads as false, so a card must be enabled explicitly.
            if (!plugin.getConfig().getBoolean("cards." + name + ".enabled")) continue;

            Card card = manager.getCard(name);
            if (card == null) continue;

            ItemStack item = manager.getCardItemUtil().createCardItem(card);

            NamespacedKey key = new NamespacedKey(plugin, name.toLowerCase());
            ShapedRecipe recipe = new ShapedRecipe(key, item);

            recipe.shape("ABC", "DEF", "GHI");

            String[] items = plugin.getConfig()
                    .getStringList("cards." + name + ".recipe")
                    .toArray(new String[0]);

            // Any other list size skips the card, and the recipe built so far is dropped.
            if (items.length != 9) continue;

            char[] chars = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'};

            for (int i = 0; i < 9; i++) {
                Material mat = Material.matchMaterial(items[i]);

                // A name that matches no material leaves that letter without an ingredient.
                if (mat != null) {
                    recipe.setIngredient(chars[i], mat);
                }
            }

            Bukkit.addRecipe(recipe);
        }
    }
}
