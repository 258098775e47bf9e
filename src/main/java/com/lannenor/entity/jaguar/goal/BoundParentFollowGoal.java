/*
 * Makes a baby jaguar follow the parent it is bound to, using navigation paths. The goal starts
 * only when the parent is at least the start distance away and runs until the baby is within the
 * stop distance. Using two separate distances lets the jaguar define a gap that does not toggle
 * the goal every tick. While running, it repaths at the jaguar's interval or when the current path
 * ends.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.Goal;

public final class BoundParentFollowGoal extends Goal {
    private final Jaguar jaguar;
    @Nullable
    private Jaguar parent;
    private int repathTicks;

    public BoundParentFollowGoal(Jaguar jaguar) {
        this.jaguar = jaguar;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!this.jaguar.canStartBoundParentFollowGoal()) {
            this.parent = null;
            return false;
        }

        final Jaguar resolvedParent = this.jaguar.resolveBoundParentForGoal();
        if (resolvedParent == null) {
            this.parent = null;
            return false;
        }

        // If the parent is already closer than the start distance, the goal does not begin.
        if (this.jaguar.distanceToSqr(resolvedParent) < this.jaguar.getBabyParentFollowStartDistanceSqr()) {
            this.parent = null;
            return false;
        }

        this.parent = resolvedParent;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return this.parent != null
            && this.jaguar.canContinueBoundParentFollowGoal(this.parent)
            && this.jaguar.distanceToSqr(this.parent) > this.jaguar.getBabyParentFollowStopDistanceSqr();
    }

    @Override
    public void start() {
        // With the counter at 0, the first tick requests a path right away.
        this.repathTicks = 0;
    }

    @Override
    public void stop() {
        this.jaguar.getNavigation().stop();
        // The parent is resolved again by canUse, so no reference is kept between runs.
        this.parent = null;
        this.repathTicks = 0;
    }

    @Override
    public void tick() {
        if (this.parent == null) {
            return;
        }

        if (--this.repathTicks <= 0 || this.jaguar.getNavigation().isDone()) {
            this.repathTicks = this.jaguar.getBabyParentRepathIntervalTicks();
            this.jaguar.getNavigation().moveTo(this.parent, this.jaguar.getWalkSpeed());
        }
    }
}
