// Stand-in for a Paper server (not Paper): the host's part of running the Cards plug-in, and no more.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

// A mob (or, through PlayerImpl, a player): health, potion effects that wear off tick by tick, attributes.
class LivingImpl extends EntityImpl implements LivingEntity {
    protected final String type;
    protected double health = 20;
    protected final Map<PotionEffectType, List<PotionEffect>> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeImpl> attributes = new EnumMap<>(Attribute.class);
    private boolean ai = true;
    private int noDamageTicks;

    LivingImpl(ConsoleServer server, String type, String name, UUID uuid, Location location) {
        super(server, name, uuid, location, 0.6, 1.8);
        this.type = type;
    }

    @Override
    void tick() {
        super.tick();
        noDamageTicks = Math.max(0, noDamageTicks - 1);
        for (List<PotionEffect> list : effects.values()) {
            list.replaceAll(effect -> effect.withDuration(effect.getDuration() - 1));
            list.removeIf(effect -> effect.getDuration() <= 0);
        }
        effects.values().removeIf(List::isEmpty);
    }

    // Health reaching 0 is a death; a mob is then gone.
    void die() {
        remove();
        server.print("[console] " + name + " died");
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and "
                    + getMaxHealth());
        }
        this.health = health;
        if (health <= 0 && !removed) {
            die();
        }
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public void setMaxHealth(double health) {
        // Any value is accepted here, including 0 or a negative one; Paper throws when the new
        // maximum is not greater than 0.
        getAttribute(Attribute.MAX_HEALTH).setBaseValue(health);
        this.health = Math.min(this.health, getMaxHealth());
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        if (removed) {
            return;
        }
        DamageCause cause = source instanceof Projectile ? DamageCause.PROJECTILE
                : source instanceof LightningStrike ? DamageCause.LIGHTNING : DamageCause.ENTITY_ATTACK;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, cause, amount);
        server.getPluginManager().callEvent(event);
        // The damage comes straight off health: noDamageTicks is neither checked nor set, and
        // armour and effects do not lower it, unlike Paper, where a mob that was just hurt ignores
        // a weaker hit for a while.
        if (!event.isCancelled() && !removed) {
            setHealth(Math.max(0, health - event.getDamage()));
        }
    }

    // As in vanilla, a weaker effect of the same type waits underneath the strongest and takes over when it ends.
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        List<PotionEffect> list = effects.computeIfAbsent(effect.getType(), t -> new ArrayList<>());
        // The call always returns true and fires no EntityPotionEffectEvent; Paper fires that
        // event and returns false when the effect changes nothing.
        list.removeIf(e -> e.getAmplifier() == effect.getAmplifier() && e.getDuration() <= effect.getDuration());
        if (list.stream().noneMatch(e -> e.getAmplifier() == effect.getAmplifier())) {
            list.add(effect);
        }
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.getOrDefault(type, List.of()).stream()
                .max(java.util.Comparator.comparingInt(PotionEffect::getAmplifier)).orElse(null);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return effects.keySet().stream().map(this::getPotionEffect).toList();
    }

    @Override
    public Location getEyeLocation() {
        return location.clone().add(0, height * 0.9, 0);
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public int getNoDamageTicks() {
        return noDamageTicks;
    }

    @Override
    public void setNoDamageTicks(int ticks) {
        this.noDamageTicks = ticks;
    }

    @Override
    public int getMaximumNoDamageTicks() {
        // Fixed at 20 here; in Paper 20 is only the default and can be changed per entity.
        return 20;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute is created on first use, with base 0 or 20 for max health; Paper returns
        // null for an attribute the entity does not have.
        return attributes.computeIfAbsent(attribute, a -> new AttributeImpl(a == Attribute.MAX_HEALTH ? 20 : 0));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        Location start = getEyeLocation();
        EntityImpl launched;
        if (WitherSkull.class.isAssignableFrom(projectile)) {
            launched = new WitherSkullImpl(server, start);
        } else if (Fireball.class.isAssignableFrom(projectile)) {
            launched = new FireballImpl(server, "fireball", start);
        } else if (Arrow.class.isAssignableFrom(projectile)) {
            launched = new ArrowImpl(server, start);
        } else {
            // Only wither skulls, fireballs and arrows can be launched here; Paper also launches
            // other projectiles, such as snowballs.
            throw new IllegalArgumentException("Cannot launch " + projectile.getSimpleName());
        }
        launched.setVelocity(start.getDirection().multiply(launched instanceof Arrow ? 3.0 : 1.0));
        ((WorldImpl) getWorld()).addEntity(launched);
        ProjectileLaunchEvent event = new ProjectileLaunchEvent(launched);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            launched.remove();
        }
        return (T) launched;
    }

    String describe() {
        StringBuilder text = new StringBuilder(String.format(java.util.Locale.ROOT,
                "%s (%s) health %.1f/%.1f at %s velocity %s", name, type, health, getMaxHealth(), location, velocity));
        for (PotionEffect effect : getActivePotionEffects()) {
            text.append(" | ").append(effect.getType().getKey().getKey()).append(' ').append(effect.getAmplifier() + 1)
                    .append(effect.getDuration() > 1_000_000 ? " (infinite)" : " (" + effect.getDuration() + " ticks)");
        }
        if (fireTicks > 0) {
            text.append(" | on fire ").append(fireTicks);
        }
        if (freezeTicks > 0) {
            text.append(" | frozen ").append(freezeTicks);
        }
        if (!ai) {
            text.append(" | no AI");
        }
        double knockback = getAttribute(Attribute.KNOCKBACK_RESISTANCE).getValue();
        return knockback != 0 ? text.append(" | knockback resistance ").append(knockback).toString() : text.toString();
    }

    private static final class AttributeImpl implements AttributeInstance {
        private final List<AttributeModifier> modifiers = new ArrayList<>();
        private double base;

        private AttributeImpl(double base) {
            this.base = base;
        }

        @Override
        public void setBaseValue(double value) {
            this.base = value;
        }

        @Override
        public void addModifier(AttributeModifier modifier) {
            if (modifiers.stream().anyMatch(m -> m.getUniqueId().equals(modifier.getUniqueId()))) {
                throw new IllegalArgumentException("Modifier is already applied on this attribute!");
            }
            modifiers.add(modifier);
        }

        @Override
        public void removeModifier(AttributeModifier modifier) {
            modifiers.remove(modifier);
        }

        // Vanilla order: add numbers, then add the scalars of the base, then multiply.
        @Override
        public double getValue() {
            double value = base;
            for (AttributeModifier m : modifiers) {
                if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                    value += m.getAmount();
                }
            }
            double result = value;
            for (AttributeModifier m : modifiers) {
                if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                    result += value * m.getAmount();
                }
            }
            for (AttributeModifier m : modifiers) {
                if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                    result *= 1 + m.getAmount();
                }
            }
            // The result is not clamped here; vanilla keeps each attribute within its range, such
            // as at most 1 for knockback resistance.
            return result;
        }
    }
}
