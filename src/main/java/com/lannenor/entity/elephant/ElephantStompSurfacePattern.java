/*
 * Chooses the blocks a stomp visibly cracks and rolls repeatable per-block effect values for them.
 * collectSurfaces visits each column whose centre lies within 4 blocks horizontally of the impact
 * and keeps the highest solid, breakable, uncovered top within a small height band. sample seeds a
 * random stream from the impact seed and block position, so the same seed always yields the same
 * pattern. seedFor builds such a seed from an elephant UUID and an action counter. The stage and
 * timing constants are also read by ElephantStompCrackEffect.
 */
package com.lannenor.entity.elephant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ElephantStompSurfacePattern {
    public static final double VISUAL_RADIUS = 4.0D;
    public static final int MIN_INITIAL_STAGE = 2;
    public static final int MAX_INITIAL_STAGE = 6;
    public static final int MAX_ACCUMULATED_STAGE = 9;
    public static final int FADE_DELAY_TICKS = 300;
    public static final int TOTAL_DURATION_TICKS = 400;
    public static final int MAX_RAISED_BLOCKS_PER_IMPACT = 10;
    public static final float MIN_RAISE = 0.04F;
    public static final float MAX_RAISE = 0.15F;

    /**
     * Each column is scanned from one block above the impact's block y down to three below, five
     * blocks in all.
     */
    private static final int SURFACE_SCAN_UP = 1;
    private static final int SURFACE_SCAN_DOWN = 3;
    /**
     * A surface top must lie no more than 1.25 above and no more than 1.5 below the exact impact
     * y.
     */
    private static final double MAX_SURFACE_RISE = 1.25D;
    private static final double MAX_SURFACE_DROP = 1.5D;

    private static final float MIN_TILT_DEGREES = 0.75F;
    private static final float MAX_TILT_DEGREES = 2.5F;
    /**
     * The raise chance rises linearly from 0.14 at the edge of the radius to 0.30 at the centre.
     */
    private static final float BASE_RAISE_CHANCE = 0.14F;
    private static final float CENTER_RAISE_BONUS = 0.16F;

    private ElephantStompSurfacePattern() {
    }

    public static long seedFor(UUID elephantUuid, int actionSequence) {
        long uuidSeed = elephantUuid.getMostSignificantBits()
                ^ Long.rotateLeft(elephantUuid.getLeastSignificantBits(), 29);
        // The action sequence is read as unsigned, so negative counters map to large positive
        // values rather than repeating others. The product is then scrambled by mix64.
        long sequenceSeed = Integer.toUnsignedLong(actionSequence) * 0x9E3779B97F4A7C15L;
        return mix64(uuidSeed ^ sequenceSeed);
    }

    public static List<Surface> collectSurfaces(BlockGetter level, Vec3 impactOrigin) {
        List<Surface> surfaces = new ArrayList<>();
        // For example, an origin x of 10.3 gives columns 6 through 14. The circular test below
        // then trims the corners.
        int minX = Mth.floor(impactOrigin.x - VISUAL_RADIUS);
        int maxX = Mth.floor(impactOrigin.x + VISUAL_RADIUS);
        int minZ = Mth.floor(impactOrigin.z - VISUAL_RADIUS);
        int maxZ = Mth.floor(impactOrigin.z + VISUAL_RADIUS);
        int referenceY = Mth.floor(impactOrigin.y);
        double radiusSqr = VISUAL_RADIUS * VISUAL_RADIUS;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Distance is measured to the column centre, so column 14 with origin x 10.3 has
                // deltaX 4.2 and is excluded for every z.
                double deltaX = x + 0.5D - impactOrigin.x;
                double deltaZ = z + 0.5D - impactOrigin.z;
                double distanceSqr = deltaX * deltaX + deltaZ * deltaZ;
                if (distanceSqr > radiusSqr) {
                    continue;
                }

                Surface surface = findVisibleSurface(level, x, z, referenceY, impactOrigin.y, distanceSqr);
                if (surface != null) {
                    surfaces.add(surface);
                }
            }
        }
        return surfaces;
    }

    public static Sample sample(long impactSeed, Surface surface) {
        // Mixing the position into the seed gives each block its own stream. The order of the
        // draws below fixes every value, so reordering them changes the whole pattern for a given
        // seed.
        RandomSource random = RandomSource.create(mix64(impactSeed ^ surface.pos.asLong()));
        double centerFactor = centerFactor(surface.distanceSqr);

        // centerFactor is 1 at the centre and 0 at the radius. At distance 1 it is 0.75, which
        // floors to 2 after multiplying by 3, so the contribution is 4 or 5. At the edge it is 2
        // or 3, and 6 is reached only at the exact centre.
        int contribution = Mth.clamp(
                MIN_INITIAL_STAGE + Mth.floor(centerFactor * 3.0D) + random.nextInt(2),
                MIN_INITIAL_STAGE,
                MAX_INITIAL_STAGE);

        float raiseRoll = random.nextFloat();
        float raiseChance = BASE_RAISE_CHANCE + (float) centerFactor * CENTER_RAISE_BONUS;
        float raise = Mth.lerp(random.nextFloat(), MIN_RAISE, MAX_RAISE);
        float tiltMagnitude = Mth.lerp(random.nextFloat(), MIN_TILT_DEGREES, MAX_TILT_DEGREES);
        // The tilt direction is a random angle in radians. Its cosine and sine split a tilt of
        // 0.75 to 2.5 degrees between the x and z axes.
        float tiltDirection = random.nextFloat() * (float) (Math.PI * 2.0D);
        float tiltX = Mth.cos(tiltDirection) * tiltMagnitude;
        float tiltZ = Mth.sin(tiltDirection) * tiltMagnitude;
        return new Sample(contribution, raiseRoll, raiseRoll < raiseChance, raise, tiltX, tiltZ);
    }

    /**
     * Columns beyond the radius are filtered out earlier, so this never goes negative.
     */
    private static double centerFactor(double distanceSqr) {
        return 1.0D - Math.sqrt(distanceSqr) / VISUAL_RADIUS;
    }

    @Nullable
    private static Surface findVisibleSurface(BlockGetter level, int x, int z, int referenceY, double impactY,
            double distanceSqr) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = referenceY + SURFACE_SCAN_UP; y >= referenceY - SURFACE_SCAN_DOWN; y--) {
            cursor.set(x, y, z);
            BlockState state = level.getBlockState(cursor);
            // Skips air, blocks with block entities, blocks holding any fluid (including
            // waterlogged ones) and unbreakable blocks, which report a negative destroy speed.
            if (state.isAir()
                    || state.hasBlockEntity()
                    || !state.getFluidState().isEmpty()
                    || state.getDestroySpeed(level, cursor) < 0.0F) {
                continue;
            }

            VoxelShape collision = state.getCollisionShape(level, cursor);
            if (collision.isEmpty()) {
                continue;
            }

            // Uses the top of the collision shape, so a bottom slab at y 63 gives 63.5. With an
            // impact y of 64.0, tops from 62.5 to 65.25 are accepted.
            double surfaceY = y + collision.max(Direction.Axis.Y);
            if (surfaceY > impactY + MAX_SURFACE_RISE || surfaceY < impactY - MAX_SURFACE_DROP) {
                continue;
            }

            BlockPos above = cursor.above();
            // A block covered by fluid or by anything with collision is skipped, and the scan
            // continues downward. The first match from the top is returned.
            if (!level.getFluidState(above).isEmpty()
                    || !level.getBlockState(above).getCollisionShape(level, above).isEmpty()) {
                continue;
            }

            return new Surface(cursor.immutable(), state, distanceSqr);
        }
        return null;
    }

    /**
     * Spreads the input bits through xor-shifts and multiplications before the value is used as a
     * seed.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    /**
     * distanceSqr is the horizontal squared distance from the impact to the column centre.
     */
    public record Surface(BlockPos pos, BlockState state, double distanceSqr) {
    }

    /**
     * raiseCandidate is true when raiseRoll fell below the distance-scaled raise chance. The roll
     * itself is also returned.
     */
    public record Sample(int contribution, float raiseRoll, boolean raiseCandidate, float raise, float tiltX,
            float tiltZ) {
    }
}
