/*
 * Steers a jaguar out of water toward a dry spot it can stand on and reach, using timing and
 * tuning values from the jaguar's water-exit context. canUse limits how often the costly land
 * search runs; it scans rings around the jaguar first and falls back to the last recorded land
 * position. start passes the chosen target to the context and begins pathing. Each tick repaths on
 * an interval once the navigator is idle, picks a new target after repeated path failures, faces
 * the target and pushes the body up a shore it is pressing against. stop clears the target from
 * both the goal and the context.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class JaguarLeaveWaterGoal extends Goal {

	private final Jaguar jaguar;
	@Nullable
	private BlockPos landTarget;
	private long nextSearchTick;
	private long nextRepathTick;
	/**
	 * Counts consecutive moveTo calls that did not start a path; any success resets it, and so do
	 * start, stop and a retarget.
	 */
	private int failedPathAttempts;
	// Ring radius the next land search resumes from.
	private int nextSearchRing = 1;

	public JaguarLeaveWaterGoal(Jaguar jaguar) {
		this.jaguar = jaguar;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		// The goal is offered only while the jaguar is actually in water and the air, delay and
		// target rules favour land.
		if (!this.jaguar.isInWater() || !this.shouldPreferLand()) {
			return false;
		}

		long gameTime = this.jaguar.level().getGameTime();
		if (gameTime < this.nextSearchTick) {
			return false;
		}
		// The next search time is set before searching, so a search that finds nothing still waits
		// a full interval before canUse tries again.
		this.nextSearchTick = gameTime + this.waterExit().landSearchIntervalTicks();
		this.landTarget = this.findNearestLand();
		if (this.landTarget == null) {
			this.landTarget = this.findLastKnownLand();
		}
		return this.landTarget != null;
	}

	@Override
	public boolean canContinueToUse() {
		// Leaving the water ends the goal even if the land target was never reached.
		return this.jaguar.isInWater()
			&& this.landTarget != null
			&& this.shouldPreferLand();
	}

	@Override
	public void start() {
		if (this.landTarget != null) {
			this.waterExit().setWaterExitTarget(this.landTarget);
			this.failedPathAttempts = 0;
			this.nextRepathTick = this.jaguar.level().getGameTime() + this.waterExit().repathIntervalTicks();
			this.jaguar.debugJaguar("goal.leaveWater.start", () -> "landTarget=" + this.landTarget);
			this.moveToLandTarget();
		}
	}

	@Override
	public void stop() {
		this.jaguar.debugJaguar("goal.leaveWater.stop", () -> "landTarget=" + this.landTarget);
		// While the jaguar is still in water, the current path is left running rather than cut
		// off.
		if (!this.jaguar.isInWater()) {
			this.jaguar.getNavigation().stop();
		}
		this.landTarget = null;
		this.failedPathAttempts = 0;
		this.waterExit().setWaterExitTarget(null);
	}

	@Override
	public void tick() {
		if (this.landTarget == null) {
			return;
		}
		long gameTime = this.jaguar.level().getGameTime();
		// Repathing needs both the interval to elapse and the navigator to be idle, so a path that
		// is still being followed is never replaced.
		if (gameTime >= this.nextRepathTick && this.jaguar.getNavigation().isDone()) {
			this.nextRepathTick = gameTime + this.waterExit().repathIntervalTicks();
			// The retarget runs only once failures reach maxFailedRepaths; for example, with a
			// limit of 3, the third failed moveTo in a row triggers a fresh land search.
			if (!this.moveToLandTarget() && this.failedPathAttempts >= this.waterExit().maxFailedRepaths()) {
				this.jaguar.debugJaguar("goal.leaveWater.retarget", () -> "failedPathAttempts=" + this.failedPathAttempts);
				this.landTarget = this.findNearestLand();
				if (this.landTarget == null) {
					this.landTarget = this.findLastKnownLand();
				}
				this.failedPathAttempts = 0;
				this.waterExit().setWaterExitTarget(this.landTarget);
				this.moveToLandTarget();
			}
		}
		this.jaguar.faceWaterExitPosition(this.landTarget);
		this.applyShoreClimbAssist();
	}

	private boolean moveToLandTarget() {
		if (this.landTarget == null) {
			return false;
		}
		// The target is the centre of the block's top-down footprint, with Y at the block itself,
		// which is the standing cell found by isSafeLand.
		boolean pathStarted = this.jaguar.getNavigation().moveTo(
			this.landTarget.getX() + 0.5D,
			this.landTarget.getY(),
			this.landTarget.getZ() + 0.5D,
			this.waterExit().exitSpeed()
		);
		this.jaguar.debugJaguar(
			"goal.leaveWater.moveTo",
			() -> "landTarget=" + this.landTarget + " speed=" + this.waterExit().exitSpeed() + " pathStarted=" + pathStarted
		);
		if (pathStarted) {
			this.failedPathAttempts = 0;
		}
		else {
			this.failedPathAttempts++;
		}
		return pathStarted;
	}

	private boolean shouldPreferLand() {
		LivingEntity target = this.jaguar.getTarget();
		// Running out of air overrides every other rule, including the initial exit delay.
		if (this.waterExit().needsAir()) {
			return true;
		}
		if (this.waterExit().waterTicks() < this.waterExit().exitDelayTicks()) {
			return false;
		}
		// After staying in water long enough, head back to land regardless of the target.
		if (this.waterExit().waterTicks() >= this.waterExit().targetDropTicks()) {
			return true;
		}
		// Between the exit delay and the drop time, the jaguar leaves only if the context says the
		// current target does not hold it in the water.
		return !this.waterExit().shouldStayInWaterForTarget(target);
	}

	private void applyShoreClimbAssist() {
		if (this.landTarget == null) {
			return;
		}
		// The assist applies only when the jaguar is blocked sideways and the target is not more
		// than 0.35 blocks below its feet.
		if (!this.jaguar.horizontalCollision || this.landTarget.getY() + 0.35D < this.jaguar.getY()) {
			return;
		}

		double targetX = this.landTarget.getX() + 0.5D;
		double targetZ = this.landTarget.getZ() + 0.5D;
		double dx = targetX - this.jaguar.getX();
		double dz = targetZ - this.jaguar.getZ();
		double horizontalDistanceSqr = dx * dx + dz * dz;
		// The lower bound skips targets directly above or below, which would otherwise divide by a
		// near-zero distance.
		if (horizontalDistanceSqr > this.waterExit().shoreClimbDistanceSqr()
			|| horizontalDistanceSqr < 0.0001D) {
			return;
		}
		Vec3 movement = this.jaguar.getDeltaMovement();
		double horizontalDistance = Math.sqrt(horizontalDistanceSqr);
		// The push is the unit direction to the target scaled by the climb speed; for example,
		// dx=3 and dz=4 give a distance of 5, so a speed of 0.2 gives a push of (0.12, 0.16).
		double pushX = dx / horizontalDistance * this.waterExit().shoreClimbHorizontalSpeed();
		double pushZ = dz / horizontalDistance * this.waterExit().shoreClimbHorizontalSpeed();
		this.jaguar.debugJaguar(
			"goal.leaveWater.shoreAssist",
			() -> "push=(" + pushX + "," + this.waterExit().shoreClimbVerticalSpeed() + "," + pushZ + ")"
		);
		// Each horizontal axis is clamped to plus or minus the climb speed after the push is
		// added. The vertical speed is raised to the climb speed but never lowered.
		this.jaguar.setDeltaMovement(
			this.clamp(movement.x + pushX, -this.waterExit().shoreClimbHorizontalSpeed(), this.waterExit().shoreClimbHorizontalSpeed()),
			Math.max(movement.y, this.waterExit().shoreClimbVerticalSpeed()),
			this.clamp(movement.z + pushZ, -this.waterExit().shoreClimbHorizontalSpeed(), this.waterExit().shoreClimbHorizontalSpeed())
		);
	}

	private double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	@Nullable
	private BlockPos findNearestLand() {
		// Scans square rings around the jaguar, nearest ring first, starting from nextSearchRing
		// and wrapping around. Two budgets limit each call: columns examined and path
		// calculations. When a budget runs out, nextSearchRing records where the next call
		// resumes.
		BlockPos origin = this.jaguar.blockPosition();
		int horizontalRange = this.waterExit().horizontalSearchRange();
		int checkedColumns = 0;
		int pathChecks = 0;
		// Cap how many nearby ring positions become expensive path calculations at once.
		for (int ringOffset = 0; ringOffset < horizontalRange; ringOffset++) {
			// This maps the offset onto the range 1..horizontalRange starting at nextSearchRing;
			// for example, with a range of 4 and a start of 3, the order is 3, 4, 1, 2.
			int horizontal = ((this.nextSearchRing - 1 + ringOffset) % horizontalRange) + 1;
			// Search the square ring around the Jaguar, but only one horizontal distance at a time.
			List<BlockPos> candidates = new ArrayList<>();
			boolean completedRing = true;
			for (int dx = -horizontal; dx <= horizontal; dx++) {
				for (int dz = -horizontal; dz <= horizontal; dz++) {
					// Only perimeter cells are kept, so ring h contributes 8h columns; for
					// example, ring 1 has 8 and ring 2 has 16.
					if (Math.abs(dx) != horizontal && Math.abs(dz) != horizontal) {
						continue;
					}
					// The counter carries across rings; with a cap of 20, rings 1 and 2 use 8 and
					// then 12 of 16 columns before the ring is cut short.
					if (checkedColumns++ >= this.waterExit().maxColumnsPerSearch()) {
						completedRing = false;
						break;
					}
					BlockPos candidate = this.findSafeLandInColumn(origin, dx, dz);
					if (candidate != null) {
						candidates.add(candidate);
					}
				}
				if (!completedRing) {
					break;
				}
			}
			// A cut-short ring still has its partial candidates sorted and path-checked, so a hit
			// there is returned right away.
			candidates.sort(Comparator.comparingDouble(this::distanceToLandCandidate));
			for (BlockPos candidate : candidates) {
				pathChecks++;
				if (pathChecks > this.waterExit().maxPathChecksPerSearch()) {
					// When path checks run out, the next search moves on to the following ring and
					// wraps from the last ring back to 1.
					this.nextSearchRing = (horizontal % horizontalRange) + 1;
					return null;
				}
				if (this.hasPathTo(candidate)) {
					this.nextSearchRing = 1;
					return candidate;
				}
			}
			if (!completedRing) {
				// A ring cut short by the column cap is searched again from the start next time,
				// because the columns it skipped were never examined.
				this.nextSearchRing = horizontal;
				return null;
			}
		}
		this.nextSearchRing = 1;
		return null;
	}

	@Nullable
	private BlockPos findSafeLandInColumn(BlockPos origin, int dx, int dz) {
		// Only accept columns with enough water-free, non-colliding standing space for the 1x2 body.
		BlockPos candidate = origin.offset(dx, 0, dz);
		if (this.isSafeLand(candidate)) {
			return candidate.immutable();
		}
		for (int vertical = 1; vertical <= this.waterExit().verticalSearchRange(); vertical++) {
			candidate = origin.offset(dx, vertical, dz);
			if (this.isSafeLand(candidate)) {
				return candidate.immutable();
			}
			candidate = origin.offset(dx, -vertical, dz);
			if (this.isSafeLand(candidate)) {
				return candidate.immutable();
			}
		}
		return null;
	}

	@Nullable
	private BlockPos findLastKnownLand() {
		BlockPos lastLand = this.waterExit().lastLandPosition();
		// The remembered position is checked again for standing space, because the blocks may have
		// changed since it was recorded.
		if (lastLand != null && this.isSafeLand(lastLand)) {
			return lastLand;
		}
		return null;
	}

	private double distanceToLandCandidate(BlockPos candidate) {
		return this.jaguar.distanceToSqr(candidate.getX() + 0.5D, candidate.getY(), candidate.getZ() + 0.5D);
	}

	private boolean isSafeLand(BlockPos pos) {
		// Both the feet cell and the head cell must be free of fluid and of collision shapes. The
		// floor below must be fluid-free and have a sturdy top face.
		if (!this.jaguar.level().getFluidState(pos).isEmpty()
			|| !this.jaguar.level().getFluidState(pos.above()).isEmpty()) {
			return false;
		}
		if (!this.jaguar.level().getBlockState(pos).getCollisionShape(this.jaguar.level(), pos).isEmpty()) {
			return false;
		}
		if (!this.jaguar.level().getBlockState(pos.above()).getCollisionShape(this.jaguar.level(), pos.above()).isEmpty()) {
			return false;
		}
		BlockPos floor = pos.below();
		return this.jaguar.level().getFluidState(floor).isEmpty()
			&& this.jaguar.level().getBlockState(floor).isFaceSturdy(this.jaguar.level(), floor, Direction.UP);
	}

	private boolean hasPathTo(BlockPos pos) {
		// A path that is created but stops short of the spot does not count, because canReach must
		// also be true.
		Path path = this.jaguar.getNavigation().createPath(pos, 0);
		return path != null && path.canReach();
	}

	private Jaguar.WaterExitGoalContext waterExit() {
		return this.jaguar.waterExitGoals();
	}
}
