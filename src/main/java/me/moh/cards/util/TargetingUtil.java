/*
 * Decides whether an entity may be hit by a caster's ability. It rejects non-living or dead
 * entities, the caster, and players for whom the manager's isTrusted check with the caster is
 * true.
 */
package me.moh.cards.util;

import me.moh.cards.ability.AbilityManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class TargetingUtil {

    private TargetingUtil() {
    }

    // A valid target is a living entity other than the caster and not a trusted player.
    public static boolean isValidTarget(Player caster, Entity entity, AbilityManager manager) {
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        if (living.isDead()) {
            return false;
        }
        if (living.getUniqueId().equals(caster.getUniqueId())) {
            return false;
        }
        if (living instanceof Player target) {
            // A null manager skips this check, so any other live player passes.
            if (manager != null && manager.isTrusted(caster, target)) {
                return false;
            }
        }
        return true;
    }
}
