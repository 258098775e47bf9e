/*
 * Steers a swimming rhinoceros's vertical speed toward a height just below the water surface,
 * changing only the y part of its movement. The target is a fraction of body height below the
 * surface found by scanning upward through water; near a given shore exit it is raised to the
 * exit's height and allowed to climb faster. Pressing into a shore while trying to move gets at
 * least a fixed upward push. Surface heights are cached per block column for a few ticks.
 */
package com.lannenor.entity.rhinoceros;

import com.lannenor.entity.Rhinoceros;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class RhinocerosWaterLogic {
    /**
     * Fraction of bounding-box height kept below the surface; an adult 2.0 blocks tall floats 0.6
     * below it.
     */
    private static final double ADULT_SURFACE_SUBMERGED_RATIO = 0.30D;
    private static final double BABY_SURFACE_SUBMERGED_RATIO = 0.02D;
    /**
     * Proportional gain turning the height error into a desired speed.
     */
    private static final double SWIM_DEPTH_CORRECTION = 0.12D;
    /**
     * Share of the previous vertical speed kept each update; the rest comes from the desired
     * speed.
     */
    private static final double SWIM_VERTICAL_DAMPING = 0.55D;
    private static final double MAX_VERTICAL_SWIM_SPEED = 0.08D;
    private static final double MAX_SHORE_EXIT_VERTICAL_SPEED = 0.12D;
    private static final double SHORE_COLLISION_VERTICAL_SPEED = 0.10D;
    private static final double SURFACE_VERTICAL_DEADZONE = 0.05D;
    private static final double DEADZONE_VERTICAL_DAMPING = 0.25D;
    /**
     * Squared horizontal distance to the exit block's center, about 2.24 blocks.
     */
    private static final double SHORE_EXIT_RAISE_DISTANCE_SQR = 5.0D;
    private static final double SHORE_EXIT_TARGET_Y_OFFSET = 0.05D;
    private static final int MAX_SURFACE_SCAN_BLOCKS = 32;
    /**
     * Used when the scan found open air above the water; the shorter partial time applies when the
     * 32-block scan cap stopped it.
     */
    private static final int COMPLETE_SURFACE_CACHE_TICKS = 20;
    private static final int PARTIAL_SURFACE_CACHE_TICKS = 4;

    /**
     * Sentinel values that no real column matches, so the first call always scans.
     */
    private int cachedSurfaceColumnX = Integer.MIN_VALUE;
    private int cachedSurfaceColumnZ = Integer.MIN_VALUE;
    private long cachedSurfaceUntil;
    private double cachedWaterSurfaceY;

    /**
     * For example, with a surface target 1.0 above the rhinoceros and no shore exit, the desired
     * speed 0.12 is clamped to 0.08, and a current y speed of 0 becomes 0 * 0.55 + 0.08 * 0.45 =
     * 0.036.
     */
    public void update(Rhinoceros rhinoceros, @Nullable BlockPos waterExitTarget) {
        Vec3 movement = rhinoceros.getDeltaMovement();
        double surfaceTargetY = this.getSurfaceSwimY(rhinoceros);
        boolean nearWaterExit = waterExitTarget != null
                && this.isNearShoreExit(rhinoceros, waterExitTarget);
        double targetY = nearWaterExit
                ? Math.max(surfaceTargetY, waterExitTarget.getY() + SHORE_EXIT_TARGET_Y_OFFSET)
                : surfaceTargetY;
        double verticalLimit = nearWaterExit
                ? MAX_SHORE_EXIT_VERTICAL_SPEED
                : MAX_VERTICAL_SWIM_SPEED;
        double verticalError = targetY - rhinoceros.getY();
        // Near an exit only the upward limit rises to 0.12; downward speed stays limited to 0.08.
        double desiredVerticalSpeed = Mth.clamp(
                verticalError * SWIM_DEPTH_CORRECTION,
                -MAX_VERTICAL_SWIM_SPEED,
                verticalLimit);
        double nextVerticalSpeed = movement.y * SWIM_VERTICAL_DAMPING
                + desiredVerticalSpeed * (1.0D - SWIM_VERTICAL_DAMPING);

        boolean pressingTowardShore = rhinoceros.horizontalCollision
                && this.hasWaterMovementIntent(rhinoceros, waterExitTarget);
        if (pressingTowardShore) {
            nextVerticalSpeed = Math.max(nextVerticalSpeed, SHORE_COLLISION_VERTICAL_SPEED);
        } else if (Math.abs(verticalError) <= SURFACE_VERTICAL_DEADZONE) {
            // Within 0.05 of the target height the speed is cut to a quarter so the body settles
            // instead of overshooting.
            nextVerticalSpeed *= DEADZONE_VERTICAL_DAMPING;
        }
        rhinoceros.setDeltaMovement(movement.x, nextVerticalSpeed, movement.z);
    }

    /**
     * A shore exit alone counts as intent; otherwise the rhinoceros needs a living target and
     * either a pending move or an unfinished path.
     */
    private boolean hasWaterMovementIntent(Rhinoceros rhinoceros, @Nullable BlockPos waterExitTarget) {
        if (waterExitTarget != null) {
            return true;
        }
        return rhinoceros.getTarget() != null
                && rhinoceros.getTarget().isAlive()
                && (rhinoceros.getMoveControl().hasWanted()
                        || !rhinoceros.getNavigation().isDone());
    }

    private boolean isNearShoreExit(Rhinoceros rhinoceros, BlockPos exitPos) {
        double dx = exitPos.getX() + 0.5D - rhinoceros.getX();
        double dz = exitPos.getZ() + 0.5D - rhinoceros.getZ();
        return dx * dx + dz * dz <= SHORE_EXIT_RAISE_DISTANCE_SQR;
    }

    /**
     * Reuses the cached surface while the block column is the same and the cache has not expired,
     * even if the entity moved vertically within that column.
     */
    private double getSurfaceSwimY(Rhinoceros rhinoceros) {
        BlockPos startPos = rhinoceros.blockPosition();
        long gameTime = rhinoceros.level().getGameTime();
        if (startPos.getX() == this.cachedSurfaceColumnX
                && startPos.getZ() == this.cachedSurfaceColumnZ
                && gameTime < this.cachedSurfaceUntil) {
            return this.getBaseYForSurface(rhinoceros, this.cachedWaterSurfaceY);
        }

        BlockPos scanPos = startPos;
        // When the feet block is not water, the scan starts one block lower, just beneath the
        // surface.
        if (!rhinoceros.level().getFluidState(scanPos).is(FluidTags.WATER)) {
            scanPos = scanPos.below();
        }
        int scanned = 0;
        // Climbs at most 32 blocks while the block above is still water, ending on the topmost
        // water block found.
        while (scanned++ < MAX_SURFACE_SCAN_BLOCKS
                && rhinoceros.level().getFluidState(scanPos.above()).is(FluidTags.WATER)) {
            scanPos = scanPos.above();
        }
        boolean exposedSurface = !rhinoceros.level().getFluidState(scanPos.above()).is(FluidTags.WATER);
        this.cachedSurfaceColumnX = startPos.getX();
        this.cachedSurfaceColumnZ = startPos.getZ();
        // The surface is the top water block's y plus its fluid height, for example block 62 with
        // height h gives 62 + h.
        this.cachedWaterSurfaceY = scanPos.getY()
                + rhinoceros.level().getFluidState(scanPos).getHeight(rhinoceros.level(), scanPos);
        this.cachedSurfaceUntil = gameTime + (exposedSurface
                ? COMPLETE_SURFACE_CACHE_TICKS
                : PARTIAL_SURFACE_CACHE_TICKS);
        return this.getBaseYForSurface(rhinoceros, this.cachedWaterSurfaceY);
    }

    /**
     * For an adult 2.0 tall and a surface at 62.9, this returns 62.9 - 0.6 = 62.3; a baby uses
     * only 2 percent of its height.
     */
    private double getBaseYForSurface(Rhinoceros rhinoceros, double waterSurfaceY) {
        double ratio = rhinoceros.isBaby() ? BABY_SURFACE_SUBMERGED_RATIO : ADULT_SURFACE_SUBMERGED_RATIO;
        return waterSurfaceY - rhinoceros.getBbHeight() * ratio;
    }
}
