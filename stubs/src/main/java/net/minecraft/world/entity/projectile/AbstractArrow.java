// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow: an arrow in flight that hits the first living entity on its way.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(net.minecraft.world.entity.EntityType<? extends AbstractArrow> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    private double baseDamage = 2.0;

    /** Flies on with drag and gravity; the first living entity on its way takes speed x base damage and the arrow is gone; a block stops it. */
    @Override
    public void tick() {
        super.tick();
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        net.minecraft.world.phys.AABB sweep = getBoundingBox().expandTowards(motion);
        for (net.minecraft.world.entity.Entity hit : level().getEntities(this, sweep,
                e -> e instanceof net.minecraft.world.entity.LivingEntity && e != getOwner() && e.isAlive())) {
            hit.hurt(damageSources().arrow(this, getOwner()), (float) Math.ceil(motion.length() * baseDamage));
            discard();
            return;
        }
        net.minecraft.world.phys.Vec3 to = position().add(motion);
        if (level().clip(new net.minecraft.world.level.ClipContext(position(), to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            discard();
            return;
        }
        setPos(to);
        setDeltaMovement(motion.scale(0.99).add(0.0, -0.05, 0.0));
    }
}
