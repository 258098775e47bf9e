/*
 * Steers a rhinoceros with no target and no action state out of water onto a nearby spot it can
 * stand on. canUse, throttled to one search per 20 game ticks, scans columns in growing square
 * rings for dry, sturdy, collision-free spots, sorts them by distance and returns the first the
 * navigator can reach. The chosen spot is published on the entity through setWaterExitTarget and
 * cleared in stop. tick reissues the path on a countdown and searches again after repeated
 * refusals; the goal ends on dry ground or once a target or action state appears.
 */
package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public final class RhinocerosLeaveWaterGoal extends Goal {
    private static final double EXIT_SPEED_MODIFIER = 1.0D;
    private static final int HORIZONTAL_SEARCH_RANGE = 16;
    private static final int VERTICAL_SEARCH_RANGE = 4;
    private static final int SEARCH_INTERVAL_TICKS = 20;
    private static final int REPATH_INTERVAL_TICKS = 10;
    /**
     * Caps how many candidates, nearest first, are tested with createPath in one search.
     */
    private static final int MAX_PATH_CHECKS_PER_SEARCH = 48;
    /**
     * Consecutive moveTo refusals tolerated before the land target is searched for again.
     */
    private static final int MAX_FAILED_REPATHS = 3;

    private final Rhinoceros rhinoceros;

    @Nullable
    private BlockPos landTarget;
    /**
     * Game time before which canUse will not search; starting at 0 lets the first check search at
     * once.
     */
    private long nextSearchTick;
    private int repathTicks;
    private int failedRepaths;

    public RhinocerosLeaveWaterGoal(Rhinoceros rhinoceros) {
        this.rhinoceros = rhinoceros;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!this.shouldLeaveWater()) {
            return false;
        }

        long gameTime = this.rhinoceros.level().getGameTime();
        if (gameTime < this.nextSearchTick) {
            return false;
        }

        // Set before searching, so a search that finds nothing also waits 20 ticks.
        this.nextSearchTick = gameTime + SEARCH_INTERVAL_TICKS;
        this.landTarget = this.findNearestReachableLand();
        return this.landTarget != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.landTarget != null
                && this.canContinueCalmExit()
                && !this.hasReachedDryLand();
    }

    @Override
    public void start() {
        this.repathTicks = 0;
        this.failedRepaths = 0;
        this.rhinoceros.setWaterExitTarget(this.landTarget);
        this.moveToLandTarget();
    }

    @Override
    public void tick() {
        // start leaves repathTicks at 0, so the first tick decrements it to -1 and reissues the
        // path straight away; afterwards it repaths once per countdown.
        if (this.landTarget == null || --this.repathTicks > 0) {
            return;
        }

        this.repathTicks = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
        if (this.moveToLandTarget()) {
            this.failedRepaths = 0;
            return;
        }

        // Example: three refusals in a row, about 10 ticks apart, trigger a fresh search; if that
        // finds nothing, landTarget becomes null and canContinueToUse ends the goal.
        if (++this.failedRepaths < MAX_FAILED_REPATHS) {
            return;
        }

        this.landTarget = this.findNearestReachableLand();
        this.failedRepaths = 0;
        this.rhinoceros.setWaterExitTarget(this.landTarget);
        this.moveToLandTarget();
    }

    @Override
    public void stop() {
        this.rhinoceros.getNavigation().stop();
        this.rhinoceros.setWaterExitTarget(null);
        this.landTarget = null;
        this.repathTicks = 0;
        this.failedRepaths = 0;
    }

    private boolean shouldLeaveWater() {
        return this.rhinoceros.isInWaterOrBubble() && this.canContinueCalmExit();
    }

    private boolean canContinueCalmExit() {
        return this.rhinoceros.getTarget() == null
                && !this.rhinoceros.getBehaviorState().isActionState();
    }

    private boolean hasReachedDryLand() {
        // Dry land means on ground, out of water, with no fluid in the feet block or the block
        // beneath it.
        if (this.rhinoceros.isInWaterOrBubble() || !this.rhinoceros.onGround()) {
            return false;
        }

        BlockPos feet = this.rhinoceros.blockPosition();
        return this.rhinoceros.level().getFluidState(feet).isEmpty()
                && this.rhinoceros.level().getFluidState(feet.below()).isEmpty();
    }

    private boolean moveToLandTarget() {
        if (this.landTarget == null) {
            return false;
        }

        // Aims at the block's centre horizontally; the returned boolean tells whether navigation
        // accepted a path.
        return this.rhinoceros.getNavigation().moveTo(
                this.landTarget.getX() + 0.5D,
                this.landTarget.getY(),
                this.landTarget.getZ() + 0.5D,
                EXIT_SPEED_MODIFIER);
    }

    @Nullable
    private BlockPos findNearestReachableLand() {
        BlockPos origin = this.rhinoceros.blockPosition();
        List<BlockPos> candidates = new ArrayList<>();

        // Visits only the square shell at each radius, e.g. 8 columns at radius 1 and 16 at radius
        // 2, each checked on 9 heights from -4 to +4; the rhinoceros's own column is never tested.
        for (int radius = 1; radius <= HORIZONTAL_SEARCH_RANGE; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    for (int dy = -VERTICAL_SEARCH_RANGE; dy <= VERTICAL_SEARCH_RANGE; dy++) {
                        BlockPos candidate = origin.offset(dx, dy, dz);
                        if (this.isSafeLand(candidate)) {
                            candidates.add(candidate.immutable());
                        }
                    }
                }
            }
        }

        // Sorting by squared distance to the block centre means ring order does not decide which
        // candidates are path-checked first.
        candidates.sort(Comparator.comparingDouble(this::distanceToCandidate));
        int checkedPaths = 0;
        for (BlockPos candidate : candidates) {
            if (++checkedPaths > MAX_PATH_CHECKS_PER_SEARCH) {
                break;
            }

            // Accuracy 0 asks for a path ending on the candidate itself; a path that stops short
            // has canReach false and the next candidate is tried.
            Path path = this.rhinoceros.getNavigation().createPath(candidate, 0);
            if (path != null && path.canReach()) {
                return candidate;
            }
        }

        return null;
    }

    private double distanceToCandidate(BlockPos candidate) {
        return this.rhinoceros.distanceToSqr(candidate.getX() + 0.5D,
                candidate.getY(), candidate.getZ() + 0.5D);
    }

    /**
     * Requires a loaded, dry, sturdy support block below and a space that fits the
     * full bounding box without collisions or any fluid inside it.
     */
    private boolean isSafeLand(BlockPos pos) {
        Level level = this.rhinoceros.level();
        BlockPos support = pos.below();
        if (!level.isLoaded(pos) || !level.isLoaded(support)
                || !level.getFluidState(support).isEmpty()
                || !level.getBlockState(support).isFaceSturdy(level, support, Direction.UP)) {
            return false;
        }

        AABB bounds = this.getBoundsAt(pos);
        if (!level.noCollision(this.rhinoceros, bounds)) {
            return false;
        }

        int minX = Mth.floor(bounds.minX);
        // The tiny offset keeps a box edge lying exactly on a block boundary from pulling in the
        // next block, e.g. maxY 65.0 gives 64, not 65.
        int maxX = Mth.floor(bounds.maxX - 0.0000001D);
        int minY = Mth.floor(bounds.minY);
        int maxY = Mth.floor(bounds.maxY - 0.0000001D);
        int minZ = Mth.floor(bounds.minZ);
        int maxZ = Mth.floor(bounds.maxZ - 0.0000001D);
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

    /**
     * Builds the rhinoceros bounding box standing centered on the given position.
     */
    private AABB getBoundsAt(BlockPos pos) {
        // Example: width 1.4 at block x 10 gives centre 10.5 and an x range of 9.8 to 11.2.
        double halfWidth = this.rhinoceros.getBbWidth() * 0.5D;
        double centerX = pos.getX() + 0.5D;
        double centerZ = pos.getZ() + 0.5D;
        return new AABB(centerX - halfWidth, pos.getY(), centerZ - halfWidth,
                centerX + halfWidth, pos.getY() + this.rhinoceros.getBbHeight(),
                centerZ + halfWidth);
    }
}
