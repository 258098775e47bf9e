/*
 * Gathers a hippo's per-tick perception into a Snapshot and provides block searches for food and
 * pacifying melons. scan works out the water state and whether an adult hippo rests on a sturdy
 * bottom while fully underwater. On land it picks warning and attack targets, preferring the
 * nearest eligible player and falling back to the nearest animal threat only when no player is in
 * range. In water only the water-attack search runs. Distances are measured to the hippo's
 * bounding box rather than its centre, so a target beside a large hippo counts as close. Food
 * searches scan a fixed block box around the hippo, and melon searches delegate to
 * HippoPlacedMelonTracker so only melons placed by the given player count.
 */
package com.lannenor.entity.hippo;

import com.lannenor.entity.Hippo;
import com.lannenor.registry.ModEntityTypeTags;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HippoSensors {
	private static final int FOOD_SEARCH_HORIZONTAL_RADIUS = 20;
	private static final int FOOD_SEARCH_VERTICAL_RADIUS = 2;
	private static final double WARNING_PLAYER_RADIUS = 10.0D;
	private static final double ATTACK_PLAYER_RADIUS = 5.0D;
	private static final double WATER_ATTACK_HORIZONTAL_RADIUS = 20.0D;
	private static final double WATER_ATTACK_VERTICAL_RADIUS = 2.0D;
	private static final double WATER_BOTTOM_CONTACT_TOLERANCE = 0.05D;
	private static final int PACIFY_MELON_HORIZONTAL_RADIUS = 10;
	private static final int PACIFY_MELON_VERTICAL_RADIUS = 2;

	public Snapshot scan(Hippo hippo) {
		LivingEntity target = hippo.getTarget();
		boolean hasTarget = hippo.isValidCombatTarget(target);
		// A hippo counts as moving if its horizontal speed exceeds about 0.01 blocks per tick
		// (squared 0.0001) or if a path is still running.
		boolean moving = hippo.getDeltaMovement().horizontalDistanceSqr() > 0.0001D || hippo.getNavigation().isInProgress();
		boolean inWater = hippo.isInWaterOrBubble();
		LivingEntity playerWarningTarget = findNearestPlayer(hippo, inWater, WARNING_PLAYER_RADIUS);
		LivingEntity playerAttackTarget = findNearestPlayer(hippo, inWater, ATTACK_PLAYER_RADIUS);

		// The checks short-circuit, so the submersion and bottom checks run only for adults that
		// are in water.
		return new Snapshot(inWater,
			hasTarget,
			moving,
			!hippo.isBaby() && inWater && isFullySubmerged(hippo) && isOnWaterBottom(hippo),
			playerWarningTarget != null ? playerWarningTarget : findNearestAnimalThreat(hippo, inWater, WARNING_PLAYER_RADIUS),
			playerAttackTarget != null ? playerAttackTarget : findNearestAnimalThreat(hippo, inWater, ATTACK_PLAYER_RADIUS),
			findWaterAttackPlayer(hippo, inWater));
	}

	/**
	 * Each target is null when nothing qualifies. On land waterAttackTarget is always null, and in
	 * water the other two targets are always null.
	 */
	public record Snapshot(boolean inWater,
					 boolean hasCombatTarget,
					 boolean moving,
					 boolean onWaterBottom,
					 @Nullable LivingEntity warningTarget,
					 @Nullable LivingEntity attackTarget,
					 @Nullable LivingEntity waterAttackTarget) {
	}

	@Nullable
	private Player findNearestPlayer(Hippo hippo, boolean inWater, double radius) {
		// Babies never pick land targets, and a hippo in water never does either.
		if (hippo.isBaby() || inWater) {
			return null;
		}

		// Inflating the box gives a cube, so the exact distance check below trims its corners. A
		// player 8 blocks off in both X and Z passes the cube, but at about 11.3 blocks is
		// rejected for radius 10.
		AABB searchArea = hippo.getBoundingBox().inflate(radius);
		Player nearest = null;
		double nearestDistanceSqr = Double.MAX_VALUE;
		for (Player player : hippo.level().getEntitiesOfClass(Player.class,
			searchArea,
			candidate -> !candidate.isCreative() && !candidate.isSpectator() && !hippo.isPacifiedFor(candidate))) {
			double distanceSqr = distanceToHippoBoundsSqr(hippo, player);
			if (distanceSqr <= radius * radius && distanceSqr < nearestDistanceSqr) {
				nearestDistanceSqr = distanceSqr;
				nearest = player;
			}
		}
		return nearest;
	}

	@Nullable
	private PathfinderMob findNearestAnimalThreat(Hippo hippo, boolean inWater, double radius) {
		if (hippo.isBaby() || inWater) {
			return null;
		}

		AABB searchArea = hippo.getBoundingBox().inflate(radius);
		PathfinderMob nearest = null;
		double nearestDistanceSqr = Double.MAX_VALUE;
		for (Animal animal : hippo.level().getEntitiesOfClass(Animal.class, searchArea, candidate -> isValidAnimalThreat(hippo, candidate))) {
			double distanceSqr = distanceToHippoBoundsSqr(hippo, animal);
			if (distanceSqr <= radius * radius && distanceSqr < nearestDistanceSqr) {
				nearestDistanceSqr = distanceSqr;
				nearest = animal;
			}
		}
		return nearest;
	}

	/**
	 * Other hippos, animals the hippo has already frightened, and the two tagged groups are
	 * excluded from threats.
	 */
	private boolean isValidAnimalThreat(Hippo hippo, Animal animal) {
		return animal != hippo
			&& animal.isAlive()
			&& !(animal instanceof Hippo)
			&& !hippo.isFrightenedAnimal(animal)
			&& !animal.getType().is(ModEntityTypeTags.HIPPO_IGNORED_HERBIVORES)
			&& !animal.getType().is(ModEntityTypeTags.HIPPO_FEAR_IMMUNE);
	}

	@Nullable
	private Player findWaterAttackPlayer(Hippo hippo, boolean inWater) {
		if (hippo.isBaby() || !inWater) {
			return null;
		}

		// The search box is flat: 20 blocks out horizontally and 2 vertically. Only players who
		// are themselves in water qualify.
		AABB searchArea = hippo.getBoundingBox().inflate(WATER_ATTACK_HORIZONTAL_RADIUS, WATER_ATTACK_VERTICAL_RADIUS, WATER_ATTACK_HORIZONTAL_RADIUS);
		Player nearest = null;
		double nearestHorizontalDistanceSqr = Double.MAX_VALUE;
		for (Player player : hippo.level().getEntitiesOfClass(Player.class,
			searchArea,
			candidate -> candidate.isInWaterOrBubble() && !candidate.isCreative() && !candidate.isSpectator() && !hippo.isPacifiedFor(candidate))) {
			// Height is compared between feet positions, while horizontal distance is measured to
			// the hippo's box, and only the horizontal distance ranks the candidates.
			double verticalDistance = Math.abs(player.getY() - hippo.getY());
			double horizontalDistanceSqr = horizontalDistanceToHippoBoundsSqr(hippo, player);
			if (verticalDistance <= WATER_ATTACK_VERTICAL_RADIUS
				&& horizontalDistanceSqr <= WATER_ATTACK_HORIZONTAL_RADIUS * WATER_ATTACK_HORIZONTAL_RADIUS
				&& horizontalDistanceSqr < nearestHorizontalDistanceSqr) {
				nearestHorizontalDistanceSqr = horizontalDistanceSqr;
				nearest = player;
			}
		}
		return nearest;
	}

	private boolean isOnWaterBottom(Hippo hippo) {
		AABB bounds = hippo.getBoundingBox();
		int minX = Mth.floor(bounds.minX);
		// The tiny epsilon keeps a box that ends exactly on a block edge, such as maxX 3.0, from
		// reaching into block 3.
		int maxX = Mth.floor(bounds.maxX - 0.0000001D);
		int minZ = Mth.floor(bounds.minZ);
		int maxZ = Mth.floor(bounds.maxZ - 0.0000001D);
		// The support block is the one just under the feet. With minY 62.0, supportY is 61 and its
		// top is 62, which lies within the 0.05 tolerance. With minY 62.5, supportY is 62 and its
		// top is 63, so the method returns false, because it assumes a full-height support top.
		int supportY = Mth.floor(bounds.minY - WATER_BOTTOM_CONTACT_TOLERANCE - 0.0000001D);
		double supportTopY = supportY + 1.0D;
		if (bounds.minY + WATER_BOTTOM_CONTACT_TOLERANCE < supportTopY
			|| bounds.minY > supportTopY + WATER_BOTTOM_CONTACT_TOLERANCE) {
			return false;
		}

		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				BlockPos supportPos = new BlockPos(x, supportY, z);
				// Unloaded columns are skipped rather than treated as support.
				if (!hippo.level().isLoaded(supportPos)) {
					continue;
				}

				BlockState support = hippo.level().getBlockState(supportPos);
				// Support needs a sturdy upward face and a collision shape that actually lies
				// under the hippo's footprint.
				if (support.isFaceSturdy(hippo.level(), supportPos, Direction.UP) && supportOverlapsHippoFootprint(hippo, supportPos, support, bounds)) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean isFullySubmerged(Hippo hippo) {
		AABB bounds = hippo.getBoundingBox();
		BlockPos waterPos = hippo.blockPosition();
		// If the feet block is not water, the block below is tried, so the column walk starts
		// inside the water.
		if (!hippo.level().getFluidState(waterPos).is(FluidTags.WATER)) {
			waterPos = waterPos.below();
		}

		if (!hippo.level().getFluidState(waterPos).is(FluidTags.WATER)) {
			return false;
		}

		// Climbs to the topmost connected water block. The surface is that block's Y plus its
		// fluid height, and the hippo counts as submerged if the top of its box is at most 0.05
		// above that.
		while (hippo.level().getFluidState(waterPos.above()).is(FluidTags.WATER)) {
			waterPos = waterPos.above();
		}

		double waterSurfaceY = waterPos.getY() + hippo.level().getFluidState(waterPos).getHeight(hippo.level(), waterPos);
		return bounds.maxY <= waterSurfaceY + WATER_BOTTOM_CONTACT_TOLERANCE;
	}

	private boolean supportOverlapsHippoFootprint(Hippo hippo, BlockPos supportPos, BlockState support, AABB hippoBounds) {
		VoxelShape shape = support.getCollisionShape(hippo.level(), supportPos);
		if (shape.isEmpty()) {
			return false;
		}

		// The footprint's Y span is only a placeholder, since only X and Z are compared below.
		AABB footprint = new AABB(hippoBounds.minX, 0.0D, hippoBounds.minZ, hippoBounds.maxX, 1.0D, hippoBounds.maxZ);
		for (AABB box : shape.toAabbs()) {
			// Shape boxes are in block-local coordinates and are moved into world space. Strict
			// comparisons mean edges that only touch do not count as overlap.
			AABB moved = box.move(supportPos);
			if (moved.maxX > footprint.minX
				&& moved.minX < footprint.maxX
				&& moved.maxZ > footprint.minZ
				&& moved.minZ < footprint.maxZ) {
				return true;
			}
		}

		return false;
	}

	private double distanceToHippoBoundsSqr(Hippo hippo, LivingEntity target) {
		// Uses the target's mid-height point and its distance to the nearest point of the hippo's
		// box, which is zero inside the box.
		Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
		AABB bounds = hippo.getBoundingBox();
		double dx = axisDistance(targetCenter.x, bounds.minX, bounds.maxX);
		double dy = axisDistance(targetCenter.y, bounds.minY, bounds.maxY);
		double dz = axisDistance(targetCenter.z, bounds.minZ, bounds.maxZ);
		return dx * dx + dy * dy + dz * dz;
	}

	private double horizontalDistanceToHippoBoundsSqr(Hippo hippo, LivingEntity target) {
		AABB bounds = hippo.getBoundingBox();
		double dx = axisDistance(target.getX(), bounds.minX, bounds.maxX);
		double dz = axisDistance(target.getZ(), bounds.minZ, bounds.maxZ);
		return dx * dx + dz * dz;
	}

	/**
	 * Gives the gap along one axis. For min 2 and max 4, a value of 5 gives 1, a value of 1 gives
	 * 1, and a value of 3 gives 0.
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

	@Nullable
	public BlockPos findLandFoodTarget(Hippo hippo) {
		return findLandFoodTarget(hippo, true);
	}

	@Nullable
	public BlockPos findLandFoodTarget(Hippo hippo, boolean includeLargeFood) {
		BlockPos origin = hippo.blockPosition();
		if (includeLargeFood) {
			BlockPos largeFood = findNearestMatchingBlock(hippo, origin, FoodSearchType.LARGE_LAND_FOOD);
			if (largeFood != null) {
				return largeFood;
			}
		}

		return findNearestMatchingBlock(hippo, origin, FoodSearchType.GRASS);
	}

	@Nullable
	public BlockPos findSeagrassFoodTarget(Hippo hippo) {
		return findNearestMatchingBlock(hippo, hippo.blockPosition(), FoodSearchType.SEAGRASS);
	}

	@Nullable
	public BlockPos findPacifyMelonTarget(Hippo hippo, Player player) {
		return HippoPlacedMelonTracker.findNearestValidMelon(hippo.level(),
			hippo.blockPosition(),
			player,
			PACIFY_MELON_HORIZONTAL_RADIUS,
			PACIFY_MELON_VERTICAL_RADIUS);
	}

	public boolean isValidPacifyMelonTarget(Hippo hippo, BlockPos pos, Player player) {
		// Uses the same per-axis box as the tracker, measured from the hippo's block position. The
		// tracker check can delete a stale entry as a side effect.
		return Math.abs(pos.getX() - hippo.blockPosition().getX()) <= PACIFY_MELON_HORIZONTAL_RADIUS
			&& Math.abs(pos.getZ() - hippo.blockPosition().getZ()) <= PACIFY_MELON_HORIZONTAL_RADIUS
			&& Math.abs(pos.getY() - hippo.blockPosition().getY()) <= PACIFY_MELON_VERTICAL_RADIUS
			&& HippoPlacedMelonTracker.isValidPlacedMelon(hippo.level(), pos, player);
	}

	@Nullable
	private BlockPos findNearestMatchingBlock(Hippo hippo, BlockPos origin, FoodSearchType foodSearchType) {
		BlockPos bestPos = null;
		double bestDistanceSqr = Double.MAX_VALUE;
		// Each search reads 5 × 41 × 41 = 8405 positions and keeps the nearest by squared distance
		// from the origin. Ties keep the first found in y, x, z loop order, so the lowest layer
		// wins.
		for (int y = -FOOD_SEARCH_VERTICAL_RADIUS; y <= FOOD_SEARCH_VERTICAL_RADIUS; y++) {
			for (int x = -FOOD_SEARCH_HORIZONTAL_RADIUS; x <= FOOD_SEARCH_HORIZONTAL_RADIUS; x++) {
				for (int z = -FOOD_SEARCH_HORIZONTAL_RADIUS; z <= FOOD_SEARCH_HORIZONTAL_RADIUS; z++) {
					BlockPos pos = origin.offset(x, y, z);
					if (!hippo.level().isLoaded(pos)) {
						continue;
					}

					BlockState state = hippo.level().getBlockState(pos);
					if (!foodSearchType.matches(state)) {
						continue;
					}

					double distanceSqr = origin.distSqr(pos);
					if (distanceSqr < bestDistanceSqr) {
						bestDistanceSqr = distanceSqr;
						bestPos = pos.immutable();
					}
				}
			}
		}

		return bestPos;
	}

	/**
	 * Land food means melon, pumpkin or short grass.
	 */
	public static boolean isLandFood(BlockState state) {
		return isLargeLandFood(state) || isGrassFood(state);
	}

	public static boolean isSeagrassFood(BlockState state) {
		return state.is(Blocks.SEAGRASS) || state.is(Blocks.TALL_SEAGRASS);
	}

	public static boolean isPacifyMelonFood(BlockState state) {
		return isMelonFood(state);
	}

	private static boolean isMelonFood(BlockState state) {
		return state.is(Blocks.MELON);
	}

	public static boolean isLargeLandFood(BlockState state) {
		return isMelonFood(state) || state.is(Blocks.PUMPKIN);
	}

	private static boolean isGrassFood(BlockState state) {
		return state.is(Blocks.SHORT_GRASS);
	}

	/**
	 * Selects which block predicate a search uses.
	 */
	private enum FoodSearchType {
		LARGE_LAND_FOOD {
			@Override
			boolean matches(BlockState state) {
				return isLargeLandFood(state);
			}
		},
		GRASS {
			@Override
			boolean matches(BlockState state) {
				return isGrassFood(state);
			}
		},
		SEAGRASS {
			@Override
			boolean matches(BlockState state) {
				return isSeagrassFood(state);
			}
		};

		abstract boolean matches(BlockState state);
	}
}
