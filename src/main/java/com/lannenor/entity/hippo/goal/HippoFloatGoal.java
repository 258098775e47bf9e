/*
 * Replaces the standard float behaviour with a goal whose start and continue checks both return
 * false, so it never runs.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;

import net.minecraft.world.entity.ai.goal.FloatGoal;

public class HippoFloatGoal extends FloatGoal {
	private final Hippo hippo;

	public HippoFloatGoal(Hippo hippo) {
		super(hippo);
		this.hippo = hippo;
	}

	@Override
	public boolean canUse() {
		return false;
	}

	@Override
	public boolean canContinueToUse() {
		return false;
	}
}
