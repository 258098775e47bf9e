// Stand-in for net.minecraft.world.entity.projectile.ThrownTrident: a thrown trident.
package net.minecraft.world.entity.projectile;

/**
 * Adds nothing to the arrow, unlike the game's trident, which can return to its owner by Loyalty.
 */
public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(net.minecraft.world.entity.EntityType<? extends ThrownTrident> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
