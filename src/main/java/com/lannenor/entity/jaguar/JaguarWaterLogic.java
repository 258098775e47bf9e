/*
 * Steers a swimming jaguar by rewriting its velocity on each call to update: the vertical part
 * chases a target height and the horizontal part heads for a shore exit or the current target. The
 * target height is chosen in a fixed order: rise to a nearby shore exit, dive after a nearby
 * swimming target unless air is needed, or float at the surface. The surface height of the block
 * column is cached in instance fields, and it is the only state kept between calls. The float
 * depth also bobs in a short breathing window that repeats on game time.
 */
package com.lannenor.entity.jaguar;

import com.lannenor.entity.Jaguar;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class JaguarWaterLogic {
    /**
     * Fraction of the bounding-box height kept below the water surface while floating; with a box
     * 1.0 tall, the target Y is 0.6 below the surface.
     */
    private static final double SURFACE_SWIM_SUBMERGED_RATIO = 0.6D;
    private static final double SURFACE_SWIM_BREATH_RATIO = 0.5D;
    private static final double BABY_SURFACE_SWIM_SUBMERGED_RATIO = 0.52D;
    private static final double BABY_SURFACE_SWIM_BREATH_RATIO = 0.46D;
    private static final double MAX_HORIZONTAL_SWIM_SPEED = 0.24D;
    private static final double HORIZONTAL_SWIM_ACCELERATION = 0.0350D;
    private static final double SHORE_EXIT_SWIM_STEERING = 0.45D;
    private static final double SHORE_EXIT_BACKWARD_DAMPING = 0.20D;
    private static final double MAX_VERTICAL_SWIM_SPEED = 0.08D;
    private static final double MAX_SHORE_EXIT_VERTICAL_SWIM_SPEED = 0.34D;
    private static final double SWIM_DEPTH_CORRECTION = 0.12D;
    private static final double SWIM_VERTICAL_DAMPING = 0.60D;
    private static final double UNDERWATER_PURSUIT_VERTICAL_OFFSET = 0.10D;
    private static final double UNDERWATER_PURSUIT_DISTANCE_SQR = 64.0D;
    private static final double SHORE_EXIT_RAISE_DISTANCE_SQR = 4.0D;
    private static final double SHORE_EXIT_TARGET_Y_OFFSET = 0.65D;
    private static final double WATER_HUNT_STAY_DISTANCE_SQR = 400.0D;
    /**
     * Every 100 game ticks the float depth eases toward the breath ratio during the first 24
     * ticks, then holds the normal ratio for the other 76.
     */
    private static final long SURFACE_BREATH_CYCLE_TICKS = 100L;
    private static final long SURFACE_BREATH_WINDOW_TICKS = 24L;
    /**
     * Caps the upward water scan so a very deep column costs at most 32 fluid lookups per refresh.
     */
    private static final int MAX_SURFACE_SCAN_BLOCKS = 32;
    /**
     * A scan that reached air is cached for 20 ticks; one that hit the scan cap with water still
     * above is cached for only 4, so it is retried soon.
     */
    private static final int COMPLETE_SURFACE_CACHE_TICKS = 20;
    private static final int PARTIAL_SURFACE_CACHE_TICKS = 4;

    /**
     * These sentinels, together with cachedSurfaceUntil starting at 0, make the first surface
     * lookup miss the cache and scan.
     */
    private int cachedSurfaceColumnX = Integer.MIN_VALUE;
    private int cachedSurfaceColumnZ = Integer.MIN_VALUE;
    private long cachedSurfaceUntil;
    private double cachedWaterSurfaceY;

    public JaguarWaterLogic() {
    }

    /**
     * Worked vertical step: with the target height 2 blocks above, the raw speed is 2 * 0.12 =
     * 0.24, clamped to 0.08 without a shore exit; if motion.y is 0, the new vy is 0 * 0.6 + 0.08 *
     * 0.4 = 0.032, so the jaguar eases toward the target height over several calls instead of
     * jumping to it.
     */
    public void update(
        Jaguar jaguar,
        @Nullable LivingEntity target,
        boolean validTarget,
        @Nullable BlockPos waterExitTarget,
        boolean needsAir
    ) {
        final Vec3 motion = jaguar.getDeltaMovement();

        // Calculamos la posición objetivo vertical en el agua
        final double targetY = this.getTargetSwimY(jaguar, target, validTarget, waterExitTarget, needsAir);

        // Velocidad vertical proporcional a la distancia hasta la altura objetivo
        final double rawVerticalSpeed = (targetY - jaguar.getY()) * SWIM_DEPTH_CORRECTION;

        // Límite máximo de velocidad vertical, mayor cuando hay una salida en la costa
        final double maxVertical = waterExitTarget == null ? MAX_VERTICAL_SWIM_SPEED : MAX_SHORE_EXIT_VERTICAL_SWIM_SPEED;

        // Limita la velocidad vertical para que no exceda el máximo definido
        final double clampedVertical = Math.max(-maxVertical, Math.min(maxVertical, rawVerticalSpeed));

        // Combina la velocidad actual con la nueva usando amortiguación
        final double vy = motion.y * SWIM_VERTICAL_DAMPING + clampedVertical * (1.0D - SWIM_VERTICAL_DAMPING);

        // Obtenemos el movimiento horizontal, ya sea hacia la salida en la costa o hacia el objetivo
        final Vec3 horizontalMotion = this.updateHorizontalSwimMovement(jaguar, target, validTarget, waterExitTarget, motion);

        // Nueva velocidad: horizontal actualizado y vertical calculado
        jaguar.setDeltaMovement(horizontalMotion.x, vy, horizontalMotion.z);
    }

    /**
     * True only when air is not needed and a valid target is in water within 20 blocks (400
     * squared); this class itself never calls it.
     */
    public boolean shouldStayInWaterForTarget(Jaguar jaguar, @Nullable LivingEntity target, boolean validTarget, boolean needsAir) {
        return !needsAir
            && validTarget
            && target != null
            && target.isInWater()
            && jaguar.distanceToSqr(target) <= WATER_HUNT_STAY_DISTANCE_SQR;
    }

    /**
     * Picks the target height; the shore exit outranks pursuit, and pursuit outranks surface
     * floating.
     */
    private double getTargetSwimY(
        Jaguar jaguar,
        @Nullable LivingEntity target,
        boolean validTarget,
        @Nullable BlockPos waterExitTarget,
        boolean needsAir
    ) {
        // The exit only lifts the jaguar within 2 horizontal blocks (4.0 squared) of its centre;
        // farther away it keeps pursuit or surface height while swimming toward it.
        if (waterExitTarget != null && this.isNearShoreExit(jaguar, waterExitTarget)) {
            return waterExitTarget.getY() + SHORE_EXIT_TARGET_Y_OFFSET;
        }
        // target is non-null here because shouldUnderwaterPursue checks it; pursuit depth applies
        // only within 8 blocks (64 squared).
        if (!needsAir && this.shouldUnderwaterPursue(jaguar, target, validTarget)) {
            return target.getY() + UNDERWATER_PURSUIT_VERTICAL_OFFSET;
        }
        return this.getSurfaceSwimY(jaguar);
    }

    private boolean isNearShoreExit(Jaguar jaguar, BlockPos waterExitTarget) {
        // Measures to the centre of the exit block and ignores height, so only horizontal
        // closeness counts.
        final double targetX = waterExitTarget.getX() + 0.5D;
        final double targetZ = waterExitTarget.getZ() + 0.5D;
        final double dx = targetX - jaguar.getX();
        final double dz = targetZ - jaguar.getZ();
        return dx * dx + dz * dz <= SHORE_EXIT_RAISE_DISTANCE_SQR;
    }

    private Vec3 updateHorizontalSwimMovement(
        Jaguar jaguar,
        @Nullable LivingEntity target,
        boolean validTarget,
        @Nullable BlockPos waterExitTarget,
        Vec3 motion
    ) {
        final Vec3 direction = this.getHorizontalSwimDirection(jaguar, target, validTarget, waterExitTarget);

        // A near-zero direction, with no target or when already over the exit centre, keeps the
        // old motion and avoids normalizing a zero vector.
        if (direction.lengthSqr() < 0.0001D) {
            return motion;
        }

        if (waterExitTarget != null) {
            final Vec3 desired = direction.normalize().scale(MAX_HORIZONTAL_SWIM_SPEED);
            final Vec3 current = new Vec3(motion.x, 0D, motion.z);
            Vec3 boundedCurrent = current;
            // If current motion points more than 90 degrees away from the exit, it is cut to 20%
            // first; for example, current x = -0.2 and desired x = 0.24 give -0.04 * 0.55 + 0.24 *
            // 0.45 = 0.086, so the jaguar already moves toward the shore instead of drifting back.
            if (current.lengthSqr() > 0.0001D && current.normalize().dot(desired.normalize()) < 0.0D) {
                boundedCurrent = current.scale(SHORE_EXIT_BACKWARD_DAMPING);
            }

            // The shore path blends 55% of the kept motion with 45% of the full 0.24 speed each
            // call, instead of adding a small fixed acceleration.
            final Vec3 steered = boundedCurrent.scale(1.0D - SHORE_EXIT_SWIM_STEERING).add(desired.scale(SHORE_EXIT_SWIM_STEERING));
            return new Vec3(
                steered.x,
                motion.y,
                steered.z
            );
        }

        // Toward a target it adds 0.035 per call and then clamps; for example, 0.22 along the
        // heading becomes 0.255 and is scaled back to 0.24.
        final Vec3 accelerated = new Vec3(motion.x, 0D, motion.z).add(direction.normalize().scale(HORIZONTAL_SWIM_ACCELERATION));
        final double horizontalSpeedSqr = accelerated.horizontalDistanceSqr();
        final double maxSpeedSqr = MAX_HORIZONTAL_SWIM_SPEED * MAX_HORIZONTAL_SWIM_SPEED;

        final Vec3 clamped = horizontalSpeedSqr > maxSpeedSqr
            ? accelerated.normalize().scale(MAX_HORIZONTAL_SWIM_SPEED)
            : accelerated;

        // motion.y passes through unchanged; update replaces it with its own vy.
        return new Vec3(clamped.x, motion.y, clamped.z);
    }

    private Vec3 getHorizontalSwimDirection(Jaguar jaguar, @Nullable LivingEntity target, boolean validTarget, @Nullable BlockPos waterExitTarget) {
        // A pending shore exit overrides chasing the target horizontally as well.
        if (waterExitTarget != null) {
            return new Vec3(waterExitTarget.getX() + 0.5D - jaguar.getX(), 0D, waterExitTarget.getZ() + 0.5D - jaguar.getZ());
        }

        if (validTarget && target != null) {
            return new Vec3(target.getX() - jaguar.getX(), 0D, target.getZ() - jaguar.getZ());
        }

        return Vec3.ZERO;
    }

    private boolean shouldUnderwaterPursue(Jaguar jaguar, @Nullable LivingEntity target, boolean validTarget) {
        return validTarget && target != null && target.isInWater() && jaguar.distanceToSqr(target) <= UNDERWATER_PURSUIT_DISTANCE_SQR;
    }

    private double getSurfaceSwimY(Jaguar jaguar) {
        final BlockPos currentPos = jaguar.blockPosition();
        final long gameTime = jaguar.level().getGameTime();
        // On a cache hit only the depth ratio is recomputed, because the breathing phase changes
        // every tick and the ratio depends on baby state.
        if (currentPos.getX() == this.cachedSurfaceColumnX
            && currentPos.getZ() == this.cachedSurfaceColumnZ
            && gameTime < this.cachedSurfaceUntil) {
            return this.cachedWaterSurfaceY - jaguar.getBbHeight() * this.getSurfaceSubmergedRatio(jaguar);
        }

        BlockPos waterPos = jaguar.blockPosition();

        // When the feet block is not water, the scan starts one block lower, covering a jaguar
        // whose feet are just above the top water block.
        if (!jaguar.level().getFluidState(waterPos).is(FluidTags.WATER)) {
            waterPos = waterPos.below();
        }

        int scannedBlocks = 0;
        // The post-increment stops the loop after 32 upward steps even when water continues.
        while (scannedBlocks++ < MAX_SURFACE_SCAN_BLOCKS && jaguar.level().getFluidState(waterPos.above()).is(FluidTags.WATER)) {
            waterPos = waterPos.above();
        }

        // This is false only when the scan stopped at its cap with water still above, which
        // selects the shorter cache time.
        final boolean completeSurface = !jaguar.level().getFluidState(waterPos.above()).is(FluidTags.WATER);
        this.cachedSurfaceColumnX = currentPos.getX();
        this.cachedSurfaceColumnZ = currentPos.getZ();
        // The fluid height adds the partial fill of the top block, so a block only partly filled
        // gives a surface below the next block boundary.
        this.cachedWaterSurfaceY = waterPos.getY() + jaguar.level().getFluidState(waterPos).getHeight(jaguar.level(), waterPos);
        this.cachedSurfaceUntil = gameTime + (completeSurface ? COMPLETE_SURFACE_CACHE_TICKS : PARTIAL_SURFACE_CACHE_TICKS);
        return this.cachedWaterSurfaceY - jaguar.getBbHeight() * this.getSurfaceSubmergedRatio(jaguar);
    }

    /**
     * Example for an adult: at cycle tick 12, phase is 0.5 and the sine is 1, so the ratio goes
     * from 0.6 to 0.5 and the jaguar rises by a tenth of its height; at ticks 0 and 24 the ratio
     * is back near 0.6.
     */
    private double getSurfaceSubmergedRatio(Jaguar jaguar) {
        final double normalRatio = jaguar.isBaby() ? BABY_SURFACE_SWIM_SUBMERGED_RATIO : SURFACE_SWIM_SUBMERGED_RATIO;
        final double breathRatio = jaguar.isBaby() ? BABY_SURFACE_SWIM_BREATH_RATIO : SURFACE_SWIM_BREATH_RATIO;
        // The phase comes from world game time, so all jaguars in the same world breathe in step.
        final long cycleTick = jaguar.level().getGameTime() % SURFACE_BREATH_CYCLE_TICKS;
        if (cycleTick >= SURFACE_BREATH_WINDOW_TICKS) {
            return normalRatio;
        }

        final double phase = cycleTick / (double) SURFACE_BREATH_WINDOW_TICKS;
        final double wave = Math.sin(Math.PI * phase);
        return normalRatio + (breathRatio - normalRatio) * wave;
    }
}
