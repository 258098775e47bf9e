// Stand-in for net.minecraft.world.entity.projectile.Projectile: a thrown or shot entity with an owner, launched along a direction.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity {
    protected Projectile(net.minecraft.world.entity.EntityType<? extends Projectile> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    @javax.annotation.Nullable
    private net.minecraft.world.entity.Entity owner;

    public void setOwner(@javax.annotation.Nullable net.minecraft.world.entity.Entity owner) {
        this.owner = owner;
    }

    @javax.annotation.Nullable
    public net.minecraft.world.entity.Entity getOwner() {
        return owner;
    }

    /** Launches it along (x, y, z) at the given speed; the stand-in aims true (no inaccuracy). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new net.minecraft.world.phys.Vec3(x, y, z).normalize().scale(velocity));
    }
}
