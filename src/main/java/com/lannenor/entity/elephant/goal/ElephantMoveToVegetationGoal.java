/*
 * Walks a land elephant to its vegetation target while its behaviour state is SEEK_FOOD, using the
 * food type the elephant stores with the target. Each tick drops a target that is invalid or has
 * no type, looks at it, and passes the approach to ElephantFoodApproachNavigation. ARRIVED starts
 * eating, and UNREACHABLE clears the target. Clearing the target ends the goal because
 * canContinueToUse repeats canUse, and stop returns a leftover SEEK_FOOD state to IDLE.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantFoodType;
import com.lannenor.entity.elephant.ElephantLocomotionMode;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class ElephantMoveToVegetationGoal extends Goal {
    private final Elephant elephant;
    private final ElephantFoodApproachNavigation approachNavigation;

    public ElephantMoveToVegetationGoal(Elephant elephant) {
        this.elephant = elephant;
        this.approachNavigation = new ElephantFoodApproachNavigation(elephant);
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_FOOD
                && this.elephant.getLocomotionMode() == ElephantLocomotionMode.LAND
                && this.elephant.getVegetationTargetPos() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void start() {
        this.approachNavigation.stop();
    }

    @Override
    public void tick() {
        BlockPos target = this.elephant.getVegetationTargetPos();
        if (target == null) {
            return;
        }

        ElephantFoodType foodType = this.elephant.getVegetationTargetType();
        // A missing food type is handled the same as an invalid target, because eating needs both
        // the position and the type.
        if (foodType == null || !this.elephant.isVegetationTargetValid()) {
            this.elephant.clearVegetationTarget();
            return;
        }

        this.elephant.getLookControl().setLookAt(
                target.getX() + 0.5D,
                target.getY() + 0.5D,
                target.getZ() + 0.5D,
                this.elephant.getMaxHeadYRot(),
                this.elephant.getMaxHeadXRot()
        );

        ElephantFoodApproachNavigation.Result result = this.approachNavigation.tick(target, foodType);
        if (result == ElephantFoodApproachNavigation.Result.ARRIVED) {
            // If eating cannot start, the target is cleared so canUse fails at the next check.
            if (!this.elephant.startEatingVegetation(target, foodType)) {
                this.elephant.clearVegetationTarget();
            }
            this.approachNavigation.stop();
        } else if (result == ElephantFoodApproachNavigation.Result.UNREACHABLE) {
            this.approachNavigation.stop();
            // Unreachable vegetation is simply cleared, with no rejection recorded on the
            // elephant.
            this.elephant.clearVegetationTarget();
        }
    }

    @Override
    public void stop() {
        this.approachNavigation.stop();
        if (this.elephant.getLocomotionMode() == ElephantLocomotionMode.LAND) {
            this.elephant.clearCommittedDryDestination();
        }
        // Leaving SEEK_FOOD keeps canUse false until something sets that state again, so the goal
        // does not restart straight away.
        if (this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_FOOD) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }
}
