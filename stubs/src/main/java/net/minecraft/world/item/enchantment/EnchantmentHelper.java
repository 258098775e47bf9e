// Stand-in for net.minecraft.world.item.enchantment.EnchantmentHelper: enchantment lookups and effects.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class EnchantmentHelper {
    /// Post-attack effects come from enchantment effect components, which the stand-in does not model: nothing happens.
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }
}
