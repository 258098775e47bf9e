/*
 * Steers an elephant out of water to a spot where it can stand dry. On start it reuses the
 * committed dry destination if that spot is still safe, or the last dry land position if it is
 * safe and a path to it exists. Otherwise tick runs an incremental search over square rings
 * growing outward from the start block, checking up to 32 columns per tick. The search ends at
 * radius 16 or 128 candidates, then one path request covers all candidates and the goal commits to
 * where that path ends. While a target is held, tick rechecks it, watches progress and steers
 * directly once navigation is done; a failure ends the run and blocks canUse for 100 calls.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantLocomotionMode;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public final class ElephantLeaveWaterGoal extends Goal {
    private static final double EXIT_SPEED_MODIFIER = 1.0D;
    private static final int HORIZONTAL_SEARCH_RANGE = 16;
    private static final int VERTICAL_SEARCH_RANGE = 4;
    private static final int SEARCH_COLUMNS_PER_TICK = 32;
    private static final int MAX_LAND_CANDIDATES = 128;
    private static final double DIRECT_APPROACH_STOP_DISTANCE_SQR = 0.0025D;
    private static final int FAILED_SEARCH_RETRY_COOLDOWN_TICKS = 100;
    private static final int TARGET_REVALIDATE_INTERVAL_TICKS = 20;
    private static final int NO_PROGRESS_TIMEOUT_TICKS = 80;
    private static final int MAX_REPATH_ATTEMPTS = 1;
    private static final double PROGRESS_EPSILON_SQR = 0.01D;
    /**
     * Offsets are tried at the origin's height first, then alternately one up and one down at
     * growing distance, so the candidate closest to the start height in each column wins.
     */
    private static final int[] VERTICAL_OFFSETS = {0, 1, -1, 2, -2, 3, -3, 4, -4};

    private final Elephant elephant;
    /**
     * Safe spots found by the current search; it is capped at MAX_LAND_CANDIDATES and cleared once
     * a target is committed from it or the run fails.
     */
    private final Set<BlockPos> landCandidates = new HashSet<>();
    @Nullable
    private BlockPos searchOrigin;
    @Nullable
    private BlockPos landTarget;
    private int searchRadius;
    /**
     * Position along the current ring; the ring at radius r has 8r columns, so radius 2 has
     * indices 0 to 15.
     */
    private int perimeterIndex;
    /**
     * Once this is true and no landTarget is held, canContinueToUse returns false and the goal
     * ends.
     */
    private boolean searchFinished;
    private boolean failedThisRun;
    /**
     * Counted down only inside canUse, so the cooldown is measured in canUse calls rather than
     * game ticks.
     */
    private int retryCooldownTicks;
    private int targetRevalidateTicks;
    private int noProgressTicks;
    private int repathAttempts;
    /**
     * Closest squared distance to the target reached so far; trackProgress compares against it to
     * detect stalling.
     */
    private double bestDistanceSqr = Double.POSITIVE_INFINITY;

    public ElephantLeaveWaterGoal(Elephant elephant) {
        this.elephant = elephant;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.retryCooldownTicks > 0) {
            this.retryCooldownTicks--;
            return false;
        }
        return this.elephant.canStartWaterExit();
    }

    @Override
    public boolean canContinueToUse() {
        // The goal keeps running during the search, even with no target yet, and stops as soon as
        // a finished search leaves no target.
        return !this.failedThisRun
                && (!this.searchFinished || this.landTarget != null)
                && this.elephant.canContinueWaterExit()
                && !this.hasReachedDryLand();
    }

    @Override
    public void start() {
        this.elephant.setSwimmingWaterExitActive(true);
        // Fixes the search centre at the starting block, so every ring is measured from the same
        // place even as the elephant drifts.
        this.searchOrigin = this.elephant.blockPosition().immutable();
        this.landTarget = null;
        this.searchRadius = 1;
        this.perimeterIndex = 0;
        this.searchFinished = false;
        this.failedThisRun = false;
        this.targetRevalidateTicks = 0;
        this.noProgressTicks = 0;
        this.repathAttempts = 0;
        this.bestDistanceSqr = Double.POSITIVE_INFINITY;
        this.landCandidates.clear();

        BlockPos committedDestination = this.elephant.getCommittedDryDestination();
        // The committed destination is taken even if createPath returns null; commitTarget then
        // sets the target without moving navigation, and tick steers straight at it once
        // navigation is done.
        if (committedDestination != null && this.isSafeLand(committedDestination)) {
            Path path = this.elephant.getNavigation().createPath(committedDestination, 0);
            this.commitTarget(committedDestination, path);
            return;
        }

        BlockPos previousLand = this.elephant.getLastDryLandPosition();
        // Unlike the committed destination, the last dry position is used only with a path;
        // without one landTarget stays null and tick starts the search.
        if (previousLand != null && this.isSafeLand(previousLand)) {
            Path path = this.elephant.getNavigation().createPath(previousLand, 0);
            if (path != null) {
                this.commitTarget(previousLand, path);
            }
        }
    }

    @Override
    public void tick() {
        if (this.landTarget == null) {
            this.continueIncrementalSearch();
            return;
        }

        // The target is rechecked every 20 ticks, counting from the commit, because the blocks
        // around it can change while the elephant swims.
        if (--this.targetRevalidateTicks <= 0) {
            this.targetRevalidateTicks = TARGET_REVALIDATE_INTERVAL_TICKS;
            if (!this.isSafeLand(this.landTarget)) {
                this.failCurrentRun();
                return;
            }
        }

        // A false result means the run has already failed and landTarget is null, so nothing below
        // may use it.
        if (!this.trackProgress()) {
            return;
        }

        this.elephant.getLookControl().setLookAt(
                this.landTarget.getX() + 0.5D,
                this.landTarget.getY() + 0.5D,
                this.landTarget.getZ() + 0.5D,
                this.elephant.getMaxHeadYRot(),
                this.elephant.getMaxHeadXRot()
        );

        // Once navigation is done or has no path, the move control is pointed straight at the
        // block centre. It stops within 0.05 blocks horizontally, which squared is the 0.0025
        // limit.
        if (this.elephant.getNavigation().isDone()) {
            double targetX = this.landTarget.getX() + 0.5D;
            double targetZ = this.landTarget.getZ() + 0.5D;
            double dx = targetX - this.elephant.getX();
            double dz = targetZ - this.elephant.getZ();
            if (dx * dx + dz * dz <= DIRECT_APPROACH_STOP_DISTANCE_SQR) {
                this.stopDirectApproach();
                return;
            }

            this.elephant.getMoveControl().setWantedPosition(targetX, this.landTarget.getY(), targetZ, EXIT_SPEED_MODIFIER);
        }
    }

    @Override
    public void stop() {
        // The committed destination survives only when the goal ends for other reasons, such as
        // still being in water; then a later run can try it again.
        boolean clearCommittedDestination = this.hasReachedDryLand() || !this.elephant.isAlive() || this.elephant.getTarget() != null;
        this.elephant.getNavigation().stop();
        this.stopDirectApproach();
        this.elephant.setWaterExitTarget(null);
        this.elephant.setSwimmingWaterExitActive(false);
        if (clearCommittedDestination) {
            this.elephant.clearCommittedDryDestination();
        }
        this.searchOrigin = null;
        this.landTarget = null;
        this.landCandidates.clear();
        this.searchRadius = 1;
        this.perimeterIndex = 0;
        this.searchFinished = false;
        this.failedThisRun = false;
        this.targetRevalidateTicks = 0;
        this.noProgressTicks = 0;
        this.repathAttempts = 0;
        this.bestDistanceSqr = Double.POSITIVE_INFINITY;
    }

    private void continueIncrementalSearch() {
        if (this.searchFinished || this.searchOrigin == null) {
            return;
        }

        int checkedColumns = 0;
        // Advancing to the next ring also uses up one of the 32 slots, so a tick that finishes a
        // ring checks at most 31 columns.
        while (checkedColumns++ < SEARCH_COLUMNS_PER_TICK
                && this.searchRadius <= HORIZONTAL_SEARCH_RANGE
                && this.landCandidates.size() < MAX_LAND_CANDIDATES) {
            int perimeterLength = this.searchRadius * 8;
            if (this.perimeterIndex >= perimeterLength) {
                this.searchRadius++;
                this.perimeterIndex = 0;
                continue;
            }

            int[] offset = this.getPerimeterOffset(this.searchRadius, this.perimeterIndex++);
            BlockPos candidate = this.findSafeLandInColumn(this.searchOrigin, offset[0], offset[1]);
            if (candidate != null) {
                this.landCandidates.add(candidate);
            }
        }

        // While the radius is within range and the cap is not reached, the search resumes next
        // tick from the saved radius and index.
        if (this.searchRadius <= HORIZONTAL_SEARCH_RANGE && this.landCandidates.size() < MAX_LAND_CANDIDATES) {
            return;
        }

        this.searchFinished = true;
        if (this.landCandidates.isEmpty()) {
            this.failCurrentRun();
            return;
        }

        // A single path request covers all candidates. The result is accepted only if it can reach
        // its end and that end is one of the candidates, not a partial stop short of them.
        Path path = this.elephant.getNavigation().createPath(this.landCandidates, 0);
        if (path == null || !path.canReach() || !this.landCandidates.contains(path.getTarget())) {
            this.failCurrentRun();
            return;
        }

        this.commitTarget(path.getTarget(), path);
        this.landCandidates.clear();
    }

    // Maps an index to an (x, z) offset on the square ring of the given radius, walking top, right, bottom, then left edge.
    private int[] getPerimeterOffset(int radius, int index) {
        // Worked example for radius 1: indices 0 to 2 give (-1,-1), (0,-1), (1,-1); 3 to 4 give
        // (1,0), (1,1); 5 to 6 give (0,1), (-1,1); 7 gives (-1,0). That is 8 positions, 8r in
        // total, because the left edge gets one fewer.
        int topLength = radius * 2 + 1;
        int rightLength = radius * 2;
        int bottomLength = radius * 2;
        if (index < topLength) {
            return new int[]{-radius + index, -radius};
        }
        index -= topLength;
        if (index < rightLength) {
            return new int[]{radius, -radius + 1 + index};
        }
        index -= rightLength;
        if (index < bottomLength) {
            return new int[]{radius - 1 - index, radius};
        }
        index -= bottomLength;
        return new int[]{-radius, radius - 1 - index};
    }

    /**
     * This publishes the target to the elephant and resets the progress counters against the
     * current distance. A null or already finished path leaves navigation untouched, so tick's
     * direct approach takes over.
     */
    private void commitTarget(@Nullable BlockPos target, @Nullable Path path) {
        if (target == null) {
            return;
        }

        this.landTarget = target.immutable();
        this.elephant.setWaterExitTarget(this.landTarget);
        this.targetRevalidateTicks = TARGET_REVALIDATE_INTERVAL_TICKS;
        this.noProgressTicks = 0;
        this.repathAttempts = 0;
        this.bestDistanceSqr = this.distanceToTargetSqr();
        if (path != null && !path.isDone()) {
            this.elephant.getNavigation().moveTo(path, EXIT_SPEED_MODIFIER);
        }
    }

    private boolean trackProgress() {
        double distanceSqr = this.distanceToTargetSqr();
        // Progress counts only if the distance beats the best by more than 0.01 squared, so jitter
        // does not keep resetting the stall counter.
        if (distanceSqr + PROGRESS_EPSILON_SQR < this.bestDistanceSqr) {
            this.bestDistanceSqr = distanceSqr;
            this.noProgressTicks = 0;
            return true;
        }

        if (++this.noProgressTicks < NO_PROGRESS_TIMEOUT_TICKS) {
            return true;
        }

        // With MAX_REPATH_ATTEMPTS at 1, the first 80-tick stall earns one new path and the second
        // stall fails the run. The run also fails at once if the new path is null or already done.
        if (this.repathAttempts++ < MAX_REPATH_ATTEMPTS) {
            Path path = this.elephant.getNavigation().createPath(this.landTarget, 0);
            if (path != null && !path.isDone()) {
                this.elephant.getNavigation().moveTo(path, EXIT_SPEED_MODIFIER);
                this.noProgressTicks = 0;
                // The baseline is reset to the current distance so the new path gets a fresh
                // 80-tick window.
                this.bestDistanceSqr = distanceSqr;
                this.stopDirectApproach();
                return true;
            }
        }

        this.failCurrentRun();
        return false;
    }

    /**
     * Measured to the horizontal centre of the block but to its bottom face vertically, which is
     * where the elephant's feet would stand.
     */
    private double distanceToTargetSqr() {
        if (this.landTarget == null) {
            return Double.POSITIVE_INFINITY;
        }
        return this.elephant.distanceToSqr(
                this.landTarget.getX() + 0.5D,
                this.landTarget.getY(),
                this.landTarget.getZ() + 0.5D
        );
    }

    private void failCurrentRun() {
        // The committed destination is dropped only when it is the target that just failed.
        if (this.landTarget != null && this.landTarget.equals(this.elephant.getCommittedDryDestination())) {
            this.elephant.clearCommittedDryDestination();
        }
        this.elephant.getNavigation().stop();
        this.stopDirectApproach();
        this.elephant.setWaterExitTarget(null);
        this.landTarget = null;
        this.landCandidates.clear();
        this.searchFinished = true;
        this.failedThisRun = true;
        this.retryCooldownTicks = FAILED_SEARCH_RETRY_COOLDOWN_TICKS;
    }

    private void stopDirectApproach() {
        // Wanting its own position at speed zero cancels any direct steering set earlier in tick.
        this.elephant.getMoveControl().setWantedPosition(this.elephant.getX(), this.elephant.getY(), this.elephant.getZ(), 0.0D);
    }

    private boolean hasReachedDryLand() {
        // Dry land means land locomotion, standing on ground, and no fluid in either the feet
        // block or the block below it.
        if (this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND || !this.elephant.onGround()) {
            return false;
        }

        BlockPos feet = this.elephant.blockPosition();
        return this.elephant.level().getFluidState(feet).isEmpty()
                && this.elephant.level().getFluidState(feet.below()).isEmpty();
    }

    @Nullable
    private BlockPos findSafeLandInColumn(BlockPos origin, int dx, int dz) {
        for (int dy : VERTICAL_OFFSETS) {
            if (Math.abs(dy) > VERTICAL_SEARCH_RANGE) {
                continue;
            }

            BlockPos candidate = origin.offset(dx, dy, dz);
            if (this.isSafeLand(candidate)) {
                return candidate.immutable();
            }
        }
        return null;
    }

    private boolean isSafeLand(BlockPos pos) {
        Level level = this.elephant.level();
        BlockPos support = pos.below();
        // A spot is safe only if the block below is loaded, free of fluid and has a sturdy top
        // face. The elephant's full body box must also fit without collision, and every block it
        // touches must be loaded and free of fluid.
        if (!level.isLoaded(pos) || !level.isLoaded(support) || !level.getFluidState(support).isEmpty()) {
            return false;
        }
        if (!level.getBlockState(support).isFaceSturdy(level, support, Direction.UP)) {
            return false;
        }

        AABB bounds = this.getBoundsAt(pos);
        if (!level.noCollision(this.elephant, bounds)) {
            return false;
        }

        int minX = Mth.floor(bounds.minX);
        // The tiny subtraction keeps a box edge lying exactly on a block boundary from pulling in
        // the next block. For example, a 1-wide box at x plus 0.5 spans x to x+1, and maxX floors
        // to x, not x+1.
        int maxX = Mth.floor(bounds.maxX - 1.0E-7D);
        int minY = Mth.floor(bounds.minY);
        int maxY = Mth.floor(bounds.maxY - 1.0E-7D);
        int minZ = Mth.floor(bounds.minZ);
        int maxZ = Mth.floor(bounds.maxZ - 1.0E-7D);

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos checkPos = new BlockPos(x, y, z);
                    if (!level.isLoaded(checkPos) || !level.getFluidState(checkPos).isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private AABB getBoundsAt(BlockPos pos) {
        // The box is centred on the block horizontally, with its bottom at the block's y and the
        // elephant's current width and height.
        double halfWidth = this.elephant.getBbWidth() * 0.5D;
        double centerX = pos.getX() + 0.5D;
        double centerZ = pos.getZ() + 0.5D;
        return new AABB(
                centerX - halfWidth,
                pos.getY(),
                centerZ - halfWidth,
                centerX + halfWidth,
                pos.getY() + this.elephant.getBbHeight(),
                centerZ + halfWidth
        );
    }
}
