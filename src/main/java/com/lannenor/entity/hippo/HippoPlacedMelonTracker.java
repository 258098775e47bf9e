/*
 * Records which player placed a melon block at each position, in one static map keyed by dimension
 * and position and shared by every level, so hippo logic can ask whether a nearby melon belongs to
 * a given player. recordPlacedMelon adds or overwrites entries. getValidPlacedMelonOwner,
 * isValidPlacedMelon and findNearestValidMelon read them and drop entries that have expired or
 * whose block is no longer a melon, and consumePlacedMelon removes one. Entries expire after a
 * fixed tick count, and cleanup sweeps expired entries whenever a melon is recorded or searched
 * for.
 */
package com.lannenor.entity.hippo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class HippoPlacedMelonTracker {
	/**
	 * Expiry uses a strict greater-than, so a melon recorded at tick 1000 is still valid at tick
	 * 13000 and expires at tick 13001.
	 */
	private static final long PLACED_MELON_TTL_TICKS = 12_000L;
	/**
	 * The dimension is part of the key so the same coordinates in two dimensions stay separate,
	 * and each position holds one owner.
	 */
	private static final Map<PlacedMelonKey, PlacedMelon> PLACED_MELONS = new HashMap<>();

	private HippoPlacedMelonTracker() {
	}

	public static void recordPlacedMelon(Level level, BlockPos pos, Player player) {
		cleanup(level.getGameTime());
		// The position is made immutable because a mutable key that changed later could no longer
		// be found by hash. Recording the same spot again replaces the owner and restarts the
		// timer.
		PLACED_MELONS.put(new PlacedMelonKey(level.dimension(), pos.immutable()), new PlacedMelon(player.getUUID(), level.getGameTime()));
	}

	public static boolean isValidPlacedMelon(Level level, BlockPos pos, Player player) {
		UUID ownerUuid = getValidPlacedMelonOwner(level, pos);
		return ownerUuid != null && ownerUuid.equals(player.getUUID());
	}

	@Nullable
	public static UUID getValidPlacedMelonOwner(Level level, BlockPos pos) {
		PlacedMelonKey key = new PlacedMelonKey(level.dimension(), pos.immutable());
		PlacedMelon placedMelon = PLACED_MELONS.get(key);
		if (placedMelon == null) {
			return null;
		}

		// Validation is lazy: an expired entry, or one whose block has been replaced, is deleted
		// on lookup and reported as having no owner.
		if (isExpired(level.getGameTime(), placedMelon) || !level.getBlockState(pos).is(Blocks.MELON)) {
			PLACED_MELONS.remove(key);
			return null;
		}

		return placedMelon.playerUuid();
	}

	@Nullable
	public static BlockPos findNearestValidMelon(Level level, BlockPos origin, Player player, int horizontalRadius, int verticalRadius) {
		cleanup(level.getGameTime());
		BlockPos bestPos = null;
		double bestDistanceSqr = Double.MAX_VALUE;
		Iterator<Map.Entry<PlacedMelonKey, PlacedMelon>> iterator = PLACED_MELONS.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<PlacedMelonKey, PlacedMelon> entry = iterator.next();
			PlacedMelonKey key = entry.getKey();
			PlacedMelon placedMelon = entry.getValue();
			// Entries for other dimensions or other players are skipped and left in the map.
			if (!key.dimension().equals(level.dimension()) || !placedMelon.playerUuid().equals(player.getUUID())) {
				continue;
			}

			BlockPos pos = key.pos();
			// The range test is a box, checked per axis: with radius 10, a melon 10 blocks off in
			// both X and Z passes. Among the melons that pass, the nearest by squared
			// straight-line distance wins.
			if (Math.abs(pos.getX() - origin.getX()) > horizontalRadius
				|| Math.abs(pos.getZ() - origin.getZ()) > horizontalRadius
				|| Math.abs(pos.getY() - origin.getY()) > verticalRadius) {
				continue;
			}

			// isLoaded is checked first so no block state is read from unloaded chunks. Unloaded,
			// expired or replaced entries are removed through the iterator, which is how entries
			// can be deleted during the loop.
			if (!level.isLoaded(pos) || isExpired(level.getGameTime(), placedMelon) || !level.getBlockState(pos).is(Blocks.MELON)) {
				iterator.remove();
				continue;
			}

			double distanceSqr = origin.distSqr(pos);
			if (distanceSqr < bestDistanceSqr) {
				bestDistanceSqr = distanceSqr;
				// The strict less-than keeps the first of equally distant melons, and HashMap
				// iteration order decides which one that is.
				bestPos = pos.immutable();
			}
		}

		return bestPos;
	}

	public static void consumePlacedMelon(Level level, BlockPos pos) {
		// Removes the entry without checking its owner or the block.
		PLACED_MELONS.remove(new PlacedMelonKey(level.dimension(), pos.immutable()));
	}

	/**
	 * Removes expired entries only; block changes are detected only by the lookups.
	 */
	private static void cleanup(long gameTime) {
		Iterator<PlacedMelon> iterator = PLACED_MELONS.values().iterator();
		while (iterator.hasNext()) {
			if (isExpired(gameTime, iterator.next())) {
				iterator.remove();
			}
		}
	}

	private static boolean isExpired(long gameTime, PlacedMelon placedMelon) {
		return gameTime - placedMelon.gameTime() > PLACED_MELON_TTL_TICKS;
	}

	private record PlacedMelonKey(ResourceKey<Level> dimension, BlockPos pos) {
	}

	private record PlacedMelon(UUID playerUuid, long gameTime) {
	}
}
