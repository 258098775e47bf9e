// Stand-in for net.minecraft.world.entity.ai.goal.TemptGoal: follows a nearby player holding a tempting item.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    private static final double RANGE = 10.0;
    protected final PathfinderMob mob;
    private final double speedModifier;
    private double px;
    private double py;
    private double pz;
    private double pRotX;
    private double pRotY;
    @Nullable
    protected Player player;
    private int calmDown;
    private boolean isRunning;
    private final Predicate<ItemStack> items;
    private final boolean canScare;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (calmDown > 0) {
            calmDown--;
            return false;
        }
        player = null;
        double best = RANGE * RANGE;
        for (Player candidate : mob.level().players()) {
            double distance = candidate.distanceToSqr(mob);
            if (distance < best && candidate.isAlive() && !candidate.isSpectator() && shouldFollow(candidate)) {
                best = distance;
                player = candidate;
            }
        }
        return player != null;
    }

    private boolean shouldFollow(LivingEntity entity) {
        return items.test(entity.getMainHandItem()) || items.test(entity.getOffhandItem());
    }

    /** A scary-able mob gives up when the close player moves or turns suddenly. */
    @Override
    public boolean canContinueToUse() {
        if (canScare() && player != null) {
            if (mob.distanceToSqr(player) < 36.0) {
                if (player.distanceToSqr(px, py, pz) > 0.010000000000000002) {
                    return false;
                }
                if (Math.abs(player.getXRot() - pRotX) > 5.0 || Math.abs(player.getYRot() - pRotY) > 5.0) {
                    return false;
                }
            } else {
                px = player.getX();
                py = player.getY();
                pz = player.getZ();
            }
            pRotX = player.getXRot();
            pRotY = player.getYRot();
        }
        return canUse();
    }

    protected boolean canScare() {
        return canScare;
    }

    @Override
    public void start() {
        px = player.getX();
        py = player.getY();
        pz = player.getZ();
        isRunning = true;
    }

    @Override
    public void stop() {
        player = null;
        mob.getNavigation().stop();
        calmDown = reducedTickDelay(100);
        isRunning = false;
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadXRot());
        if (mob.distanceToSqr(player) < 6.25) {
            mob.getNavigation().stop();
        } else {
            mob.getNavigation().moveTo(player, speedModifier);
        }
    }

    public boolean isRunning() {
        return isRunning;
    }
}
