/*
 * Lets the jaguar glance around idly only while the jaguar's calm-look check passes.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;

public final class JaguarRandomLookAroundGoal extends RandomLookAroundGoal {

	private final Jaguar jaguar;

	public JaguarRandomLookAroundGoal(Jaguar jaguar) {
		super(jaguar);
		this.jaguar = jaguar;
	}

	@Override
	public boolean canUse() {
		// The parent's random chance is rolled only when calm looking is allowed, and an idle
		// glance stops as soon as it is no longer allowed.
		return this.jaguar.isCalmLookAllowed() && super.canUse();
	}

	@Override
	public boolean canContinueToUse() {
		return this.jaguar.isCalmLookAllowed() && super.canContinueToUse();
	}
}
