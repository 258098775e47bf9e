// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow: skeleton, members added as the mod calls them.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(net.minecraft.world.entity.EntityType<? extends AbstractArrow> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
