/*
 * Sets the vertical part of an elephant's movement on each call while it is in water, and keeps
 * its x and z movement as read. In wading mode it first looks for a tall shore rise toward the
 * exit target and climbs it directly. Otherwise it picks or keeps a bottom step target height,
 * steers toward that target or the wading floor, then ages the target so it expires. In any other
 * mode it drops the step and eases the body toward a depth below the water surface, raised near a
 * shore exit. Step state lives in the instance fields and persists between calls until
 * clearBottomStepIntent resets it.
 */
package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ElephantWaterLogic {
    /**
     * Fraction of the bounding-box height kept under water when swimming; see getBaseYForSurface
     * for how the base height is derived from it.
     */
    private static final double ADULT_SURFACE_SUBMERGED_RATIO = 0.75D;
    private static final double BABY_SURFACE_SUBMERGED_RATIO = 0.45D;
    private static final double SWIM_DEPTH_CORRECTION = 0.12D;
    private static final double SWIM_VERTICAL_DAMPING = 0.55D;
    private static final double MAX_VERTICAL_SWIM_SPEED = 0.08D;
    private static final double MAX_SHORE_EXIT_VERTICAL_SPEED = 0.12D;
    private static final double SHORE_COLLISION_VERTICAL_SPEED = 0.10D;
    private static final double SURFACE_VERTICAL_DEADZONE = 0.05D;
    private static final double DEADZONE_VERTICAL_DAMPING = 0.25D;
    private static final double BOTTOM_CONTACT_TOLERANCE = 0.10D;
    private static final double BOTTOM_VERTICAL_DAMPING = 0.20D;
    private static final double WADING_FLOOR_DEADZONE = 0.02D;
    private static final double BOTTOM_STEP_MIN_HEIGHT = 0.01D;
    private static final double BOTTOM_STEP_MAX_HEIGHT = 1.25D;
    private static final double BOTTOM_STEP_COMPLETE_DISTANCE = 0.02D;
    private static final double BOTTOM_STEP_REACHED_EPSILON = 0.0001D;
    private static final double BOTTOM_STEP_TARGET_MATCH_EPSILON = 0.05D;
    private static final double BOTTOM_STEP_TRIGGER_PADDING = 0.75D;
    private static final double BOTTOM_STEP_UPWARD_SPEED = 0.10D;
    private static final double BOTTOM_STEP_DOWNWARD_SPEED = -0.10D;
    private static final int BOTTOM_STEP_GRACE_TICKS = 12;
    private static final int BOTTOM_STEP_MAX_TICKS = 40;
    private static final int BOTTOM_STEP_NO_PROGRESS_TICKS = 15;
    private static final double BOTTOM_STEP_PROGRESS_EPSILON = 0.005D;
    private static final double SHORE_EXIT_RAISE_DISTANCE_SQR = 5.0D;
    private static final double SHORE_EXIT_TARGET_Y_OFFSET = 0.05D;
    private static final double MAX_STEEP_SHORE_ASCENT_HEIGHT = 3.25D;
    private static final double FORWARD_SHORE_SAMPLE_OFFSET = 0.35D;
    private static final double FORWARD_SHORE_SIDE_SAMPLE_FACTOR = 0.65D;
    private static final double FORWARD_SHORE_CLEARANCE_OFFSET = 0.02D;

    /**
     * Grace countdown for the current step, reset to 12 whenever a target is accepted or kept; a
     * step counts as active only while this is positive and the target is finite.
     */
    private int bottomStepTicks;
    /**
     * Calls since the current target was set; reaching 40 drops the step however well it is going.
     */
    private int bottomStepAgeTicks;
    /**
     * Consecutive calls in which the error did not shrink by more than 0.005; reaching 15 drops
     * the step.
     */
    private int bottomStepNoProgressTicks;
    /**
     * NaN means no step target, which alone makes isBottomStepActive false.
     */
    private double bottomStepTargetY = Double.NaN;
    /**
     * Absolute height error from the previous call, used to measure progress; NaN until a step is
     * set.
     */
    private double bottomStepLastError = Double.NaN;

    /**
     * The surface and floor heights may be non-finite to mean unknown, and waterExitTarget may be
     * null. Timings such as the 12-call grace and 40-call limit count calls to this method.
     */
    public void update(Elephant elephant, ElephantLocomotionMode mode, double waterSurfaceY, double wadingFloorY, @Nullable BlockPos waterExitTarget) {
        Vec3 movement = elephant.getDeltaMovement();
        if (mode == ElephantLocomotionMode.WADING) {
            // Computed once and shared, so the steep-ascent check and the step logic judge the
            // same ledge.
            double forwardExitSurfaceY = findForwardExitSurfaceY(elephant, waterExitTarget);
            // A steep ascent takes precedence over all step and floor handling for this call.
            double steepShoreAscentY = getSteepShoreAscentY(elephant, movement.y, waterExitTarget, forwardExitSurfaceY);
            if (Double.isFinite(steepShoreAscentY)) {
                // Dropping the step keeps a stale target from pulling the body back down once the
                // climb ends.
                clearBottomStepIntent();
                elephant.setDeltaMovement(movement.x, steepShoreAscentY, movement.z);
                return;
            }

            // Runs before the active check below, so a step chosen now already drives this call's
            // speed.
            updateBottomStepIntent(elephant, waterExitTarget, forwardExitSurfaceY);

            // Most existing vertical speed is removed while wading, e.g. -0.08 becomes -0.016, and
            // leftovers under 0.001 are zeroed to stop drift.
            double dampedY = movement.y * BOTTOM_VERTICAL_DAMPING;
            if (Math.abs(dampedY) < 1.0E-3) {
                dampedY = 0.0;
            }
            if (isBottomStepActive()) {
                double stepHeightError = this.bottomStepTargetY - elephant.getY();
                // The step is done when the body sits between 0.0001 below and 0.02 above the
                // target and stands on solid ground, e.g. target 64.5 at Y 64.51. Inside that
                // window but without support, it falls to the branches below and keeps adjusting.
                if (stepHeightError <= BOTTOM_STEP_REACHED_EPSILON && stepHeightError >= -BOTTOM_STEP_COMPLETE_DISTANCE
                    && hasSolidBottomSupport(elephant)) {
                    clearBottomStepIntent();
                } else if (stepHeightError > 0.0) {
                    // Rises at most 0.10 per call, so an error of 0.3 gives 0.10 while 0.04 gives
                    // exactly 0.04 and lands on target.
                    dampedY = Math.min(BOTTOM_STEP_UPWARD_SPEED, stepHeightError);
                } else {
                    dampedY = Math.max(BOTTOM_STEP_DOWNWARD_SPEED, stepHeightError);
                }
            } else if (Double.isFinite(wadingFloorY)) {
                double floorError = wadingFloorY - elephant.getY();
                if (Math.abs(floorError) <= WADING_FLOOR_DEADZONE) {
                    dampedY = 0.0;
                } else if (floorError > 0.0) {
                    dampedY = Math.min(BOTTOM_STEP_UPWARD_SPEED, floorError);
                } else {
                    dampedY = Math.max(BOTTOM_STEP_DOWNWARD_SPEED, floorError);
                }
            }
            elephant.setDeltaMovement(movement.x, dampedY, movement.z);
            // Ages the step after the speed is set, so a step created this call already has age 1
            // and 11 grace calls left.
            tickBottomStepIntent(elephant);
            return;
        }

        // Step targets only make sense while wading, so any other mode discards them.
        clearBottomStepIntent();

        // Without a known surface the current height is the target, so the height error starts at
        // zero.
        double surfaceTargetY = Double.isFinite(waterSurfaceY)
            ? getBaseYForSurface(elephant, waterSurfaceY)
            : elephant.getY();
        boolean nearShoreExit = waterExitTarget != null && isNearShoreExit(elephant, waterExitTarget);
        // Within about 2.24 blocks of the exit, the target rises to at least the exit block's Y
        // plus 0.05, so the body lifts toward the bank.
        double targetY = nearShoreExit
            ? Math.max(surfaceTargetY, waterExitTarget.getY() + SHORE_EXIT_TARGET_Y_OFFSET)
            : surfaceTargetY;
        double maxUpwardSpeed = nearShoreExit ? MAX_SHORE_EXIT_VERTICAL_SPEED : MAX_VERTICAL_SWIM_SPEED;
        double heightError = targetY - elephant.getY();
        // Speed is 12% of the error, e.g. 0.5 gives 0.06 while 2.0 gives 0.24, capped at 0.08, or
        // 0.12 near an exit. Sinking is capped at 0.08 in both cases.
        double desiredVerticalSpeed = Mth.clamp(heightError * SWIM_DEPTH_CORRECTION, -MAX_VERTICAL_SWIM_SPEED, maxUpwardSpeed);
        // Blends 55% of the current speed with 45% of the desired speed, e.g. current 0 and
        // desired 0.08 give 0.036, which spreads changes over several calls.
        double smoothedVerticalSpeed = movement.y * SWIM_VERTICAL_DAMPING + desiredVerticalSpeed * (1.0 - SWIM_VERTICAL_DAMPING);
        // Pushing against a wall with a known exit forces at least 0.10 upward. Otherwise, within
        // 0.05 of the target, speed is cut to a quarter so the body settles instead of bobbing.
        if (elephant.horizontalCollision && waterExitTarget != null) {
            smoothedVerticalSpeed = Math.max(smoothedVerticalSpeed, SHORE_COLLISION_VERTICAL_SPEED);
        } else if (Math.abs(heightError) <= SURFACE_VERTICAL_DEADZONE) {
            smoothedVerticalSpeed *= DEADZONE_VERTICAL_DAMPING;
        }
        elephant.setDeltaMovement(movement.x, smoothedVerticalSpeed, movement.z);
    }

    public boolean isBottomStepActive() {
        return this.bottomStepTicks > 0 && Double.isFinite(this.bottomStepTargetY);
    }

    private boolean hasSolidBottomSupport(Elephant elephant) {
        return hasSolidBottomSupport(elephant, elephant.getBoundingBox(), BOTTOM_CONTACT_TOLERANCE);
    }

    /**
     * Builds a box with the elephant's width and height, centered at the given point with its base
     * at baseY, to test ground under a step target before the body gets there.
     */
    private boolean hasSolidBottomSupportAt(Elephant elephant, double centerX, double baseY, double centerZ) {
        double halfWidth = elephant.getBbWidth() * 0.5D;
        AABB bounds = new AABB(
            centerX - halfWidth,
            baseY,
            centerZ - halfWidth,
            centerX + halfWidth,
            baseY + elephant.getBbHeight(),
            centerZ + halfWidth
        );
        return hasSolidBottomSupport(elephant, bounds, BOTTOM_CONTACT_TOLERANCE);
    }

    /**
     * Checks one block layer, the one holding the box base minus the tolerance. With base 64.05
     * that is floor(63.95) = 63. The 1e-7 shifts keep a box edge lying exactly on a block boundary
     * from reaching into the next block.
     */
    private boolean hasSolidBottomSupport(Elephant elephant, AABB bounds, double contactTolerance) {
        int minX = Mth.floor(bounds.minX);
        int maxX = Mth.floor(bounds.maxX - 1.0E-7);
        int minZ = Mth.floor(bounds.minZ);
        int maxZ = Mth.floor(bounds.maxZ - 1.0E-7);
        int supportY = Mth.floor(bounds.minY - contactTolerance - 1.0E-7);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                BlockPos supportPos = new BlockPos(x, supportY, z);
                // Unloaded blocks are skipped, so they never count as support.
                if (!elephant.level().isLoaded(supportPos)) {
                    continue;
                }

                BlockState support = elephant.level().getBlockState(supportPos);
                // Only blocks with a sturdy top face can support the body.
                if (!support.isFaceSturdy(elephant.level(), supportPos, Direction.UP)) {
                    continue;
                }

                if (supportTouchesFootprint(elephant, supportPos, support, bounds, contactTolerance)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses, refreshes or leaves the step target; it never lowers the grace count, and it clears
     * the step only when the elephant is dead or on land.
     */
    private void updateBottomStepIntent(Elephant elephant, @Nullable BlockPos waterExitTarget, double forwardExitSurfaceY) {
        if (!elephant.isAlive() || elephant.getLocomotionMode() == ElephantLocomotionMode.LAND) {
            clearBottomStepIntent();
            return;
        }

        Path path = elephant.getNavigation().getPath();
        // If the ledge ahead still matches the current target within 0.05, only the grace is
        // refreshed. Age and progress counters keep running, so the 40-call limit still applies.
        boolean retainingLocalExitStep = Double.isFinite(forwardExitSurfaceY)
            && isBottomStepActive()
            && Math.abs(forwardExitSurfaceY - this.bottomStepTargetY) <= BOTTOM_STEP_TARGET_MATCH_EPSILON;
        if (retainingLocalExitStep) {
            this.bottomStepTicks = BOTTOM_STEP_GRACE_TICKS;
            return;
        }

        // A ledge ahead counts as a local step only if it rises between 0.01 and 1.25 above the
        // current height.
        boolean localExitStep = Double.isFinite(forwardExitSurfaceY)
            && forwardExitSurfaceY - elephant.getY() >= BOTTOM_STEP_MIN_HEIGHT
            && forwardExitSurfaceY - elephant.getY() <= BOTTOM_STEP_MAX_HEIGHT;
        // Pick the step target: a ledge right ahead, the next path node, or the exit target.
        Vec3 nextNode;
        if (localExitStep) {
            // The local step keeps the elephant's own x and z, so its horizontal distance is zero
            // and the trigger distance check always passes.
            nextNode = new Vec3(elephant.getX(), forwardExitSurfaceY, elephant.getZ());
        } else if (path != null && !path.isDone()) {
            nextNode = path.getNextEntityPos(elephant);
            // The path node's height is replaced by the safe wading floor there when one is known,
            // so the step aims at the floor rather than the node height.
            double projectedFloorY = elephant.getSafeWadingFloorYAt(nextNode.x, nextNode.y, nextNode.z);
            if (Double.isFinite(projectedFloorY)) {
                nextNode = new Vec3(nextNode.x, projectedFloorY, nextNode.z);
            }
        } else if (waterExitTarget != null) {
            // Targets the center of the exit block in x and z, at the block's base Y.
            nextNode = new Vec3(waterExitTarget.getX() + 0.5D, waterExitTarget.getY(), waterExitTarget.getZ() + 0.5D);
        } else {
            return;
        }
        double dx = nextNode.x - elephant.getX();
        double dz = nextNode.z - elephant.getZ();
        // The target must lie within half the width plus 0.75 horizontally, e.g. 1.75 blocks for a
        // box 2 wide, unless the body is blocked sideways.
        double stepTriggerDistance = elephant.getBbWidth() * 0.5D + BOTTOM_STEP_TRIGGER_PADDING;
        double heightDifference = nextNode.y - elephant.getY();
        double absoluteHeightDifference = Math.abs(heightDifference);
        // Both up and down steps qualify, but only when the height gap is between 0.01 and 1.25.
        if (absoluteHeightDifference < BOTTOM_STEP_MIN_HEIGHT || absoluteHeightDifference > BOTTOM_STEP_MAX_HEIGHT) {
            return;
        }
        if (!elephant.horizontalCollision && dx * dx + dz * dz > stepTriggerDistance * stepTriggerDistance) {
            return;
        }
        // Path and exit targets need solid ground at the target point; a local ledge was already
        // found on a sturdy top face.
        if (!localExitStep && !hasSolidBottomSupportAt(elephant, nextNode.x, nextNode.y, nextNode.z)) {
            return;
        }

        // A target is new if none is active or it moved by more than 0.0001; only then are the
        // age, progress and error baseline reset.
        boolean newStep = !isBottomStepActive() || Math.abs(this.bottomStepTargetY - nextNode.y) > BOTTOM_STEP_REACHED_EPSILON;
        if (newStep) {
            this.bottomStepTargetY = nextNode.y;
            this.bottomStepAgeTicks = 0;
            this.bottomStepNoProgressTicks = 0;
            this.bottomStepLastError = Math.abs(nextNode.y - elephant.getY());
        }
        this.bottomStepTicks = BOTTOM_STEP_GRACE_TICKS;
    }

    private void tickBottomStepIntent(Elephant elephant) {
        if (!isBottomStepActive()) {
            return;
        }

        double currentError = Math.abs(this.bottomStepTargetY - elephant.getY());
        // Progress means the error shrank by more than 0.005, e.g. 0.5 to 0.45 resets the counter
        // but 0.5 to 0.498 adds one.
        if (!Double.isFinite(this.bottomStepLastError) || currentError + BOTTOM_STEP_PROGRESS_EPSILON < this.bottomStepLastError) {
            this.bottomStepNoProgressTicks = 0;
        } else {
            this.bottomStepNoProgressTicks++;
        }
        this.bottomStepLastError = currentError;
        this.bottomStepAgeTicks++;
        // Give up on steps that take too long or stop getting closer.
        if (this.bottomStepAgeTicks >= BOTTOM_STEP_MAX_TICKS || this.bottomStepNoProgressTicks >= BOTTOM_STEP_NO_PROGRESS_TICKS) {
            clearBottomStepIntent();
            return;
        }
        // Without a refresh from updateBottomStepIntent, a step lapses after 12 calls.
        if (--this.bottomStepTicks <= 0) {
            clearBottomStepIntent();
        }
    }

    /**
     * Public, so callers outside this class can drop the step as well; the NaN target makes the
     * step inactive at once.
     */
    public void clearBottomStepIntent() {
        this.bottomStepTicks = 0;
        this.bottomStepAgeTicks = 0;
        this.bottomStepNoProgressTicks = 0;
        this.bottomStepTargetY = Double.NaN;
        this.bottomStepLastError = Double.NaN;
    }

    /**
     * A collision box touches when it overlaps the footprint strictly in x and z, so shared edges
     * do not count. Its top must also be within the tolerance of the footprint's base, above or
     * below.
     */
    private boolean supportTouchesFootprint(
        Elephant elephant,
        BlockPos supportPos,
        BlockState support,
        AABB elephantBounds,
        double contactTolerance
    ) {
        VoxelShape shape = support.getCollisionShape(elephant.level(), supportPos);
        if (shape.isEmpty()) {
            return false;
        }

        for (AABB box : shape.toAabbs()) {
            AABB moved = box.move(supportPos);
            if (moved.maxX <= elephantBounds.minX || moved.minX >= elephantBounds.maxX) {
                continue;
            }
            if (moved.maxZ <= elephantBounds.minZ || moved.minZ >= elephantBounds.maxZ) {
                continue;
            }
            if (moved.maxY < elephantBounds.minY - contactTolerance || moved.maxY > elephantBounds.minY + contactTolerance) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Horizontal distance only, measured to the exit block center; a squared distance of at most 5
     * means about 2.24 blocks.
     */
    private boolean isNearShoreExit(Elephant elephant, BlockPos waterExitTarget) {
        double dx = waterExitTarget.getX() + 0.5D - elephant.getX();
        double dz = waterExitTarget.getZ() + 0.5D - elephant.getZ();
        return dx * dx + dz * dz <= SHORE_EXIT_RAISE_DISTANCE_SQR;
    }

    /**
     * Returns a vertical speed for a tall shore climb, or NaN when the normal wading logic should
     * run instead.
     */
    private double getSteepShoreAscentY(
        Elephant elephant,
        double currentVerticalSpeed,
        @Nullable BlockPos waterExitTarget,
        double forwardExitSurfaceY
    ) {
        // Requires an active shore transition and an exit target whose block holds no fluid.
        if (!elephant.hasActiveWaterShoreTransition() || waterExitTarget == null || !elephant.level().getFluidState(waterExitTarget).isEmpty()) {
            return Double.NaN;
        }

        double ascentTargetY;
        if (Double.isFinite(forwardExitSurfaceY)) {
            ascentTargetY = forwardExitSurfaceY + FORWARD_SHORE_CLEARANCE_OFFSET;
        } else if (isNearShoreExit(elephant, waterExitTarget)) {
            ascentTargetY = waterExitTarget.getY() + SHORE_EXIT_TARGET_Y_OFFSET;
        } else {
            return Double.NaN;
        }

        // Only rises too tall for a regular bottom step are handled as a steep ascent.
        double heightError = ascentTargetY - elephant.getY();
        // Handles rises in (1.25, 3.25]. For example, an error of 2 gives 0.24, clamped to 0.12,
        // and with current speed 0 this blends to 0.054. A blocked body then gets at least 0.10.
        if (heightError <= MAX_STEEP_SHORE_ASCENT_HEIGHT && heightError > BOTTOM_STEP_MAX_HEIGHT) {
            double desiredVerticalSpeed = Mth.clamp(heightError * SWIM_DEPTH_CORRECTION, 0.0D, MAX_SHORE_EXIT_VERTICAL_SPEED);
            double smoothedVerticalSpeed = currentVerticalSpeed * SWIM_VERTICAL_DAMPING + desiredVerticalSpeed * (1.0D - SWIM_VERTICAL_DAMPING);
            if (elephant.horizontalCollision) {
                smoothedVerticalSpeed = Math.max(smoothedVerticalSpeed, SHORE_COLLISION_VERTICAL_SPEED);
            }
            return smoothedVerticalSpeed;
        }

        return Double.NaN;
    }

    /**
     * Returns the highest sturdy surface just ahead of the body toward the exit, or NaN when there
     * is no such surface or the body would not fit on it.
     */
    private double findForwardExitSurfaceY(Elephant elephant, @Nullable BlockPos waterExitTarget) {
        if (!elephant.hasActiveWaterShoreTransition() || waterExitTarget == null) {
            return Double.NaN;
        }

        double dx = waterExitTarget.getX() + 0.5D - elephant.getX();
        double dz = waterExitTarget.getZ() + 0.5D - elephant.getZ();
        double horizontalLength = Math.sqrt(dx * dx + dz * dz);
        // With the body almost above the exit center there is no usable direction.
        if (horizontalLength < 1.0E-4) {
            return Double.NaN;
        }

        double directionX = dx / horizontalLength;
        double directionZ = dz / horizontalLength;
        // Rotates the facing direction 90 degrees to get the sideways axis for the left and right
        // samples.
        double perpendicularX = -directionZ;
        double perpendicularZ = directionX;
        double halfWidth = elephant.getBbWidth() * 0.5D;
        // For a box 2 wide, samples sit 1.35 ahead of center and 0.65 to either side.
        double frontDistance = halfWidth + FORWARD_SHORE_SAMPLE_OFFSET;
        double sideSampleOffset = halfWidth * FORWARD_SHORE_SIDE_SAMPLE_FACTOR;
        // Sample the left, center and right of the front edge, facing the exit target.
        double[] sideOffsets = new double[] { -sideSampleOffset, 0.0D, sideSampleOffset };
        // Scans block layers from the body's current layer up to the layer 3.25 higher.
        int minY = Mth.floor(elephant.getY());
        int maxY = Mth.floor(elephant.getY() + MAX_STEEP_SHORE_ASCENT_HEIGHT);
        double highestSurfaceY = Double.NaN;

        for (double sideOffset : sideOffsets) {
            double sampleX = elephant.getX() + directionX * frontDistance + perpendicularX * sideOffset;
            double sampleZ = elephant.getZ() + directionZ * frontDistance + perpendicularZ * sideOffset;
            for (int y = minY; y <= maxY; y++) {
                BlockPos samplePos = BlockPos.containing(sampleX, y, sampleZ);
                if (!elephant.level().isLoaded(samplePos)) {
                    continue;
                }

                BlockState state = elephant.level().getBlockState(samplePos);
                if (!state.isFaceSturdy(elephant.level(), samplePos, Direction.UP)) {
                    continue;
                }

                VoxelShape shape = state.getCollisionShape(elephant.level(), samplePos);
                double localX = sampleX - samplePos.getX();
                double localZ = sampleZ - samplePos.getZ();
                for (AABB box : shape.toAabbs()) {
                    // Only collision boxes under the sample point count, with edges included
                    // through the 1e-7 margin.
                    if (localX + 1.0E-7 < box.minX || localX - 1.0E-7 > box.maxX
                        || localZ + 1.0E-7 < box.minZ || localZ - 1.0E-7 > box.maxZ) {
                        continue;
                    }

                    double surfaceY = samplePos.getY() + box.maxY;
                    double rise = surfaceY - elephant.getY();
                    boolean matchesActiveStep = isBottomStepActive() && Math.abs(surfaceY - this.bottomStepTargetY) <= BOTTOM_STEP_TARGET_MATCH_EPSILON;
                    // A surface below the 0.01 minimum rise still counts when it matches the
                    // active step, so the ledge stays found while the body stands level with it.
                    // Rises over 3.25 are ignored, and only the highest surface is kept.
                    if ((rise < BOTTOM_STEP_MIN_HEIGHT && !matchesActiveStep)
                        || rise > MAX_STEEP_SHORE_ASCENT_HEIGHT
                        || Double.isFinite(highestSurfaceY) && surfaceY <= highestSurfaceY) {
                        continue;
                    }

                    highestSurfaceY = surfaceY;
                }
            }
        }

        if (!Double.isFinite(highestSurfaceY)) {
            return Double.NaN;
        }

        // The surface only counts if the elephant would fit standing on top of it.
        double rise = highestSurfaceY - elephant.getY() + FORWARD_SHORE_CLEARANCE_OFFSET;
        AABB raisedBounds = elephant.getBoundingBox().move(0.0D, rise, 0.0D);
        return elephant.level().noCollision(elephant, raisedBounds) ? highestSurfaceY : Double.NaN;
    }

    /**
     * For example, a surface at 63 with an adult box 3 high gives a base of 63 − 2.25 = 60.75; a
     * baby box sits shallower at 0.45 of its height.
     */
    private double getBaseYForSurface(Elephant elephant, double surfaceY) {
        double submergedRatio = elephant.isBaby() ? BABY_SURFACE_SUBMERGED_RATIO : ADULT_SURFACE_SUBMERGED_RATIO;
        return surfaceY - (elephant.getBbHeight() * submergedRatio);
    }
}
