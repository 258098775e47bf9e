/*
 * Wanders an elephant to random land positions within 16 horizontal and 7 vertical blocks, only
 * while canUsePassiveMovementGoal allows it. When a stroll starts, the destination is recorded as
 * a committed dry destination if neither that block nor the one below holds fluid, and cleared
 * otherwise. The WANDER state lasts for the stroll. On stop the dry destination survives only if
 * the elephant is no longer in LAND mode.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantLocomotionMode;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

public final class ElephantCalmStrollGoal extends WaterAvoidingRandomStrollGoal {
    private static final int HORIZONTAL_STROLL_RANGE = 16;
    private static final int VERTICAL_STROLL_RANGE = 7;

    private final Elephant elephant;

    public ElephantCalmStrollGoal(Elephant elephant, double speedModifier) {
        super(elephant, speedModifier);
        this.elephant = elephant;
    }

    @Override
    public boolean canUse() {
        return this.elephant.canUsePassiveMovementGoal() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return this.elephant.canUsePassiveMovementGoal() && super.canContinueToUse();
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        // Always picks from LandRandomPos; a null result makes the inherited canUse fail for this
        // attempt.
        return LandRandomPos.getPos(this.elephant, HORIZONTAL_STROLL_RANGE, VERTICAL_STROLL_RANGE);
    }

    @Override
    public void start() {
        super.start();
        // wantedX/Y/Z were filled by the inherited canUse from getPosition before start runs.
        BlockPos destination = BlockPos.containing(this.wantedX, this.wantedY, this.wantedZ);
        if (this.elephant.level().getFluidState(destination).isEmpty()
            && this.elephant.level().getFluidState(destination.below()).isEmpty()) {
            this.elephant.setCommittedDryDestination(destination);
        } else {
            this.elephant.clearCommittedDryDestination();
        }
        this.elephant.setBehaviorState(ElephantBehaviorState.WANDER);
    }

    @Override
    public void stop() {
        // The locomotion mode is read before super.stop(), which stops navigation.
        boolean enteredWater = this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND;
        super.stop();
        // In water the dry destination is kept so it stays set while the elephant is off land.
        if (!enteredWater) {
            this.elephant.clearCommittedDryDestination();
        }
        if (this.elephant.getBehaviorState() == ElephantBehaviorState.WANDER) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }
}
