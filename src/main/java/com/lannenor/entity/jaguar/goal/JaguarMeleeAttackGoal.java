/*
 * Chases and strikes the jaguar's current target, with start and continuation decided entirely by
 * the jaguar. When both are out of water, in line of sight, not blocked sideways and within a
 * limited height band, the jaguar steers straight at the target through its move control.
 * Otherwise it uses the path navigator and repaths on an interval or whenever the navigator goes
 * idle. The usingDirectPursuit flag tracks which mode owns movement, so that switching modes stops
 * the navigator or releases the move control.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public final class JaguarMeleeAttackGoal extends Goal {

	/**
	 * These limits are measured between the bottoms of the two bounding boxes. A target up to 1.75
	 * blocks higher or 4 blocks lower is chased directly; for example, a target 2 blocks up falls
	 * back to pathing.
	 */
	private static final double DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75D;
	private static final double DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0D;
	private final Jaguar jaguar;
	private int attackCooldown;
	private int repathTicks;
	private boolean usingDirectPursuit;

	public JaguarMeleeAttackGoal(Jaguar jaguar) {
		this.jaguar = jaguar;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		return this.jaguar.canUseJaguarMeleeAttackGoal();
	}

	@Override
	public boolean canContinueToUse() {
		return this.jaguar.canUseJaguarMeleeAttackGoal();
	}

	@Override
	public void start() {
		this.repathTicks = 0;
		this.attackCooldown = 0;
		this.usingDirectPursuit = false;
		this.jaguar.debugJaguar("goal.melee.start");
	}

	@Override
	public void stop() {
		this.jaguar.getNavigation().stop();
		this.clearDirectPursuitCommand();
		this.repathTicks = 0;
		this.attackCooldown = 0;
		this.jaguar.debugJaguar("goal.melee.stop");
	}

	@Override
	public void tick() {
		LivingEntity target = this.jaguar.getTarget();
		if (target == null) {
			return;
		}
		if (this.attackCooldown > 0) {
			this.attackCooldown--;
		}

		if (this.shouldUseDirectPursuit(target)) {
			// The navigator is stopped only when entering direct mode, so that it does not
			// override the move-control command on later ticks.
			if (!this.usingDirectPursuit) {
				this.jaguar.getNavigation().stop();
				this.usingDirectPursuit = true;
			}
			// The jaguar's own Y is used, so direct pursuit steers only horizontally.
			this.jaguar.getMoveControl().setWantedPosition(
				target.getX(),
				this.jaguar.getY(),
				target.getZ(),
				this.jaguar.getChaseSpeed()
			);
		}
		else {
			this.clearDirectPursuitCommand();
			// Because of the pre-decrement, the zeroed counter from start or from leaving direct
			// mode makes a path on the very first navigator tick.
			if (--this.repathTicks <= 0 || this.jaguar.getNavigation().isDone()) {
				this.repathTicks = this.jaguar.getMeleeRepathIntervalTicks();
				this.jaguar.getNavigation().moveTo(target, this.jaguar.getChaseSpeed());
				this.jaguar.debugJaguar(
					"goal.melee.moveTo",
					() -> "target=" + target.getId() + " speed=" + this.jaguar.getChaseSpeed() + " reachSqr=" + this.jaguar.getMeleeAttackReachSqr(target)
				);
			}
		}

		// Cooldown is set only when doHurtTarget succeeds (a pounce strike or a started swing), so a
		// refused attack is retried next tick.
		if (this.attackCooldown <= 0
			&& this.jaguar.hasLineOfSight(target)
			&& this.jaguar.isWithinMeleeAttackReach(target)
			&& this.jaguar.doHurtTarget(target)) {
			this.attackCooldown = this.jaguar.getMeleeAttackCooldownTicks();
			this.jaguar.debugJaguar("goal.melee.attack", () -> "target=" + target.getId());
		}
	}

	private boolean shouldUseDirectPursuit(LivingEntity target) {
		if (this.jaguar.isInWaterOrBubble() || target.isInWaterOrBubble()) {
			return false;
		}
		if (!this.jaguar.hasLineOfSight(target) || this.jaguar.horizontalCollision) {
			return false;
		}
		double minYDifference = target.getBoundingBox().minY - this.jaguar.getBoundingBox().minY;
		// A height gap of zero counts as upward and is always within range.
		return minYDifference >= 0.0D
				? minYDifference <= DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE
				: minYDifference >= -DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
	}

	private void clearDirectPursuitCommand() {
		if (!this.usingDirectPursuit) {
			return;
		}
		// A zero-speed command hands control back to the normal navigator.
		this.jaguar.getMoveControl().setWantedPosition(this.jaguar.getX(), this.jaguar.getY(), this.jaguar.getZ(), 0.0D);
		this.usingDirectPursuit = false;
		// Zeroing the counter forces an immediate repath as soon as the navigator takes over
		// again.
		this.repathTicks = 0;
	}
}
