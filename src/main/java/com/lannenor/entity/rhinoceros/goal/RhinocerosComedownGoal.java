/*
 * Holds the rhinoceros still while its state is COMEDOWN by claiming the move, look and jump flags
 * and, on start, on every tick and on stop, cancelling navigation, the move controller target and
 * all horizontal movement input.
 */
package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Prevents ordinary movement goals from running during
 * {@link RhinocerosBehaviorState#COMEDOWN}; every movement input stays zero.
 */
public final class RhinocerosComedownGoal extends Goal {
    private final Rhinoceros rhinoceros;

    public RhinocerosComedownGoal(Rhinoceros rhinoceros) {
        this.rhinoceros = rhinoceros;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.COMEDOWN;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void start() {
        this.stopMovement();
    }

    @Override
    public void tick() {
        this.stopMovement();
    }

    @Override
    public void stop() {
        this.stopMovement();
    }

    private void stopMovement() {
        this.rhinoceros.getNavigation().stop();
        this.rhinoceros.getMoveControl().setWantedPosition(this.rhinoceros.getX(),
                this.rhinoceros.getY(), this.rhinoceros.getZ(), 0.0D);
        // Speed and the strafe and forward inputs are cleared too, so no leftover input keeps
        // moving the body.
        this.rhinoceros.setSpeed(0.0F);
        this.rhinoceros.setXxa(0.0F);
        this.rhinoceros.setZza(0.0F);

        Vec3 movement = this.rhinoceros.getDeltaMovement();
        // Only horizontal velocity is zeroed; vertical velocity is kept so falling and landing
        // still proceed.
        this.rhinoceros.setDeltaMovement(0.0D, movement.y, 0.0D);
    }
}
