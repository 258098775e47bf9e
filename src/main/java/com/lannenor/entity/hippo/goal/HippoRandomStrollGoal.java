/*
 * Random strolling that is allowed to start, and to keep going, only while the hippo reports that
 * passive movement goals may run.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;

import net.minecraft.world.entity.ai.goal.RandomStrollGoal;

public class HippoRandomStrollGoal extends RandomStrollGoal {
	private final Hippo hippo;

	public HippoRandomStrollGoal(Hippo hippo, double speedModifier) {
		super(hippo, speedModifier);
		this.hippo = hippo;
	}

	@Override
	public boolean canUse() {
		return hippo.canUsePassiveMovementGoal() && super.canUse();
	}

	@Override
	public boolean canContinueToUse() {
		return hippo.canUsePassiveMovementGoal() && super.canContinueToUse();
	}
}
