/*
 * Records which player placed each hay block, keyed by dimension and position, in one static map
 * shared by every level. An entry expires 12000 game ticks after it was placed. recordPlacedHay
 * adds or overwrites an entry. isValidPlacedHay and the findNearestValidHay overloads check
 * entries against the live world and drop stale ones as they go, and consumePlacedHay removes an
 * entry once it has been used. Expiry is lazy: cleanup runs only from recordPlacedHay and the
 * search.
 */
package com.lannenor.entity.elephant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class ElephantPlacedHayTracker {
    /**
     * The expiry comparison is strict, so hay placed at tick 1000 is still live at tick 13000 and
     * expired at tick 13001.
     */
    private static final long PLACED_HAY_TTL_TICKS = 12000L;
    /**
     * One map holds entries for all dimensions. The key includes the dimension, so the same
     * coordinates in two dimensions are separate entries.
     */
    private static final Map<PlacedHayKey, PlacedHay> PLACED_HAY = new HashMap<>();

    private ElephantPlacedHayTracker() {
    }

    public static void recordPlacedHay(Level level, BlockPos pos, Player player) {
        cleanup(level.getGameTime());
        // The position is made immutable so a mutable position held by the caller cannot change
        // the key later. Placing hay again at the same spot overwrites the placer and restarts the
        // timer.
        PLACED_HAY.put(new PlacedHayKey(level.dimension(), pos.immutable()),
                new PlacedHay(player.getUUID(), level.getGameTime()));
    }

    /**
     * Returns true only when an entry exists, has not expired, the block is still hay and the
     * placer matches. Expired entries and entries whose block is gone are removed. An entry with a
     * different placer is kept.
     */
    public static boolean isValidPlacedHay(Level level, BlockPos pos, UUID playerUuid) {
        PlacedHayKey key = new PlacedHayKey(level.dimension(), pos.immutable());
        PlacedHay placedHay = PLACED_HAY.get(key);
        if (placedHay == null) {
            return false;
        }
        if (isExpired(level.getGameTime(), placedHay) || !level.getBlockState(pos).is(Blocks.HAY_BLOCK)) {
            PLACED_HAY.remove(key);
            return false;
        }
        return placedHay.playerUuid().equals(playerUuid);
    }

    @Nullable
    public static BlockPos findNearestValidHay(Level level, BlockPos origin, UUID playerUuid, int horizontalRadius,
            int minOffsetY, int maxOffsetY, Set<BlockPos> excludedPositions) {
        // The equals predicate limits the search to hay placed by this one player.
        TrackedHay trackedHay = findNearestValidHay(level, origin, playerUuid::equals, horizontalRadius, minOffsetY,
                maxOffsetY, excludedPositions);
        return trackedHay == null ? null : trackedHay.pos();
    }

    /**
     * Returns the position together with its placer, so a predicate that accepts several placers
     * can still tell the caller who placed the chosen block.
     */
    @Nullable
    public static TrackedHay findNearestValidHay(Level level, BlockPos origin, Predicate<UUID> allowedPlacer,
            int horizontalRadius, int minOffsetY, int maxOffsetY, Set<BlockPos> excludedPositions) {
        cleanup(level.getGameTime());

        BlockPos closest = null;
        UUID closestPlacer = null;
        double closestDistance = Double.MAX_VALUE;

        Iterator<Map.Entry<PlacedHayKey, PlacedHay>> iterator = PLACED_HAY.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PlacedHayKey, PlacedHay> entry = iterator.next();
            PlacedHayKey key = entry.getKey();
            PlacedHay placedHay = entry.getValue();

            // Dimension and placer are filtered before any world read, so entries from other
            // dimensions never look up block state in this level.
            if (!key.dimension().equals(level.dimension()) || !allowedPlacer.test(placedHay.playerUuid())) {
                continue;
            }

            BlockPos placedPos = key.pos();
            int offsetY = placedPos.getY() - origin.getY();
            // The horizontal range is a square, not a circle. The vertical range is asymmetric:
            // with origin y 64, min -2 and max 6, only y 62 to 70 passes.
            if (Math.abs(placedPos.getX() - origin.getX()) > horizontalRadius
                    || Math.abs(placedPos.getZ() - origin.getZ()) > horizontalRadius
                    || offsetY < minOffsetY
                    || offsetY > maxOffsetY) {
                continue;
            }

            // Entries in unloaded chunks are removed here rather than skipped, so that hay loses
            // its record.
            if (!level.isLoaded(placedPos) || isExpired(level.getGameTime(), placedHay)
                    || !level.getBlockState(placedPos).is(Blocks.HAY_BLOCK)) {
                iterator.remove();
                continue;
            }

            // Excluded positions are skipped but stay in the map. This check comes after
            // validation, so a broken excluded block is still purged.
            if (excludedPositions.contains(placedPos)) {
                continue;
            }

            double distance = origin.distSqr(placedPos);
            // The strict comparison keeps the first of equally distant entries, and which one
            // comes first depends on HashMap iteration order.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = placedPos.immutable();
                closestPlacer = placedHay.playerUuid();
            }
        }

        return closest == null ? null : new TrackedHay(closest, closestPlacer);
    }

    /**
     * Removing a position with no entry does nothing.
     */
    public static void consumePlacedHay(Level level, BlockPos pos) {
        PLACED_HAY.remove(new PlacedHayKey(level.dimension(), pos.immutable()));
    }

    private static void cleanup(long gameTime) {
        Iterator<PlacedHay> iterator = PLACED_HAY.values().iterator();
        while (iterator.hasNext()) {
            if (isExpired(gameTime, iterator.next())) {
                iterator.remove();
            }
        }
    }

    private static boolean isExpired(long gameTime, PlacedHay placedHay) {
        return gameTime - placedHay.gameTime() > PLACED_HAY_TTL_TICKS;
    }

    private record PlacedHayKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record PlacedHay(UUID playerUuid, long gameTime) {
    }

    public record TrackedHay(BlockPos pos, UUID playerUuid) {
    }
}
