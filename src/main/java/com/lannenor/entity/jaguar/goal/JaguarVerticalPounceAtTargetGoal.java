/*
 * Prepares and launches a vertical pounce at the jaguar's target, with eligibility, velocity and
 * animation handled by the jaguar's pounce context. canUse stores the target only when the context
 * allows a start. start sets the prepare countdown, fixes the launch velocity and plays the
 * prepare animation. Each tick keeps the jaguar still and counts down, then launches with the
 * stored velocity. Continuation is decided by the context from the target and the remaining
 * prepare ticks.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class JaguarVerticalPounceAtTargetGoal extends Goal {

	private final Jaguar jaguar;
	@Nullable
	private LivingEntity target;
	// Launch velocity chosen when the vertical pounce starts preparing.
	private Vec3 committedVelocity = Vec3.ZERO;
	private int prepareTicks;

	public JaguarVerticalPounceAtTargetGoal(Jaguar jaguar) {
		this.jaguar = jaguar;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
	}

	@Override
	public boolean canUse() {
		LivingEntity currentTarget = this.jaguar.getTarget();
		if (!this.pounce().canStartVertical(currentTarget)) {
			return false;
		}
		this.target = currentTarget;
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		// The countdown is passed in so the context can end the goal based on how far preparation
		// has progressed.
		return this.pounce().canContinueVertical(this.target, this.prepareTicks);
	}

	@Override
	public void start() {
		this.prepareTicks = this.pounce().verticalPrepareTicks();
		// The velocity is computed once at start, so target movement during preparation does not
		// change the launch.
		this.committedVelocity = this.target == null
			? Vec3.ZERO
			: this.pounce().createVerticalVelocity(this.target);
		this.jaguar.debugJaguar(
			"goal.verticalPounce.start",
			() -> "prepareTicks=" + this.prepareTicks + " target=" + (this.target == null ? "none" : this.target.getId()) + " committedVelocity=" + this.committedVelocity
		);
		this.pounce().startPrepareAnimation(this.prepareTicks);
	}

	@Override
	public void stop() {
		this.jaguar.debugJaguar("goal.verticalPounce.stop", () -> "prepareTicks=" + this.prepareTicks);
		this.pounce().stopPrepareAnimation();
		this.target = null;
		this.committedVelocity = Vec3.ZERO;
	}

	@Override
	public void tick() {
		if (this.target == null) {
			return;
		}
		this.jaguar.getNavigation().stop();
		this.jaguar.debugJaguar(
			"goal.verticalPounce.prepareTick",
			() -> "prepareTicks=" + this.prepareTicks + " stationaryTarget=" + this.target.getId()
		);

		// The pre-decrement launches on the tick where the count reaches zero; for example, a
		// count of 10 launches on the tenth tick.
		if (--this.prepareTicks <= 0) {
			this.pounce().launchVertical(this.target, this.committedVelocity);
		}
	}

	private void abortFailedPounce() {
		this.pounce().abortVertical(this.target);
		this.prepareTicks = 0;
		this.target = null;
	}

	private Jaguar.PounceGoalContext pounce() {
		return this.jaguar.pounceGoals();
	}
}
