/*
 * Holds the hippo in place while it is on land in STOMP_ATTACK. Each tick it stops navigation and
 * faces a live target. The goal ends when the state changes or the hippo enters water, and
 * navigation is stopped again then. Its MOVE and LOOK flags keep other goals from using those
 * controls meanwhile.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;
import com.lannenor.entity.hippo.HippoBehaviorState;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class HippoStompGoal extends Goal {
	private final Hippo hippo;

	public HippoStompGoal(Hippo hippo) {
		this.hippo = hippo;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return !hippo.isInWaterOrBubble() && hippo.getBehaviorState() == HippoBehaviorState.STOMP_ATTACK;
	}

	@Override
	public boolean canContinueToUse() {
		return !hippo.isInWaterOrBubble() && hippo.getBehaviorState() == HippoBehaviorState.STOMP_ATTACK;
	}

	@Override
	public void tick() {
		// Navigation is stopped every tick, so a path set by any other code during the stomp is
		// cancelled.
		hippo.getNavigation().stop();

		LivingEntity target = hippo.getTarget();
		if (target != null && target.isAlive()) {
			hippo.getLookControl().setLookAt(target, 30.0F, 30.0F);
		}
	}

	@Override
	public void stop() {
		hippo.getNavigation().stop();
	}
}
