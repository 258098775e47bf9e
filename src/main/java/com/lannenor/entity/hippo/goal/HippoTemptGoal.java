/*
 * Follows a tempting player with hippo-specific movement while the sniffing flag stays set,
 * clearing it on stop. Within 1.5 blocks of horizontal gap it halts. It steers straight at the
 * player when both are on land, in sight, unblocked and within the allowed height difference.
 * Otherwise it paths to the player, repathing on a timer or whenever the navigator finishes.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;

import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.phys.AABB;

public class HippoTemptGoal extends TemptGoal {
	private static final double STOP_EDGE_DISTANCE = 1.5D;
	private static final int REPATH_INTERVAL_TICKS = 10;
	private static final double DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75D;
	private static final double DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0D;

	private final Hippo hippo;
	private final double speedModifier;
	private int timeToRecalculatePath;
	private boolean usingDirectPursuit;

	public HippoTemptGoal(Hippo hippo, double speedModifier, Ingredient food, boolean canScare) {
		super(hippo, speedModifier, food, canScare);
		this.hippo = hippo;
		this.speedModifier = speedModifier;
	}

	@Override
	public void start() {
		super.start();
		timeToRecalculatePath = 0;
		usingDirectPursuit = false;
		hippo.setTemptSniffing(true);
	}

	@Override
	public void tick() {
		// Set again every tick so the sniffing state holds for the whole tempt.
		hippo.setTemptSniffing(true);

		if (player == null) {
			stopMovementCommands();
			return;
		}

		hippo.getLookControl().setLookAt(player, hippo.getMaxHeadYRot() + 20.0F, hippo.getMaxHeadXRot());

		// Example: gaps of 1.0 on X and Z give sqrt(2), about 1.41, so the hippo stops; overlap on
		// an axis counts as zero gap.
		if (horizontalEdgeDistance(hippo.getBoundingBox(), player.getBoundingBox()) <= STOP_EDGE_DISTANCE) {
			stopMovementCommands();
			return;
		}

		if (shouldUseDirectPursuit()) {
			if (!usingDirectPursuit) {
				hippo.getNavigation().stop();
				usingDirectPursuit = true;
			}

			hippo.getMoveControl().setWantedPosition(player.getX(), hippo.getY(), player.getZ(), speedModifier);
			return;
		}

		clearDirectPursuitCommand();

		// Pre-decrement: after a clear the counter is 0, so the next tick drops it to -1 and
		// repaths at once.
		if (--timeToRecalculatePath <= 0 || hippo.getNavigation().isDone()) {
			timeToRecalculatePath = adjustedTickDelay(REPATH_INTERVAL_TICKS);
			hippo.getNavigation().moveTo(player, speedModifier);
		}
	}

	@Override
	public void stop() {
		super.stop();
		stopMovementCommands();
		hippo.setTemptSniffing(false);
	}

	private boolean shouldUseDirectPursuit() {
		if (player == null
				|| hippo.isInWaterOrBubble()
				|| player.isInWaterOrBubble()
				|| !hippo.hasLineOfSight(player)
				|| hippo.horizontalCollision) {
			return false;
		}

		// Feet heights: the player may be up to 1.75 blocks higher or 4 blocks lower for direct
		// steering.
		double minYDifference = player.getBoundingBox().minY - hippo.getBoundingBox().minY;
		return minYDifference >= 0.0D
				? minYDifference <= DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE
				: minYDifference >= -DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
	}

	private void stopMovementCommands() {
		hippo.getNavigation().stop();
		clearDirectPursuitCommand();
		timeToRecalculatePath = 0;
	}

	private void clearDirectPursuitCommand() {
		if (!usingDirectPursuit) {
			return;
		}

		hippo.getMoveControl().setWantedPosition(hippo.getX(), hippo.getY(), hippo.getZ(), 0.0D);
		usingDirectPursuit = false;
		timeToRecalculatePath = 0;
	}

	private static double horizontalEdgeDistance(AABB first, AABB second) {
		double xGap = Math.max(0.0D, Math.max(first.minX - second.maxX, second.minX - first.maxX));
		double zGap = Math.max(0.0D, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
		return Math.sqrt(xGap * xGap + zGap * zGap);
	}
}
