/*
 * Makes a calf run from whatever getCalfFleeThreat() reports, for as long as it is a baby and the
 * threat exists. On start it drops any current path, water-exit target and dry destination, so
 * only the escape path drives movement. Each tick it keeps the FLEE state. It re-plans when the
 * repath timer runs out or navigation has finished, choosing a random spot away from the threat. A
 * spot is accepted only if it is farther from the threat than the calf is now.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class ElephantCalfFleeGoal extends Goal {
    private static final int HORIZONTAL_ESCAPE_RANGE = 16;
    private static final int VERTICAL_ESCAPE_RANGE = 7;
    private static final int REPATH_INTERVAL_TICKS = 20;

    private final Elephant calf;
    private final double speedModifier;
    private int repathTicks;

    public ElephantCalfFleeGoal(Elephant calf, double speedModifier) {
        this.calf = calf;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return this.calf.isBaby() && this.calf.getCalfFleeThreat() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.calf.isBaby() && this.calf.getCalfFleeThreat() != null;
    }

    @Override
    public void start() {
        // Starting at 0 means the first tick decrements to -1 and plans a path at once.
        this.repathTicks = 0;
        this.calf.getNavigation().stop();
        this.calf.setWaterExitTarget(null);
        this.calf.setSwimmingWaterExitActive(false);
        this.calf.clearCommittedDryDestination();
        this.calf.setBehaviorState(ElephantBehaviorState.FLEE);
    }

    @Override
    public void tick() {
        LivingEntity threat = this.calf.getCalfFleeThreat();
        if (threat == null) {
            return;
        }

        this.calf.setBehaviorState(ElephantBehaviorState.FLEE);
        // Waits out the timer only while a path is still being followed; an idle navigator
        // re-plans early.
        if (--this.repathTicks > 0 && !this.calf.getNavigation().isDone()) {
            return;
        }

        this.repathTicks = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
        Path escapePath = this.findEscapePath(threat);
        // With no acceptable path the previous navigation is left running, and the next attempt
        // comes after the interval.
        if (escapePath != null) {
            this.calf.getNavigation().moveTo(escapePath, this.speedModifier);
        }
    }

    @Override
    public void stop() {
        this.repathTicks = 0;
        this.calf.getNavigation().stop();
        if (this.calf.getBehaviorState() == ElephantBehaviorState.FLEE) {
            this.calf.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }

    @Nullable
    private Path findEscapePath(LivingEntity threat) {
        Vec3 escapePosition = DefaultRandomPos.getPosAway(this.calf, HORIZONTAL_ESCAPE_RANGE, VERTICAL_ESCAPE_RANGE, threat.position());
        // A spot that does not increase the gap is rejected: with the calf 5 blocks from the
        // threat (25 squared) and a candidate 4 blocks away (16), 16 <= 25, so it returns null.
        if (escapePosition == null || threat.distanceToSqr(escapePosition) <= threat.distanceToSqr(this.calf)) {
            return null;
        }
        // Accuracy 0 asks for a path that ends on the escape block itself.
        return this.calf.getNavigation().createPath(BlockPos.containing(escapePosition), 0);
    }
}
