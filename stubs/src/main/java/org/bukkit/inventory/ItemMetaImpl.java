// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

// The meta an ItemStack holds; getItemMeta hands out a copy, setItemMeta stores one.
final class ItemMetaImpl implements ItemMeta {
    private Component displayName;
    private Integer customModelData;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final DataContainer data = new DataContainer();

    boolean isEmpty() {
        return displayName == null && customModelData == null && enchants.isEmpty() && data.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    /**
     * Without custom model data this gives 0, unlike Bukkit, which throws IllegalStateException
     * unless hasCustomModelData is true.
     */
    @Override
    public int getCustomModelData() {
        return customModelData == null ? 0 : customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    /**
     * Hands out a mutable copy, where Bukkit returns an immutable map.
     */
    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        return enchants.getOrDefault(ench, 0);
    }

    /**
     * ignoreLevelRestriction is ignored, so any level is stored; Bukkit refuses a level outside
     * the enchantment's range unless that flag is true.
     */
    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(ench, level), level);
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMetaImpl clone() {
        ItemMetaImpl copy = new ItemMetaImpl();
        copy.displayName = displayName;
        copy.customModelData = customModelData;
        copy.enchants.putAll(enchants);
        copy.data.values.putAll(data.values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMetaImpl m && Objects.equals(displayName, m.displayName) && Objects.equals(customModelData, m.customModelData) && enchants.equals(m.enchants)
                && data.values.equals(m.data.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, customModelData, enchants, data.values);
    }

    private static final class DataContainer implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // The adapter context given to toPrimitive here, and to fromPrimitive in get, is null,
            // whereas Bukkit passes a real one, so types that need it receive null.
            values.put(key, type.toPrimitive(value, null));
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getPrimitiveType().isInstance(values.get(key));
        }

        @Override
        public boolean has(NamespacedKey key) {
            return values.containsKey(key);
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            if (value == null) {
                return null;
            }
            if (!type.getPrimitiveType().isInstance(value)) {
                throw new IllegalArgumentException("The value stored under " + key + " is not of the given type");
            }
            return type.fromPrimitive(type.getPrimitiveType().cast(value), null);
        }

        @Override
        public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
            C value = get(key, type);
            return value == null ? defaultValue : value;
        }

        @Override
        public Set<NamespacedKey> getKeys() {
            return Set.copyOf(values.keySet());
        }

        @Override
        public void remove(NamespacedKey key) {
            values.remove(key);
        }

        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }
    }
}
