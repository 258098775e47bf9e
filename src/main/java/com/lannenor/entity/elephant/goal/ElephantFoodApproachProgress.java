/*
 * Decides from per-tick samples whether an approach to a food block is getting anywhere. Each tick
 * call passes the current target, the distance to it and a path node index. A new or changed
 * target restarts tracking and returns NONE. Progress means the best distance has dropped at least
 * 0.15 below the checkpoint, or the node index has moved past the furthest one seen; either resets
 * the stall count. After 30 stalled ticks in a row it reports RETRY.
 */
package com.lannenor.entity.elephant.goal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

final class ElephantFoodApproachProgress {
    private static final int CHECK_INTERVAL_TICKS = 30;
    private static final double MIN_DISTANCE_REDUCTION = 0.15D;

    @Nullable
    private BlockPos target;
    private double distanceCheckpoint;
    private double bestDistance;
    private int furthestPathNodeIndex;
    private int ticksWithoutProgress;

    /**
     * After reset the target is null, so the next tick call restarts tracking.
     */
    public void reset() {
        this.target = null;
        this.distanceCheckpoint = 0.0D;
        this.bestDistance = 0.0D;
        this.furthestPathNodeIndex = -1;
        this.ticksWithoutProgress = 0;
    }

    public Result tick(BlockPos currentTarget, double distance, int pathNodeIndex) {
        if (this.target == null || !this.target.equals(currentTarget)) {
            this.begin(currentTarget, distance, pathNodeIndex);
            return Result.NONE;
        }

        // The best distance only falls, so moving away neither counts as progress nor resets the
        // checkpoint.
        this.bestDistance = Math.min(this.bestDistance, distance);
        // For example, with checkpoint 5.0 and best 4.84 the drop is 0.16, so this is progress and
        // the checkpoint moves to 4.84.
        boolean distanceProgress = this.distanceCheckpoint - this.bestDistance >= MIN_DISTANCE_REDUCTION;
        // A negative index means no path node is available and never counts as progress.
        boolean pathProgress = pathNodeIndex >= 0 && pathNodeIndex > this.furthestPathNodeIndex;
        if (distanceProgress || pathProgress) {
            if (distanceProgress) {
                this.distanceCheckpoint = this.bestDistance;
            }
            this.furthestPathNodeIndex = Math.max(this.furthestPathNodeIndex, pathNodeIndex);
            this.ticksWithoutProgress = 0;
            return Result.PROGRESSED;
        }

        this.ticksWithoutProgress++;
        // The counter keeps growing past 30, so RETRY is returned on every later stalled tick
        // until progress or a new target.
        return this.ticksWithoutProgress >= CHECK_INTERVAL_TICKS ? Result.RETRY : Result.NONE;
    }

    Snapshot snapshot() {
        return new Snapshot(
            this.distanceCheckpoint,
            this.bestDistance,
            this.furthestPathNodeIndex,
            this.ticksWithoutProgress);
    }

    private void begin(BlockPos currentTarget, double distance, int pathNodeIndex) {
        // An immutable copy is stored so later changes to a mutable caller position cannot alter
        // the tracked target.
        this.target = currentTarget.immutable();
        this.distanceCheckpoint = distance;
        this.bestDistance = distance;
        this.furthestPathNodeIndex = pathNodeIndex;
        this.ticksWithoutProgress = 0;
    }

    enum Result {
        NONE,
        PROGRESSED,
        RETRY
    }

    record Snapshot(
        double distanceCheckpoint,
        double bestDistance,
        int furthestPathNodeIndex,
        int ticksWithoutProgress) {}
}
