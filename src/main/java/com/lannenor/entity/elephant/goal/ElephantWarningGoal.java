/*
 * While the elephant is in the WARNING state and has a warning player, each tick holds it in place
 * and turns its head and body toward that player; stop halts navigation once more on exit.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public final class ElephantWarningGoal extends Goal {
    private final Elephant elephant;

    public ElephantWarningGoal(Elephant elephant) {
        this.elephant = elephant;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.elephant.getBehaviorState() == ElephantBehaviorState.WARNING
                && this.elephant.getWarningPlayer() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void tick() {
        Player player = this.elephant.getWarningPlayer();
        if (player == null) {
            return;
        }

        // This runs every tick, so any path started elsewhere is cancelled and the elephant stays
        // put while warning.
        this.elephant.getNavigation().stop();
        // Head turning is capped at 30 degrees per tick on both axes.
        this.elephant.getLookControl().setLookAt(player, 30.0F, 30.0F);
        this.elephant.faceWarningPlayer(player);
    }

    @Override
    public void stop() {
        this.elephant.getNavigation().stop();
    }
}
