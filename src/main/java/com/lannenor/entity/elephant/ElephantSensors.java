/*
 * Runs the spatial queries an elephant needs: the nearest player within warning range, the nearest
 * tracked hay placed by one player or by anyone the elephant trusts, and the nearest grass or
 * leaves to eat. Hay queries delegate to ElephantPlacedHayTracker with a fixed box of 10 blocks
 * horizontally and -2 to +6 vertically. isValidPlacedHay re-applies that box before asking the
 * tracker, so a hay target found earlier fails once the elephant moves too far from it. The class
 * holds only constants.
 */
package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElephantSensors {
    private static final double WARNING_PLAYER_RADIUS = 10.0D;
    private static final int HAY_HORIZONTAL_RADIUS = 10;
    private static final int HAY_MIN_VERTICAL_OFFSET = -2;
    private static final int HAY_MAX_VERTICAL_OFFSET = 6;
    private static final int VEGETATION_HORIZONTAL_RADIUS = 16;
    private static final int VEGETATION_MIN_VERTICAL_OFFSET = -2;
    private static final int VEGETATION_MAX_VERTICAL_OFFSET = 6;

    @Nullable
    public Player findNearestWarningPlayer(Elephant elephant) {
        // Baby elephants never pick a player to warn.
        if (elephant.isBaby()) {
            return null;
        }

        // Inflating the bounding box gives a cube, whose corners lie farther than 10 blocks away.
        // The exact distance test below trims the cube to the true radius.
        AABB searchArea = elephant.getBoundingBox().inflate(WARNING_PLAYER_RADIUS);
        Player closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (Player player : elephant.level().getEntitiesOfClass(Player.class, searchArea,
                player -> elephant.isValidWarningPlayer(player))) {
            // The distance runs from the player's mid-height point to the nearest point of the
            // elephant's box, and is 0 when that point is inside the box.
            double distance = distanceToBoundsSqr(elephant, player);
            // For example, a player 8 blocks out along x and 8 along z from the box is inside the
            // inflated cube, but the squared distance is 128, which is more than 100, so the
            // player is skipped.
            if (distance > WARNING_PLAYER_RADIUS * WARNING_PLAYER_RADIUS) {
                continue;
            }
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = player;
            }
        }

        return closest;
    }

    /**
     * Checks distance only. Unlike findNearestWarningPlayer, it applies neither the baby check nor
     * isValidWarningPlayer.
     */
    public boolean isWithinWarningRadius(Elephant elephant, Player player) {
        return distanceToBoundsSqr(elephant, player) <= WARNING_PLAYER_RADIUS * WARNING_PLAYER_RADIUS;
    }

    @Nullable
    public BlockPos findPlacedHay(Elephant elephant, UUID playerUuid, Set<BlockPos> excludedPositions) {
        return ElephantPlacedHayTracker.findNearestValidHay(elephant.level(), elephant.blockPosition(), playerUuid,
                HAY_HORIZONTAL_RADIUS, HAY_MIN_VERTICAL_OFFSET, HAY_MAX_VERTICAL_OFFSET, excludedPositions);
    }

    public boolean isValidPlacedHay(Elephant elephant, BlockPos pos, UUID playerUuid) {
        // The bounds are inclusive and match the box used by findPlacedHay, so any position that
        // search returns passes the range part here.
        return Math.abs(pos.getX() - elephant.blockPosition().getX()) <= HAY_HORIZONTAL_RADIUS
                && Math.abs(pos.getZ() - elephant.blockPosition().getZ()) <= HAY_HORIZONTAL_RADIUS
                && pos.getY() - elephant.blockPosition().getY() >= HAY_MIN_VERTICAL_OFFSET
                && pos.getY() - elephant.blockPosition().getY() <= HAY_MAX_VERTICAL_OFFSET
                && ElephantPlacedHayTracker.isValidPlacedHay(elephant.level(), pos, playerUuid);
    }

    @Nullable
    public ElephantPlacedHayTracker.TrackedHay findPlacedHealingHay(Elephant elephant, Set<BlockPos> excludedPositions) {
        // Passing isTrusted as the predicate accepts hay placed by any trusted player. The
        // returned record tells the caller which player that was.
        return ElephantPlacedHayTracker.findNearestValidHay(elephant.level(), elephant.blockPosition(),
                elephant::isTrusted, HAY_HORIZONTAL_RADIUS, HAY_MIN_VERTICAL_OFFSET, HAY_MAX_VERTICAL_OFFSET,
                excludedPositions);
    }

    @Nullable
    public VegetationTarget findVegetationTarget(Elephant elephant) {
        BlockPos origin = elephant.blockPosition();
        BlockPos grass = null;
        BlockPos leaves = null;
        double grassDistance = Double.MAX_VALUE;
        double leavesDistance = Double.MAX_VALUE;

        // Scans 9 layers of 33 by 33 columns, so each call makes 9801 block checks.
        for (int y = VEGETATION_MIN_VERTICAL_OFFSET; y <= VEGETATION_MAX_VERTICAL_OFFSET; y++) {
            for (int x = -VEGETATION_HORIZONTAL_RADIUS; x <= VEGETATION_HORIZONTAL_RADIUS; x++) {
                for (int z = -VEGETATION_HORIZONTAL_RADIUS; z <= VEGETATION_HORIZONTAL_RADIUS; z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    // Positions in unloaded chunks are skipped.
                    if (!elephant.level().isLoaded(pos)) {
                        continue;
                    }

                    // A null result means the block is not food. Any type other than GRASS or
                    // LEAVES is ignored by the branches below.
                    ElephantFoodType foodType = ElephantFoodType.fromVegetation(elephant.level().getBlockState(pos));
                    if (foodType == null) {
                        continue;
                    }

                    double distance = origin.distSqr(pos);
                    // The strict comparison keeps the first of equally distant blocks in scan
                    // order: y rising from -2, then x, then z.
                    if (foodType == ElephantFoodType.GRASS && distance < grassDistance) {
                        grass = pos.immutable();
                        grassDistance = distance;
                    } else if (foodType == ElephantFoodType.LEAVES && distance < leavesDistance) {
                        leaves = pos.immutable();
                        leavesDistance = distance;
                    }
                }
            }
        }

        if (grass == null) {
            return leaves == null ? null : new VegetationTarget(leaves, ElephantFoodType.LEAVES);
        }
        if (leaves == null) {
            return new VegetationTarget(grass, ElephantFoodType.GRASS);
        }

        // When both kinds are found, the choice is a coin flip regardless of which one is closer.
        return elephant.getRandom().nextBoolean()
                ? new VegetationTarget(grass, ElephantFoodType.GRASS)
                : new VegetationTarget(leaves, ElephantFoodType.LEAVES);
    }

    public boolean isValidVegetationTarget(Elephant elephant, BlockPos pos, ElephantFoodType foodType) {
        // HAY is always rejected, so only vegetation types can pass this check.
        return foodType != ElephantFoodType.HAY
                && elephant.level().isLoaded(pos)
                && foodType.matches(elephant.level().getBlockState(pos));
    }

    private double distanceToBoundsSqr(Elephant elephant, Player player) {
        // The player's position is its feet, so half the bounding box height is added to reach its
        // centre.
        Vec3 playerCenter = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        AABB elephantBounds = elephant.getBoundingBox();
        double dx = axisDistance(playerCenter.x, elephantBounds.minX, elephantBounds.maxX);
        double dy = axisDistance(playerCenter.y, elephantBounds.minY, elephantBounds.maxY);
        double dz = axisDistance(playerCenter.z, elephantBounds.minZ, elephantBounds.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Returns how far the value lies outside the range, or 0 inside it. For example, value 5 with
     * min 1 and max 3 gives 2.
     */
    private double axisDistance(double value, double min, double max) {
        if (value < min) {
            return min - value;
        }
        if (value > max) {
            return value - max;
        }
        return 0.0D;
    }

    public record VegetationTarget(BlockPos pos, ElephantFoodType foodType) {
    }
}
