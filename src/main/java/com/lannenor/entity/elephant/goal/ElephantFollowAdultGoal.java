/*
 * Makes a calf walk toward the nearest living adult elephant. It starts only when that adult is no
 * more than 24 blocks away by centre distance and more than 2.5 blocks away edge to edge. It keeps
 * going while the edge gap stays above 1.5. The gap between the start and stop distances stops the
 * goal from switching on and off at one boundary. Every tick the calf also copies a dry
 * destination taken from the adult, and navigation is refreshed every 10 ticks.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantLocomotionMode;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public final class ElephantFollowAdultGoal extends Goal {
    private static final double HORIZONTAL_SCAN_RANGE = 16.0D;
    private static final double VERTICAL_SCAN_RANGE = 6.0D;
    /**
     * Square of 24 blocks, compared against centre-to-centre squared distances.
     */
    private static final double MAX_CENTER_DISTANCE_SQR = 576.0D;
    private static final double START_EDGE_DISTANCE = 2.5D;
    /**
     * Smaller than the start distance, so once started the calf closes in to 1.5 blocks before the
     * goal ends.
     */
    private static final double STOP_EDGE_DISTANCE = 1.5D;
    private static final int REPATH_INTERVAL_TICKS = 10;

    private final Elephant calf;
    private final double speedModifier;
    @Nullable
    private Elephant adult;
    private int timeToRecalculatePath;

    public ElephantFollowAdultGoal(Elephant calf, double speedModifier) {
        this.calf = calf;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!this.calf.isBaby() || !this.calf.canUsePassiveMovementGoal()) {
            return false;
        }

        // The scan box is the calf's box grown by 16 horizontally and 6 vertically; only living
        // non-baby elephants are kept.
        List<Elephant> nearbyAdults = this.calf.level().getEntitiesOfClass(
            Elephant.class,
            this.calf.getBoundingBox().inflate(HORIZONTAL_SCAN_RANGE, VERTICAL_SCAN_RANGE,
                HORIZONTAL_SCAN_RANGE),
            adultCandidate -> adultCandidate.isAlive() && !adultCandidate.isBaby());

        Elephant nearestAdult = null;
        double nearestDistanceSqr = Double.MAX_VALUE;
        // Picks the adult with the smallest centre distance. If two are exactly tied, the first in
        // list order wins.
        for (Elephant candidate : nearbyAdults) {
            double distanceSqr = this.calf.distanceToSqr(candidate);
            if (distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearestAdult = candidate;
            }
        }

        if (nearestAdult == null
            || nearestDistanceSqr > MAX_CENTER_DISTANCE_SQR
            || horizontalEdgeDistance(this.calf.getBoundingBox(), nearestAdult.getBoundingBox()) <= START_EDGE_DISTANCE) {
            return false;
        }
        // The adult is chosen in canUse, so start, tick and canContinueToUse all depend on canUse
        // having returned true first.
        this.adult = nearestAdult;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return this.calf.isBaby()
            && this.calf.canUsePassiveMovementGoal()
            && this.adult != null
            && this.adult.isAlive()
            && this.calf.distanceToSqr(this.adult) <= MAX_CENTER_DISTANCE_SQR
            && horizontalEdgeDistance(this.calf.getBoundingBox(), this.adult.getBoundingBox()) > STOP_EDGE_DISTANCE;
    }

    @Override
    public void start() {
        this.timeToRecalculatePath = 0;
        // Copies the destination on the first tick too, before any path is set.
        this.rememberAdultDryDestination();
        this.calf.setBehaviorState(ElephantBehaviorState.FOLLOW_ADULT);
    }

    @Override
    public void stop() {
        this.calf.getNavigation().stop();
        this.adult = null;
        // A calf that is not on land keeps its dry destination.
        if (this.calf.getLocomotionMode() == ElephantLocomotionMode.LAND) {
            this.calf.clearCommittedDryDestination();
        }
        if (this.calf.getBehaviorState() == ElephantBehaviorState.FOLLOW_ADULT) {
            this.calf.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }

    @Override
    public void tick() {
        if (this.adult == null) {
            return;
        }

        this.rememberAdultDryDestination();
        // Close enough: navigation stops, and canContinueToUse ends the goal on its next check.
        if (horizontalEdgeDistance(this.calf.getBoundingBox(), this.adult.getBoundingBox()) <= STOP_EDGE_DISTANCE) {
            this.calf.getNavigation().stop();
            return;
        }

        // Starts at 0, so the first tick moves at once. It then moves again every interval whether
        // or not the last path finished.
        if (--this.timeToRecalculatePath <= 0) {
            this.timeToRecalculatePath = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
            this.calf.getNavigation().moveTo(this.adult, this.speedModifier);
        }
    }

    /**
     * Uses the adult's committed dry destination first. If that is absent, it uses the adult's
     * current block when the adult is on land, then the adult's last dry land position. If all are
     * null, the calf's current destination is left unchanged.
     */
    private void rememberAdultDryDestination() {
        if (this.adult == null) {
            return;
        }

        BlockPos destination = this.adult.getCommittedDryDestination();
        if (destination == null && this.adult.getLocomotionMode() == ElephantLocomotionMode.LAND) {
            destination = this.adult.blockPosition();
        }
        if (destination == null) {
            destination = this.adult.getLastDryLandPosition();
        }
        if (destination != null) {
            this.calf.setCommittedDryDestination(destination);
        }
    }

    /**
     * Returns 0 when the boxes overlap on both axes. For example, an X gap of 3 and a Z gap of 4
     * give 5.
     */
    private static double horizontalEdgeDistance(AABB first, AABB second) {
        double dx = Math.max(0.0D, Math.max(first.minX - second.maxX, second.minX - first.maxX));
        double dz = Math.max(0.0D, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
        return Math.sqrt(dx * dx + dz * dz);
    }
}
