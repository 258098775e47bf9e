/*
 * Lets the jaguar look at nearby players only while the jaguar's calm-look check passes.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;

public final class JaguarLookAtPlayerGoal extends LookAtPlayerGoal {

	private final Jaguar jaguar;

	public JaguarLookAtPlayerGoal(Jaguar jaguar) {
		// Players are looked at from up to 8 blocks away.
		super(jaguar, Player.class, 8.0F);
		this.jaguar = jaguar;
	}

	@Override
	public boolean canUse() {
		// The calm check runs first, so the parent's player lookup is skipped whenever looking is
		// not allowed, and a running look ends as soon as it turns false.
		return this.jaguar.isCalmLookAllowed() && super.canUse();
	}

	@Override
	public boolean canContinueToUse() {
		return this.jaguar.isCalmLookAllowed() && super.canContinueToUse();
	}
}
