/*
 * Drives the hippo's melee chase and bite while its behaviour state is CHASE_ATTACK or
 * BITE_ATTACK. Each tick it bites when the target is in reach and in sight. Otherwise it picks one
 * of three ways to move. On open land it steers straight at a visible target. Elsewhere it uses
 * navigator paths on a repath cooldown. When no path is found but the target is visible, it steers
 * directly as a fallback. The two direct modes and the navigator are mutually cleared, and every
 * exit goes through stopMovementCommands so no stale move command survives.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;
import com.lannenor.entity.hippo.HippoBehaviorState;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public class HippoMeleeAttackGoal extends Goal {
	private static final int ATTACK_COOLDOWN_TICKS = 15;
	private static final int REPATH_COOLDOWN_TICKS = 10;
	private static final int BABY_REPATH_COOLDOWN_TICKS = 4;
	private static final int VISIBLE_LAND_DIRECT_ENTRY_TICKS = 3;
	private static final double CLOSE_DIRECT_PURSUIT_INFLATE = 1.5D;
	private static final double CLOSE_DIRECT_PURSUIT_VERTICAL_REACH = 0.75D;
	private static final double VISIBLE_LAND_DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75D;
	private static final double VISIBLE_LAND_DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0D;
	private static final float BITE_MAX_ANGLE = 65.0F;

	private final Hippo hippo;
	private int attackCooldownTicks;
	private int repathCooldownTicks;
	/**
	 * Counts consecutive eligible ticks for direct land pursuit, capped at
	 * VISIBLE_LAND_DIRECT_ENTRY_TICKS. Any ineligible tick resets it to zero.
	 */
	private int visibleLandDirectReadyTicks;
	private boolean usingVisibleLandDirectPursuit;
	/**
	 * Set when path creation failed while the target was visible, meaning the move control rather
	 * than the navigator is steering toward the target.
	 */
	private boolean usingDirectFallback;

	public HippoMeleeAttackGoal(Hippo hippo) {
		this.hippo = hippo;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return canAttackTarget(hippo.getTarget());
	}

	@Override
	public boolean canContinueToUse() {
		return canAttackTarget(hippo.getTarget());
	}

	@Override
	public void start() {
		attackCooldownTicks = 0;
		repathCooldownTicks = 0;
		visibleLandDirectReadyTicks = 0;
		usingVisibleLandDirectPursuit = false;
		usingDirectFallback = false;
	}

	@Override
	public void tick() {
		// During a bite the committed bite target is followed, so a target change mid-bite does
		// not redirect the chase.
		LivingEntity target = hippo.isBiting() ? hippo.getCommittedBiteTarget() : hippo.getTarget();
		if (!canAttackTarget(target)) {
			// The hippo's target is cleared only outside a bite; during a bite it is kept and only
			// movement stops.
			if (!hippo.isBiting()) {
				hippo.setTarget(null);
			}
			stopMovementCommands();
			return;
		}

		if (attackCooldownTicks > 0) {
			attackCooldownTicks--;
		}

		hippo.getLookControl().setLookAt(target, 30.0F, 30.0F);
		hippo.faceChaseTarget(target);
		// In reach with line of sight, movement halts. A bite fires only once the cooldown is
		// spent and the target lies within 65 degrees of the hippo's yaw. If startBiteAttack
		// refuses, the cooldown stays at zero and the bite is retried next tick.
		if (isWithinAttackReach(target) && hippo.hasLineOfSight(target)) {
			stopMovementCommands();
			hippo.faceChaseTarget(target);
			if (attackCooldownTicks <= 0 && angleToTarget(target) <= BITE_MAX_ANGLE && hippo.startBiteAttack(target)) {
				attackCooldownTicks = ATTACK_COOLDOWN_TICKS;
			}
			return;
		}

		boolean visibleLandDirectEligible = shouldUseVisibleLandDirectPursuit(target);
		if (visibleLandDirectEligible) {
			visibleLandDirectReadyTicks = Math.min(VISIBLE_LAND_DIRECT_ENTRY_TICKS, visibleLandDirectReadyTicks + 1);
		} else {
			clearVisibleLandDirectPursuitCommand();
		}

		// Entry is immediate if already in this mode or if the target touches the close-range box.
		// Otherwise it waits for three uninterrupted eligible ticks.
		if (visibleLandDirectEligible
				&& (usingVisibleLandDirectPursuit || isWithinCloseDirectPursuitRange(target)
						|| visibleLandDirectReadyTicks >= VISIBLE_LAND_DIRECT_ENTRY_TICKS)) {
			startVisibleLandDirectPursuit();
			setDirectWantedPosition(target);
			hippo.faceChaseTarget(target);
			return;
		}

		// The fallback is dropped once sight is lost or the navigator is following a path again.
		if (usingDirectFallback && (!hippo.hasLineOfSight(target) || !hippo.getNavigation().isDone())) {
			clearDirectFallbackCommand();
		}

		if (repathCooldownTicks > 0) {
			repathCooldownTicks--;
		}
		// The cooldown is decremented first. After a cooldown of 10, the next path request comes
		// on the tenth following tick, or earlier if the navigator finishes.
		if (repathCooldownTicks > 0 && !hippo.getNavigation().isDone()) {
			if (usingDirectFallback) {
				setDirectWantedPosition(target);
			}
			return;
		}

		repathCooldownTicks = getRepathCooldownTicks();
		boolean hasPath = hippo.getNavigation().moveTo(target, hippo.getAttackSpeedModifier());
		// A failed path with the target still visible switches to steering straight at it; with no
		// sight no fallback is used.
		usingDirectFallback = !hasPath && hippo.hasLineOfSight(target);
		if (usingDirectFallback) {
			hippo.getNavigation().stop();
			setDirectWantedPosition(target);
		}
	}

	@Override
	public void stop() {
		attackCooldownTicks = 0;
		repathCooldownTicks = 0;
		stopMovementCommands();
	}

	private boolean canAttackTarget(LivingEntity target) {
		// Babies may only fight targets they can retaliate against; adults need only a valid
		// target in a combat state.
		return (!hippo.isBaby() || hippo.canRetaliateAgainst(target))
				&& hippo.isValidCombatTarget(target)
				&& isCombatState(hippo.getBehaviorState());
	}

	private boolean isCombatState(HippoBehaviorState state) {
		return state == HippoBehaviorState.CHASE_ATTACK || state == HippoBehaviorState.BITE_ATTACK;
	}

	private boolean isWithinAttackReach(LivingEntity target) {
		return hippo.isTargetWithinBiteReach(target);
	}

	/**
	 * Hippo box grown 1.5 blocks sideways and 0.75 vertically; any overlap with the target's box
	 * counts as close.
	 */
	private boolean isWithinCloseDirectPursuitRange(LivingEntity target) {
		AABB closeApproachBox = hippo.getBoundingBox().inflate(CLOSE_DIRECT_PURSUIT_INFLATE, CLOSE_DIRECT_PURSUIT_VERTICAL_REACH,
				CLOSE_DIRECT_PURSUIT_INFLATE);
		return closeApproachBox.intersects(target.getBoundingBox());
	}

	/**
	 * Example: hippo yaw 350 and target yaw 0 give wrapDegrees(-350) = 10, so the target is 10
	 * degrees off-centre.
	 */
	private float angleToTarget(LivingEntity target) {
		return Math.abs(Mth.wrapDegrees(targetYaw(target) - hippo.getYRot()));
	}

	/**
	 * Converts atan2 to the entity yaw convention; a target straight along +Z gives atan2 = 90
	 * degrees, minus 90 = yaw 0.
	 */
	private float targetYaw(LivingEntity target) {
		double deltaX = target.getX() - hippo.getX();
		double deltaZ = target.getZ() - hippo.getZ();
		return (float) (Mth.atan2(deltaZ, deltaX) * (180.0F / (float) Math.PI)) - 90.0F;
	}

	private boolean shouldUseVisibleLandDirectPursuit(LivingEntity target) {
		return canAttackTarget(target)
				&& !hippo.isInWaterOrBubble()
				&& !target.isInWaterOrBubble()
				&& hippo.hasLineOfSight(target)
				&& !hippo.horizontalCollision
				&& isWithinVisibleLandDirectVerticalRange(target)
				&& !isWithinAttackReach(target);
	}

	private int getRepathCooldownTicks() {
		return hippo.isBaby() ? BABY_REPATH_COOLDOWN_TICKS : REPATH_COOLDOWN_TICKS;
	}

	/**
	 * Compares feet heights: the target may stand up to 1.75 blocks higher or 4 blocks lower; a
	 * difference of 2.0 fails.
	 */
	private boolean isWithinVisibleLandDirectVerticalRange(LivingEntity target) {
		double minYDifference = target.getBoundingBox().minY - hippo.getBoundingBox().minY;
		return minYDifference >= 0.0D
				? minYDifference <= VISIBLE_LAND_DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE
				: minYDifference >= -VISIBLE_LAND_DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
	}

	private void setDirectWantedPosition(LivingEntity target) {
		hippo.getMoveControl().setWantedPosition(target.getX(), getDirectWantedY(target), target.getZ(),
				hippo.getAttackSpeedModifier());
	}

	/**
	 * On land the hippo aims at its own height so only horizontal steering happens; in water it
	 * aims at the target's height.
	 */
	private double getDirectWantedY(LivingEntity target) {
		return hippo.isInWaterOrBubble() || target.isInWaterOrBubble() ? target.getY() : hippo.getY();
	}

	private void startVisibleLandDirectPursuit() {
		if (usingVisibleLandDirectPursuit) {
			return;
		}

		clearDirectFallbackCommand();
		// Navigation is stopped so path following does not compete with the direct move target.
		hippo.getNavigation().stop();
		usingVisibleLandDirectPursuit = true;
	}

	private void clearVisibleLandDirectPursuitCommand() {
		visibleLandDirectReadyTicks = 0;
		if (!usingVisibleLandDirectPursuit) {
			return;
		}

		// Wanting the current position at speed 0 halts the move control. The repath cooldown is
		// reset to 0 so a path is requested on the next tick that reaches the repath step.
		hippo.getMoveControl().setWantedPosition(hippo.getX(), hippo.getY(), hippo.getZ(), 0.0D);
		usingVisibleLandDirectPursuit = false;
		repathCooldownTicks = 0;
	}

	private void clearDirectFallbackCommand() {
		if (!usingDirectFallback) {
			return;
		}

		hippo.getMoveControl().setWantedPosition(hippo.getX(), hippo.getY(), hippo.getZ(), 0.0D);
		usingDirectFallback = false;
	}

	private void stopMovementCommands() {
		hippo.getNavigation().stop();
		clearVisibleLandDirectPursuitCommand();
		clearDirectFallbackCommand();
	}
}
