/*
 * Classifies an elephant each tick as on land, wading or swimming from the water around its body.
 * update samples the block at the elephant's feet, scans up for the water surface and down for a
 * sturdy floor, and from those picks a desired mode. A candidate mode and tick counter debounce
 * the switch, so most changes need the desired mode to repeat over several consecutive calls. The
 * last surface and floor heights stay readable through getters. getSafeWadingFloorYAt runs the
 * same scans on a navigation target and caches one result per tick and block.
 */
package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ElephantEnvironmentProbe {
    /**
     * Confirmation thresholds, counted in consecutive update calls that all want the same
     * candidate mode.
     */
    private static final int WADING_ENTRY_CONFIRM_TICKS = 3;
    private static final int WADING_SUPPORT_LOSS_TICKS = 5;
    private static final int SWIMMING_TO_WADING_CONFIRM_TICKS = 3;
    private static final int WATER_TO_LAND_CONFIRM_TICKS = 2;
    /**
     * The surface scan climbs at most 32 blocks. The floor scan checks the origin and up to 5
     * blocks below it, which is 6 blocks in all.
     */
    private static final int MAX_SURFACE_SCAN_BLOCKS = 32;
    private static final int MAX_BOTTOM_SCAN_BLOCKS = 5;
    /**
     * Lifts the sample point 0.05 above the feet, so feet just under a block boundary are sampled
     * in the block above.
     */
    private static final double CENTER_WATER_SAMPLE_OFFSET = 0.05D;
    /**
     * Deepest surface-to-floor drop that still allows wading, with the epsilon added as tolerance.
     * For an adult with the surface at 64.0, a floor at 61.0 gives 3.0 ≤ 3.05, which is wadeable.
     * A floor at 60.9 gives 3.1, which is not.
     */
    private static final double ADULT_MAX_WADING_DEPTH = 3.0D;
    private static final double CALF_MAX_WADING_DEPTH = 1.35D;
    private static final double WADING_DEPTH_EPSILON = 0.05D;

    /**
     * mode is the confirmed state. candidateMode and candidateTicks track how many consecutive
     * updates have wanted some other mode.
     */
    private ElephantLocomotionMode mode = ElephantLocomotionMode.LAND;
    private ElephantLocomotionMode candidateMode = ElephantLocomotionMode.LAND;
    private int candidateTicks;
    /**
     * NaN whenever the last sample was dry or had no safe floor.
     */
    private double waterSurfaceY = Double.NaN;
    private double wadingFloorY = Double.NaN;
    /**
     * A single-entry cache for getSafeWadingFloorYAt, keyed on game tick and block position.
     */
    private long projectedFloorCacheTick = Long.MIN_VALUE;
    private BlockPos projectedFloorCachePos = BlockPos.ZERO;
    private double projectedFloorCacheValue = Double.NaN;

    public ElephantLocomotionMode update(Elephant elephant) {
        EnvironmentSample sample = sample(elephant);
        this.waterSurfaceY = sample.waterSurfaceY();
        this.wadingFloorY = sample.wadingFloorY();
        ElephantLocomotionMode desiredMode;
        // Dry feet mean LAND. Water with a safe floor means WADING. Any other water means
        // SWIMMING.
        if (!sample.centerInWater()) {
            desiredMode = ElephantLocomotionMode.LAND;
        } else if (sample.hasSafeWadingFloor()) {
            desiredMode = ElephantLocomotionMode.WADING;
        } else {
            desiredMode = ElephantLocomotionMode.SWIMMING;
        }

        // Agreement with the current mode discards any partial count, so interrupted streaks start
        // over.
        if (desiredMode == this.mode) {
            this.candidateMode = this.mode;
            this.candidateTicks = 0;
            return this.mode;
        }

        // A new candidate restarts the count at 1. For example, from LAND, three updates in a row
        // wanting WADING count 1, 2, 3, and the third one switches.
        if (desiredMode != this.candidateMode) {
            this.candidateMode = desiredMode;
            this.candidateTicks = 1;
        } else {
            this.candidateTicks++;
        }

        switch (this.mode) {
            case LAND:
            default:
                // Falling into unwadeable water switches to swimming at once. Land-to-wading waits
                // for 3 confirmations.
                if (desiredMode == ElephantLocomotionMode.SWIMMING) {
                    setMode(desiredMode);
                } else if (this.candidateTicks >= WADING_ENTRY_CONFIRM_TICKS) {
                    setMode(desiredMode);
                }
                break;
            case WADING:
                if (desiredMode == ElephantLocomotionMode.LAND) {
                    // Touching ground leaves the water immediately. Otherwise it takes 2
                    // consecutive updates.
                    if (elephant.onGround() || this.candidateTicks >= WATER_TO_LAND_CONFIRM_TICKS) {
                        setMode(desiredMode);
                    }
                } else if (elephant.isEyeInFluid(FluidTags.WATER) || this.candidateTicks >= WADING_SUPPORT_LOSS_TICKS) {
                    setMode(desiredMode);
                }
                break;
            case SWIMMING:
                if (desiredMode == ElephantLocomotionMode.LAND) {
                    if (elephant.onGround() || this.candidateTicks >= WATER_TO_LAND_CONFIRM_TICKS) {
                        setMode(desiredMode);
                    }
                } else if (this.candidateTicks >= SWIMMING_TO_WADING_CONFIRM_TICKS) {
                    setMode(desiredMode);
                }
                break;
        }

        return this.mode;
    }

    public ElephantLocomotionMode getMode() {
        return this.mode;
    }

    public double getWaterSurfaceY() {
        return this.waterSurfaceY;
    }

    public double getWadingFloorY() {
        return this.wadingFloorY;
    }

    /**
     * Projects the safe wading floor Y for a destination inside water.
     *
     * Uses the same surface and floor scans as {@link #update(Elephant)}, but on a navigation
     * target instead of the elephant's current body position. Returns {@link Double#NaN} when the
     * target is not loaded water, has no sturdy floor within scan range, or is too deep to wade.
     * The result is cached per game tick and block position.
     */
    public double getSafeWadingFloorYAt(Elephant elephant, double x, double y, double z) {
        BlockPos waterPos = BlockPos.containing(x, y, z);
        long gameTime = elephant.level().getGameTime();
        if (this.projectedFloorCacheTick == gameTime && this.projectedFloorCachePos.equals(waterPos)) {
            return this.projectedFloorCacheValue;
        }

        double resolvedFloorY = Double.NaN;
        Level level = elephant.level();
        // Unlike sample(), this path checks neither the eye position nor the fluid height at the
        // point. Unloaded or dry targets resolve to NaN.
        if (level.isLoaded(waterPos) && level.getFluidState(waterPos).is(FluidTags.WATER)) {
            double surfaceY = findWaterSurfaceY(level, waterPos);
            double floorY = findWadingFloorY(level, waterPos, x, z);
            double maxWadingDepth = elephant.isBaby() ? CALF_MAX_WADING_DEPTH : ADULT_MAX_WADING_DEPTH;
            if (Double.isFinite(surfaceY) && Double.isFinite(floorY) && surfaceY - floorY <= maxWadingDepth + WADING_DEPTH_EPSILON) {
                resolvedFloorY = floorY;
            }
        }
        // NaN results are cached too, so repeated queries on the same block in the same tick skip
        // the scans.
        this.projectedFloorCacheTick = gameTime;
        this.projectedFloorCachePos = waterPos.immutable();
        this.projectedFloorCacheValue = resolvedFloorY;
        return resolvedFloorY;
    }

    private void setMode(ElephantLocomotionMode mode) {
        this.mode = mode;
        this.candidateMode = mode;
        this.candidateTicks = 0;
    }

    private EnvironmentSample sample(Elephant elephant) {
        Level level = elephant.level();
        double sampleY = elephant.getY() + CENTER_WATER_SAMPLE_OFFSET;
        BlockPos waterPos = BlockPos.containing(elephant.getX(), sampleY, elephant.getZ());
        FluidState fluid = level.getFluidState(waterPos);
        if (!fluid.is(FluidTags.WATER)) {
            return EnvironmentSample.DRY;
        }

        // If the sample point sits above the fluid's height inside a partial water block, it
        // counts as dry. For example, with a height of 0.5 and a local Y of 0.65, 0.5001 < 0.65,
        // so the result is DRY.
        double localSampleY = sampleY - waterPos.getY();
        if (fluid.getHeight(level, waterPos) + 0.0001D < localSampleY) {
            return EnvironmentSample.DRY;
        }

        double surfaceY = findWaterSurfaceY(level, waterPos);
        double floorY = findWadingFloorY(level, waterPos, elephant.getX(), elephant.getZ());
        double maxWadingDepth = elephant.isBaby() ? CALF_MAX_WADING_DEPTH : ADULT_MAX_WADING_DEPTH;
        // Wading needs a floor within wading depth and the elephant's eyes above the water.
        boolean safeFloor = Double.isFinite(surfaceY)
                && Double.isFinite(floorY)
                && surfaceY - floorY <= maxWadingDepth + WADING_DEPTH_EPSILON
                && !elephant.isEyeInFluid(FluidTags.WATER);
        // The floor height is only reported when it qualifies as safe.
        return new EnvironmentSample(true, safeFloor, surfaceY, safeFloor ? floorY : Double.NaN);
    }

    private double findWaterSurfaceY(Level level, BlockPos origin) {
        BlockPos.MutableBlockPos cursor = origin.mutable();
        int scanned = 0;
        // Climbs while the block above is water. The surface is the top water block's Y plus its
        // fluid height. In very deep water the cap still yields a finite, lower value.
        while (scanned++ < MAX_SURFACE_SCAN_BLOCKS && level.getFluidState(cursor.above()).is(FluidTags.WATER)) {
            cursor.move(Direction.UP);
        }

        FluidState surfaceFluid = level.getFluidState(cursor);
        return cursor.getY() + surfaceFluid.getHeight(level, cursor);
    }

    private double findWadingFloorY(Level level, BlockPos origin, double centerX, double centerZ) {
        BlockPos.MutableBlockPos cursor = origin.mutable();
        // Stops at the first non-water block. If that block gives no support, the result is NaN
        // rather than continuing down. For example, with water at 63 and 62 and stone at 61, the
        // floor is 62.0.
        for (int scanned = 0; scanned <= MAX_BOTTOM_SCAN_BLOCKS; scanned++) {
            FluidState fluid = level.getFluidState(cursor);
            if (!fluid.is(FluidTags.WATER)) {
                double supportY = getSupportSurfaceY(level, cursor, centerX, centerZ);
                return Double.isFinite(supportY) ? supportY : Double.NaN;
            }
            cursor.move(Direction.DOWN);
        }
        return Double.NaN;
    }

    private double getSupportSurfaceY(Level level, BlockPos pos, double centerX, double centerZ) {
        if (!level.isLoaded(pos)) {
            return Double.NaN;
        }

        BlockState state = level.getBlockState(pos);
        // The block needs a sturdy top face and a non-empty collision shape.
        if (!state.isFaceSturdy(level, pos, Direction.UP)) {
            return Double.NaN;
        }

        VoxelShape shape = state.getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return Double.NaN;
        }

        double localX = centerX - pos.getX();
        double localZ = centerZ - pos.getZ();
        double highestY = Double.NaN;
        // Only boxes whose horizontal footprint contains the elephant's centre count, with a 1e-7
        // tolerance. The highest top among them becomes the support height.
        for (AABB box : shape.toAabbs()) {
            if (localX + 1.0E-7D < box.minX || localX - 1.0E-7D > box.maxX || localZ + 1.0E-7D < box.minZ || localZ - 1.0E-7D > box.maxZ) {
                continue;
            }
            highestY = Double.isFinite(highestY) ? Math.max(highestY, box.maxY) : box.maxY;
        }

        return Double.isFinite(highestY) ? pos.getY() + highestY : Double.NaN;
    }

    private record EnvironmentSample(boolean centerInWater, boolean hasSafeWadingFloor, double waterSurfaceY,
                                    double wadingFloorY) {
        /**
         * A shared result for samples not in water.
         */
        private static final EnvironmentSample DRY = new EnvironmentSample(false, false, Double.NaN, Double.NaN);
    }
}
