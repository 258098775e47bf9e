/*
 * Moves a hippo that is in water, either to another random water spot or out of the water onto
 * solid ground. canUse picks the mode and the target once: surfacing for air always tries an exit
 * first, otherwise a 25% roll allows an exit when the hippo permits it, and a failed exit search
 * falls back to a water target. tick passes the target to the hippo through setWaterMoveTarget
 * every tick, and only exits are pathed through navigation, with periodic repathing. stop starts
 * an exit cooldown or a water rest depending on how the run ended, then clears the shared target.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;
import com.lannenor.entity.hippo.HippoBehaviorState;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class HippoWaterMovementGoal extends Goal {
    private static final double WATER_EXIT_SPEED = 0.9D;
    private static final int WATER_SEARCH_RADIUS = 8;
    private static final int WATER_VERTICAL_SEARCH = 3;
    private static final int EXIT_SEARCH_RADIUS = 9;
    private static final int EXIT_VERTICAL_SEARCH = 2;
    private static final int REPATH_TICKS = 20;
    private static final int MAX_FAILED_REPATHS = 3;
    /**
     * Squared distances: 2.0 is about 1.41 blocks and 3.0 is about 1.73 blocks.
     */
    private static final double STOP_DISTANCE_SQR = 2.0D;
    private static final double WATER_REST_STOP_DISTANCE_SQR = 3.0D;
    /**
     * Plain vertical gap in blocks, not squared.
     */
    private static final double BOTTOM_STEP_TARGET_Y_REACHED_DISTANCE = 0.15D;
    private static final double EXIT_CHANCE = 0.25D;

    private final Hippo hippo;
    /**
     * Set in canUse and replaced in tick after repeated exit-path failures. stop nulls it, and a
     * null target makes canContinueToUse end the goal.
     */
    @Nullable
    private Vec3 target;
    private boolean exitingWater;
    /**
     * Countdown between exit repaths. Starting at 0 makes the first exit tick compute a path at
     * once.
     */
    private int repathTicks;
    private int failedPathAttempts;

    public HippoWaterMovementGoal(Hippo hippo) {
        this.hippo = hippo;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!canOwnWaterMovement()) {
            return false;
        }
        // Surfacing for air bypasses both the hippo's own start permission and the busy-navigation
        // check below, so a path already in progress cannot block a hippo that needs air.
        if (!hippo.isSurfacingForAir() && !hippo.canStartWaterMovement()) {
            return false;
        }
        if (!hippo.isSurfacingForAir() && !hippo.getNavigation().isDone()) {
            return false;
        }

        // Example: the hippo is not surfacing, diving or doing bottom behavior, and an exit is
        // allowed. A roll of 0.2 (below 0.25) chooses an exit, while 0.3 keeps the hippo in water.
        exitingWater = hippo.isSurfacingForAir()
                || (!hippo.isDivingForWaterBehavior()
                && !hippo.isBottomBehaviorActive()
                && hippo.canStartWaterExit()
                && hippo.getRandom().nextDouble() < EXIT_CHANCE);
        target = exitingWater ? findExitTarget() : findWaterTarget();
        // When no exit spot is found, the goal falls back to an ordinary water target rather than
        // failing.
        if (target == null && exitingWater) {
            exitingWater = false;
            target = findWaterTarget();
        }
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Having an attack target ends the goal unless the hippo is surfacing for air. Biting or
        // stomping always ends it.
        if (target == null || (hippo.getTarget() != null && !hippo.isSurfacingForAir()) || hippo.isBiting() || hippo.isStomping()) {
            return false;
        }
        // An exit run has to keep going after the hippo leaves the water, so the in-water state
        // check applies only to water targets.
        if (!exitingWater && !canOwnWaterMovement()) {
            return false;
        }
        if (exitingWater && !hippo.isInWaterOrBubble() && hippo.distanceToSqr(target) <= STOP_DISTANCE_SQR) {
            return false;
        }
        // A bottom target more than 0.15 blocks above the hippo keeps the goal running even inside
        // the stop distance. For example, a target at y 64.0 and a hippo at y 63.8 differ by 0.2,
        // so the goal continues until the hippo has stepped up.
        if (!exitingWater && isBottomStepTargetAbove()) {
            return true;
        }
        return hippo.distanceToSqr(target) > STOP_DISTANCE_SQR;
    }

    @Override
    public void start() {
        repathTicks = 0;
        failedPathAttempts = 0;
    }

    @Override
    public void tick() {
        if (target == null) {
            return;
        }

        // For water targets this call is all that tick does.
        hippo.setWaterMoveTarget(target, exitingWater);

        if (exitingWater) {
            // Repaths when the 20-tick countdown runs out or navigation has finished. The
            // post-decrement means a count of 0 triggers the repath, and the count is then reset
            // to 20.
            if (repathTicks-- <= 0 || hippo.getNavigation().isDone()) {
                repathTicks = REPATH_TICKS;
                if (!moveToExitTarget()) {
                    failedPathAttempts++;
                    // After three failed moveTo calls in a row, a new exit target is searched from
                    // the current position. If that search returns null, target stays null and
                    // canContinueToUse ends the goal.
                    if (failedPathAttempts >= MAX_FAILED_REPATHS) {
                        target = findExitTarget();
                        failedPathAttempts = 0;
                        if (target == null) {
                            return;
                        }
                        hippo.setWaterMoveTarget(target, true);
                        moveToExitTarget();
                    }
                } else {
                    failedPathAttempts = 0;
                }
            }
            return;
        }
    }

    @Override
    public void stop() {
        // Captured before the fields are reset below, because it decides how movement is halted.
        boolean wasExitingWater = exitingWater;
        if (exitingWater && shouldStartExitCooldown()) {
            hippo.startWaterExitCooldown();
        }
        // A water run that ended within about 1.73 blocks of its target counts as arrived and
        // starts a rest.
        if (!exitingWater && target != null && hippo.distanceToSqr(target) <= WATER_REST_STOP_DISTANCE_SQR) {
            hippo.startWaterMovementRest();
        }
        target = null;
        exitingWater = false;
        repathTicks = 0;
        failedPathAttempts = 0;
        hippo.clearWaterMoveTarget();
        // An exit halts by setting the move control's wanted position to the current spot at speed
        // 0. A water run stops navigation instead.
        if (wasExitingWater) {
            hippo.getMoveControl().setWantedPosition(hippo.getX(), hippo.getY(), hippo.getZ(), 0.0D);
        } else {
            hippo.getNavigation().stop();
        }
    }

    /**
     * True only in water and in one of the four surface or bottom states. canUse requires this for
     * both modes, but canContinueToUse requires it only for water targets.
     */
    private boolean canOwnWaterMovement() {
        HippoBehaviorState state = hippo.getBehaviorState();
        return hippo.isInWaterOrBubble()
                && (state == HippoBehaviorState.SURFACE_SWIM
                || state == HippoBehaviorState.SURFACE_FOR_AIR
                || state == HippoBehaviorState.BOTTOM_IDLE
                || state == HippoBehaviorState.BOTTOM_WALK);
    }

    @Nullable
    private Vec3 findWaterTarget() {
        BlockPos origin = hippo.blockPosition();
        Level level = hippo.level();
        for (int i = 0; i < 18; i++) {
            int x = hippo.getRandom().nextInt(WATER_SEARCH_RADIUS * 2 + 1) - WATER_SEARCH_RADIUS;
            int y = hippo.getRandom().nextInt(WATER_VERTICAL_SEARCH * 2 + 1) - WATER_VERTICAL_SEARCH;
            int z = hippo.getRandom().nextInt(WATER_SEARCH_RADIUS * 2 + 1) - WATER_SEARCH_RADIUS;
            BlockPos pos = origin.offset(x, y, z);
            if (level.isLoaded(pos) && level.getFluidState(pos).is(FluidTags.WATER)) {
                if (!hippo.isBottomBehaviorActive()) {
                    return Vec3.atCenterOf(pos);
                }
                BlockPos supportPos = findBottomSupport(pos);
                if (supportPos != null) {
                    return Vec3.atBottomCenterOf(supportPos.above());
                }
            }
        }
        return null;
    }

    @Nullable
    private Vec3 findExitTarget() {
        BlockPos origin = hippo.blockPosition();
        Level level = hippo.level();
        for (int radius = 2; radius <= EXIT_SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only border cells are checked here. Cells within radius 1 of the hippo are
                    // never checked at all.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    for (int dy = -EXIT_VERTICAL_SEARCH; dy <= EXIT_VERTICAL_SEARCH; dy++) {
                        BlockPos pos = origin.offset(dx, dy, dz);
                        if (isValidExitPosition(level, pos)) {
                            return Vec3.atBottomCenterOf(pos);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private BlockPos findBottomSupport(BlockPos waterPos) {
        Level level = hippo.level();
        // Descend through the water column to the block beneath it.
        BlockPos cursor = waterPos;
        while (level.isLoaded(cursor.below()) && level.getFluidState(cursor.below()).is(FluidTags.WATER)) {
            cursor = cursor.below();
        }

        BlockPos supportPos = cursor.below();
        if (level.isLoaded(supportPos) && level.getBlockState(supportPos).isFaceSturdy(level, supportPos, Direction.UP)) {
            return supportPos;
        }

        return null;
    }

    /**
     * Ordered cheapest first, so the path search runs only for spots that already have a sturdy
     * floor and room for the hippo.
     */
    private boolean isValidExitPosition(Level level, BlockPos pos) {
        BlockPos supportPos = pos.below();
        return level.isLoaded(pos)
                && level.isLoaded(supportPos)
                && level.getBlockState(supportPos).isFaceSturdy(level, supportPos, Direction.UP)
                && canFitHippoAt(level, pos)
                && hasPathTo(pos);
    }

    /**
     * Needs both no collision for the hippo's box and no fluid in any block the box overlaps, so a
     * spot partly in water, or in an unloaded block, is rejected.
     */
    private boolean canFitHippoAt(Level level, BlockPos pos) {
        AABB bounds = getHippoBoundsAt(pos);
        if (!level.noCollision(hippo, bounds)) {
            return false;
        }

        int minX = Mth.floor(bounds.minX);
        // The 1.0E-7 nudge stops a box edge that lies exactly on a block boundary from counting
        // the next block. For example, a maxX of 11.0 gives 10, not 11.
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

    /**
     * Builds a box of the hippo's width and height standing on the bottom center of pos.
     */
    private AABB getHippoBoundsAt(BlockPos pos) {
        double halfWidth = hippo.getBbWidth() * 0.5D;
        double centerX = pos.getX() + 0.5D;
        double centerZ = pos.getZ() + 0.5D;
        return new AABB(
                centerX - halfWidth,
                pos.getY(),
                centerZ - halfWidth,
                centerX + halfWidth,
                pos.getY() + hippo.getBbHeight(),
                centerZ + halfWidth
        );
    }

    /**
     * The cooldown starts only if the exit got somewhere: the hippo is out of water or within the
     * stop distance of its target.
     */
    private boolean shouldStartExitCooldown() {
        if (target == null) {
            return false;
        }
        return !hippo.isInWaterOrBubble() || hippo.distanceToSqr(target) <= STOP_DISTANCE_SQR;
    }

    private boolean isBottomStepTargetAbove() {
        return target != null
                && (hippo.isBottomBehaviorActive() || hippo.isBottomStepActive())
                && target.y - hippo.getY() > BOTTOM_STEP_TARGET_Y_REACHED_DISTANCE;
    }

    private boolean moveToExitTarget() {
        if (target == null) {
            return false;
        }
        // Returns whether navigation accepted a path. A false result counts as a failed attempt in
        // tick.
        return hippo.getNavigation().moveTo(target.x, target.y, target.z, WATER_EXIT_SPEED);
    }

    private boolean hasPathTo(BlockPos pos) {
        // Accuracy 0 requires a path that reaches the exact block, so a partial path counts as
        // unreachable.
        Path path = hippo.getNavigation().createPath(pos, 0);
        return path != null && path.canReach();
    }
}
