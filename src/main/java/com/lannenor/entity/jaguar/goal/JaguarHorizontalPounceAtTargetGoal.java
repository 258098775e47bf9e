/*
 * Prepares and launches a horizontal pounce at the jaguar's current target. start fixes the launch
 * velocity once and begins the prepare animation; each tick then holds the jaguar still and counts
 * prepareTicks down. At zero it launches with the fixed velocity, or aborts if that velocity is
 * near zero. Start and continue conditions are decided by the jaguar's pounce context, which
 * receives the remaining prepare ticks.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class JaguarHorizontalPounceAtTargetGoal extends Goal {
    private final Jaguar jaguar;
    @Nullable
    private LivingEntity target;
    /**
     * Computed only in start, so the target moving during the windup does not change the leap.
     */
    private Vec3 committedVelocity = Vec3.ZERO;
    private int prepareTicks;

    public JaguarHorizontalPounceAtTargetGoal(Jaguar jaguar) {
        this.jaguar = jaguar;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        final LivingEntity currentTarget = this.jaguar.getTarget();
        if (!this.pounce().canStartHorizontal(currentTarget)) {
            return false;
        }

        this.target = currentTarget;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // The remaining prepare count is passed so the context can decide whether the goal keeps
        // running during and after the windup.
        return this.pounce().canContinueHorizontal(this.target, this.prepareTicks);
    }

    @Override
    public void start() {
        this.prepareTicks = this.pounce().horizontalPrepareTicks();
        this.committedVelocity = this.target == null ? Vec3.ZERO : this.pounce().createHorizontalVelocity(this.target);
        this.jaguar.debugJaguar(
            "goal.horizontalPounce.start",
            () -> "prepareTicks=" + this.prepareTicks
                + " target=" + (this.target == null ? "none" : this.target.getId())
                + " committedVelocity=" + this.committedVelocity
        );
        this.pounce().startPrepareAnimation(this.prepareTicks);
    }

    @Override
    public void stop() {
        this.jaguar.debugJaguar("goal.horizontalPounce.stop", () -> "prepareTicks=" + this.prepareTicks);
        this.pounce().stopPrepareAnimation();
        this.target = null;
        this.committedVelocity = Vec3.ZERO;
    }

    @Override
    public void tick() {
        if (this.target == null) {
            return;
        }

        // Navigation is stopped every tick so the jaguar stays put while winding up.
        this.jaguar.getNavigation().stop();
        this.jaguar.debugJaguar("goal.horizontalPounce.prepareTick", () -> "prepareTicks=" + this.prepareTicks + " stationaryTarget=" + this.target.getId());

        // Example: with prepareTicks 10, ticks 1 to 9 only wait and the 10th tick reaches the
        // launch check.
        if (--this.prepareTicks > 0) {
            return;
        }

        if (this.committedVelocity.lengthSqr() < 0.0001D) {
            this.jaguar.debugJaguar("goal.horizontalPounce.zeroVelocity");
            this.abortFailedPounce();
            return;
        }

        this.pounce().launchHorizontal(this.target, this.committedVelocity);
    }

    private void abortFailedPounce() {
        this.pounce().abortHorizontal(this.target);
        // Clearing the target makes later ticks return early until the goal is stopped.
        this.prepareTicks = 0;
        this.target = null;
    }

    private Jaguar.PounceGoalContext pounce() {
        return this.jaguar.pounceGoals();
    }
}
