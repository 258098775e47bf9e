/*
 * Walks the hippo to its chosen food block while in SEEK_FOOD or SEEK_MELON and starts eating once
 * close enough. Every tick it checks the block is still loaded and still matches the food type,
 * and clears the food target if not. Land and seagrass food are reached by pathing to the block
 * itself. A pacifying melon is handled in one of two ways. If a ray from the hippo within 4 blocks
 * hits the melon first, the move control steers straight at it. Otherwise the hippo paths to a
 * nearby standable spot whose body box lies within a block of the melon.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;
import com.lannenor.entity.hippo.HippoBehaviorState;
import com.lannenor.entity.hippo.HippoFoodTargetType;
import com.lannenor.entity.hippo.HippoSensors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class HippoMoveToFoodGoal extends Goal {
	private static final double SPEED_MODIFIER = 1.0D;
	/**
	 * Squared distance from the block centre, so eating starts within 2 blocks.
	 */
	private static final double EAT_DISTANCE_SQR = 4.0D;
	/**
	 * Squared gap between bounding boxes, allowing up to one block of space between hippo and
	 * melon.
	 */
	private static final double PACIFY_MELON_BLOCK_REACH_SQR = 1.0D;
	/**
	 * Squared box gap, limiting direct steering to within 4 blocks of the melon.
	 */
	private static final double PACIFY_DIRECT_APPROACH_DISTANCE_SQR = 16.0D;
	private static final int PACIFY_APPROACH_SEARCH_RADIUS = 3;
	private static final int REPATH_TICKS = 10;

	private final Hippo hippo;
	private int repathTicks;
	/**
	 * True while the move control, not the navigator, is steering at a melon; cleared by setting a
	 * zero-speed wanted position at the hippo's own spot.
	 */
	private boolean usingDirectPacifyApproach;

	public HippoMoveToFoodGoal(Hippo hippo) {
		this.hippo = hippo;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return (hippo.getBehaviorState() == HippoBehaviorState.SEEK_FOOD
				|| hippo.getBehaviorState() == HippoBehaviorState.SEEK_MELON)
				&& hippo.getFoodTargetPos() != null;
	}

	@Override
	public boolean canContinueToUse() {
		return (hippo.getBehaviorState() == HippoBehaviorState.SEEK_FOOD
				|| hippo.getBehaviorState() == HippoBehaviorState.SEEK_MELON)
				&& hippo.getFoodTargetPos() != null;
	}

	@Override
	public void start() {
		repathTicks = 0;
		usingDirectPacifyApproach = false;
	}

	@Override
	public void tick() {
		BlockPos target = hippo.getFoodTargetPos();
		if (target == null) {
			return;
		}

		HippoFoodTargetType foodType = hippo.getFoodTargetType();
		// A target without a type cannot be matched to a food check, so it is dropped.
		if (foodType == null) {
			hippo.clearFoodTarget();
			return;
		}

		Level level = hippo.level();
		// Unloaded or changed blocks, such as food already eaten, end the seek.
		if (!level.isLoaded(target) || !isMatchingFood(level.getBlockState(target), foodType)) {
			hippo.clearFoodTarget();
			return;
		}

		if (canEatTarget(target, foodType)) {
			eatBlock(target, foodType);
			return;
		}

		if (foodType == HippoFoodTargetType.PACIFY_MELON && shouldUseDirectPacifyApproach(level, target)) {
			startDirectPacifyApproach(target);
			return;
		}

		clearDirectPacifyApproach();
		// Post-decrement: from 0 the repath runs at once; after a reset to 10 it waits ten ticks
		// and repaths on the eleventh.
		if (repathTicks-- > 0) {
			return;
		}

		repathTicks = REPATH_TICKS;
		if (foodType == HippoFoodTargetType.PACIFY_MELON) {
			// With no reachable standing spot, no move is issued and the search is retried after
			// the repath delay.
			Path approachPath = getPacifyMelonApproachPath(level, target);
			if (approachPath != null) {
				hippo.getNavigation().moveTo(approachPath, SPEED_MODIFIER);
			}
		} else {
			Vec3 moveTarget = Vec3.atBottomCenterOf(target);
			hippo.getNavigation().moveTo(moveTarget.x, moveTarget.y, moveTarget.z, SPEED_MODIFIER);
		}
	}

	@Override
	public void stop() {
		stopMovementCommands();
	}

	private void eatBlock(BlockPos target, HippoFoodTargetType foodType) {
		Level level = hippo.level();
		BlockState state = level.getBlockState(target);

		// The block is checked again before eating. If startEatingBlock refuses, the target is
		// cleared; in both cases movement stops.
		if (!isMatchingFood(state, foodType)) {
			hippo.clearFoodTarget();
			return;
		}

		if (!hippo.startEatingBlock(target, foodType)) {
			hippo.clearFoodTarget();
		}
		stopMovementCommands();
	}

	private boolean canEatTarget(BlockPos target, HippoFoodTargetType foodType) {
		// Example: hippo box maxX 10.3 against melon minX 11 with other axes overlapping gives
		// 0.49, within reach.
		if (foodType == HippoFoodTargetType.PACIFY_MELON) {
			return distanceToBlockBoundsSqr(target) <= PACIFY_MELON_BLOCK_REACH_SQR;
		}

		double targetX = target.getX() + 0.5D;
		double targetY = target.getY() + 0.5D;
		double targetZ = target.getZ() + 0.5D;
		return hippo.distanceToSqr(targetX, targetY, targetZ) <= EAT_DISTANCE_SQR;
	}

	private double distanceToBlockBoundsSqr(BlockPos target) {
		AABB hippoBounds = hippo.getBoundingBox();
		AABB blockBounds = new AABB(target);
		double dx = axisDistance(hippoBounds.minX, hippoBounds.maxX, blockBounds.minX, blockBounds.maxX);
		double dy = axisDistance(hippoBounds.minY, hippoBounds.maxY, blockBounds.minY, blockBounds.maxY);
		double dz = axisDistance(hippoBounds.minZ, hippoBounds.maxZ, blockBounds.minZ, blockBounds.maxZ);
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * Gap between two intervals on one axis; zero when they overlap or touch.
	 */
	private double axisDistance(double minA, double maxA, double minB, double maxB) {
		if (maxA < minB) {
			return minB - maxA;
		}
		if (maxB < minA) {
			return minA - maxB;
		}
		return 0.0D;
	}

	/**
	 * Checks the 48 columns of a 7-by-7 square at the melon's height, skipping the melon itself.
	 * Candidates are tried nearest first, and the first one whose path reaches its end is
	 * returned; otherwise the result is null.
	 */
	private Path getPacifyMelonApproachPath(Level level, BlockPos melonPos) {
		List<BlockPos> candidates = new ArrayList<>();
		AABB melonBounds = new AABB(melonPos);

		for (int dx = -PACIFY_APPROACH_SEARCH_RADIUS; dx <= PACIFY_APPROACH_SEARCH_RADIUS; dx++) {
			for (int dz = -PACIFY_APPROACH_SEARCH_RADIUS; dz <= PACIFY_APPROACH_SEARCH_RADIUS; dz++) {
				if (dx == 0 && dz == 0) {
					continue;
				}

				BlockPos candidate = melonPos.offset(dx, 0, dz);
				if (canStandAndReachMelon(level, candidate, melonBounds)) {
					candidates.add(candidate);
				}
			}
		}

		candidates.sort(Comparator.comparingDouble(standPos -> hippo.distanceToSqr(Vec3.atBottomCenterOf(standPos))));
		for (BlockPos candidate : candidates) {
			// Accuracy 0 demands the path end on the candidate block itself.
			Path path = hippo.getNavigation().createPath(candidate, 0);
			if (path != null && path.canReach()) {
				return path;
			}
		}

		return null;
	}

	private boolean shouldUseDirectPacifyApproach(Level level, BlockPos melonPos) {
		// Never used in water, or when the box gap exceeds 4 blocks.
		if (hippo.isInWaterOrBubble() || distanceToBlockBoundsSqr(melonPos) > PACIFY_DIRECT_APPROACH_DISTANCE_SQR) {
			return false;
		}

		// Ray starts at the hippo's centre, at half its height above the feet but no more than one
		// block up.
		Vec3 start = new Vec3(
				hippo.getX(),
				hippo.getBoundingBox().minY + Math.min(1.0D, hippo.getBbHeight() * 0.5D),
				hippo.getZ()
		);
		Vec3 end = Vec3.atCenterOf(melonPos);
		BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, hippo));
		// Only colliders are tested, so a hit on the melon itself means nothing solid stands in
		// between.
		return hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(melonPos);
	}

	private void startDirectPacifyApproach(BlockPos melonPos) {
		// Navigation is stopped once, on entry, so path following does not fight the direct
		// target.
		if (!usingDirectPacifyApproach) {
			hippo.getNavigation().stop();
			usingDirectPacifyApproach = true;
		}

		double targetX = melonPos.getX() + 0.5D;
		double targetY = melonPos.getY() + 0.5D;
		double targetZ = melonPos.getZ() + 0.5D;
		hippo.getLookControl().setLookAt(targetX, targetY, targetZ, hippo.getMaxHeadYRot(), hippo.getMaxHeadXRot());
		// Steering stays at the hippo's own height, so only horizontal movement is requested.
		hippo.getMoveControl().setWantedPosition(targetX, hippo.getY(), targetZ, SPEED_MODIFIER);
	}

	private void stopMovementCommands() {
		hippo.getNavigation().stop();
		clearDirectPacifyApproach();
		repathTicks = 0;
	}

	private void clearDirectPacifyApproach() {
		if (!usingDirectPacifyApproach) {
			return;
		}

		hippo.getMoveControl().setWantedPosition(hippo.getX(), hippo.getY(), hippo.getZ(), 0.0D);
		usingDirectPacifyApproach = false;
	}

	private boolean canStandAndReachMelon(Level level, BlockPos candidate, AABB melonBounds) {
		// The standing block must be passable and rest on a block with a sturdy top face.
		if (!level.isLoaded(candidate) || !level.getBlockState(candidate).getCollisionShape(level, candidate).isEmpty()) {
			return false;
		}

		BlockPos supportPos = candidate.below();
		if (!level.isLoaded(supportPos) || !level.getBlockState(supportPos).isFaceSturdy(level, supportPos, Direction.UP)) {
			return false;
		}

		// The hippo's full box placed there must be free of collisions and lie within one block of
		// the melon.
		AABB hippoBounds = getHippoBoundsAt(candidate);
		return level.noCollision(hippo, hippoBounds)
				&& distanceBetweenBoundsSqr(hippoBounds, melonBounds) <= PACIFY_MELON_BLOCK_REACH_SQR;
	}

	/**
	 * Box centred on the block with feet on its bottom face; a width of 1.4 spans 0.7 either side
	 * of the centre.
	 */
	private AABB getHippoBoundsAt(BlockPos pos) {
		double halfWidth = hippo.getBbWidth() * 0.5D;
		double centerX = pos.getX() + 0.5D;
		double centerZ = pos.getZ() + 0.5D;
		return new AABB(
				centerX - halfWidth, pos.getY(), centerZ - halfWidth,
				centerX + halfWidth, pos.getY() + hippo.getBbHeight(), centerZ + halfWidth
		);
	}

	private double distanceBetweenBoundsSqr(AABB first, AABB second) {
		double dx = axisDistance(first.minX, first.maxX, second.minX, second.maxX);
		double dy = axisDistance(first.minY, first.maxY, second.minY, second.maxY);
		double dz = axisDistance(first.minZ, first.maxZ, second.minZ, second.maxZ);
		return dx * dx + dy * dy + dz * dz;
	}

	private boolean isMatchingFood(BlockState state, HippoFoodTargetType foodType) {
		// The switch expression covers every HippoFoodTargetType constant, since Java rejects a
		// non-exhaustive enum switch without a default.
		return switch (foodType) {
			case LAND -> HippoSensors.isLandFood(state);
			case SEAGRASS -> HippoSensors.isSeagrassFood(state);
			case PACIFY_MELON -> HippoSensors.isPacifyMelonFood(state);
		};
	}
}
