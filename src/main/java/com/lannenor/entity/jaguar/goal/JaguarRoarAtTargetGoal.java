/*
 * Holds the jaguar still to turn its body toward its target, then starts a roar, with timings and
 * animation handled by the jaguar's roar context. Each tick runs the turn phase until the body is
 * aligned and has settled, or until a turn-tick cap forces the roar. After the roar starts, ticks
 * only keep navigation stopped, and the context decides from roaringStarted how long the goal
 * continues. stop ends the roar through the context and clears the goal's state.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public final class JaguarRoarAtTargetGoal extends Goal {

	private final Jaguar jaguar;
	@Nullable
	private LivingEntity target;
	private int turnTicks;
	private int settleTicks;
	private boolean roaringStarted;

	public JaguarRoarAtTargetGoal(Jaguar jaguar) {
		this.jaguar = jaguar;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return this.roar().canStart(this.jaguar.getTarget())
			;
	}

	@Override
	public boolean canContinueToUse() {
		return this.roar().canContinue(this.target, this.roaringStarted);
	}

	@Override
	public void start() {
		// The target is captured once, so the goal keeps roaring at the same entity even if the
		// jaguar's target changes.
		this.target = this.jaguar.getTarget();
		this.turnTicks = 0;
		this.settleTicks = 0;
		this.roaringStarted = false;
		this.jaguar.getNavigation().stop();
		this.jaguar.debugJaguar(
			"goal.roar.turnStart",
			() -> "target=" + (this.target == null ? "none" : this.target.getId())
		);
	}

	@Override
	public void tick() {
		// Navigation is stopped every tick, so other pathing cannot move the jaguar during the
		// turn or the roar.
		this.jaguar.getNavigation().stop();
		if (this.target == null) {
			return;
		}

		if (!this.roaringStarted) {
			float remainingTurn = this.roar().turnBodyToward(this.target, this.roar().turnYawChange());
			this.jaguar.debugJaguar(
				"goal.roar.turnTick",
				() -> "target=" + this.target.getId() + " remaining=" + remainingTurn + " ticks=" + this.turnTicks + " settle=" + this.settleTicks
			);
			this.turnTicks++;
			// The roar waits for postTurnSettleTicks consecutive aligned ticks; for example, with
			// 3, ticks 5, 6 and 7 aligned start the roar on tick 7.
			if (remainingTurn <= this.roar().alignmentAngle()) {
				if (++this.settleTicks >= this.roar().postTurnSettleTicks()
					|| this.turnTicks >= this.roar().maxTurnTicks()) {
					this.beginRoar();
				}
			}
			else {
				// Drifting out of alignment restarts the settle count, but the maxTurnTicks cap
				// still ends the turn phase on time.
				this.settleTicks = 0;
				if (this.turnTicks >= this.roar().maxTurnTicks()) {
					this.beginRoar();
				}
			}
		}
	}

	private void beginRoar() {
		if (this.target == null) {
			return;
		}
		// The target is marked before the animation starts, so the context records the roar even
		// if the animation step does nothing.
		this.roar().markRoaredTarget(this.target);
		this.roaringStarted = true;
		this.jaguar.debugJaguar("goal.roar.start", () -> "target=" + this.target.getId() + " turnTicks=" + this.turnTicks);
		this.roar().beginRoarAnimation();
	}

	@Override
	public void stop() {
		this.jaguar.debugJaguar("goal.roar.stop");
		this.roar().stopRoar();
		this.target = null;
		this.settleTicks = 0;
		this.roaringStarted = false;
	}

	private Jaguar.RoarGoalContext roar() {
		return this.jaguar.roarGoals();
	}
}
