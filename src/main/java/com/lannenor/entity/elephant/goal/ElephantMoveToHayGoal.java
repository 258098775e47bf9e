/*
 * Walks a land elephant to its hay target while its behaviour state is SEEK_HAY, leaving the
 * movement to ElephantFoodApproachNavigation and acting on the result each tick. An invalid target
 * is cleared. ARRIVED starts eating, and UNREACHABLE hands the position to the elephant as
 * rejected. Because canContinueToUse repeats canUse, clearing the target or leaving SEEK_HAY ends
 * the goal at the next check.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantFoodType;
import com.lannenor.entity.elephant.ElephantLocomotionMode;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class ElephantMoveToHayGoal extends Goal {
    private final Elephant elephant;
    private final ElephantFoodApproachNavigation approachNavigation;

    public ElephantMoveToHayGoal(Elephant elephant) {
        this.elephant = elephant;
        this.approachNavigation = new ElephantFoodApproachNavigation(elephant);
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_HAY
                && this.elephant.getLocomotionMode() == ElephantLocomotionMode.LAND
                && this.elephant.getHayTargetPos() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void start() {
        // Each run begins from a stopped approach helper rather than whatever state an earlier run
        // left.
        this.approachNavigation.stop();
    }

    @Override
    public void tick() {
        BlockPos target = this.elephant.getHayTargetPos();
        if (target == null) {
            return;
        }
        if (!this.elephant.isHayTargetValid()) {
            this.elephant.clearHayTarget();
            return;
        }

        this.elephant.getLookControl().setLookAt(
                target.getX() + 0.5D,
                target.getY() + 0.5D,
                target.getZ() + 0.5D,
                this.elephant.getMaxHeadYRot(),
                this.elephant.getMaxHeadXRot()
        );

        ElephantFoodApproachNavigation.Result result = this.approachNavigation.tick(target, ElephantFoodType.HAY);
        if (result == ElephantFoodApproachNavigation.Result.ARRIVED) {
            // If the elephant refuses to start eating, the target is cleared so canUse fails and
            // the goal ends.
            if (!this.elephant.startEatingHay(target)) {
                this.elephant.clearHayTarget();
            }
            this.approachNavigation.stop();
        } else if (result == ElephantFoodApproachNavigation.Result.UNREACHABLE) {
            this.approachNavigation.stop();
            // Unreachable hay is reported to the elephant rather than just cleared, unlike
            // vegetation.
            this.elephant.rejectUnreachableHay(target);
        }
    }

    @Override
    public void stop() {
        this.approachNavigation.stop();
        // The committed dry destination is cleared only on land; in water it is kept for the
        // water-exit goal to use.
        if (this.elephant.getLocomotionMode() == ElephantLocomotionMode.LAND) {
            this.elephant.clearCommittedDryDestination();
        }
    }
}
