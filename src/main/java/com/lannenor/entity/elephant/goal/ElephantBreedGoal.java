/*
 * Keeps vanilla breeding behaviour but also requires both this elephant and its partner to pass
 * canUsePassiveMovementGoal, both when the goal starts and on every tick it continues. While
 * breeding it holds the BREED behaviour state and clears any committed dry destination. On stop it
 * drops back to IDLE only if nothing else has changed the state.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;

import net.minecraft.world.entity.ai.goal.BreedGoal;

public final class ElephantBreedGoal extends BreedGoal {
    private final Elephant elephant;

    public ElephantBreedGoal(Elephant elephant, double speedModifier) {
        super(elephant, speedModifier);
        this.elephant = elephant;
    }

    @Override
    public boolean canUse() {
        // The partner test must come after super.canUse(), because that call is what fills in
        // this.partner.
        return this.elephant.canUsePassiveMovementGoal()
            && super.canUse()
            && this.partner instanceof Elephant partnerElephant
            && partnerElephant.canUsePassiveMovementGoal();
    }

    @Override
    public boolean canContinueToUse() {
        return this.partner instanceof Elephant partnerElephant
            && this.elephant.canUsePassiveMovementGoal()
            && partnerElephant.canUsePassiveMovementGoal()
            && super.canContinueToUse();
    }

    @Override
    public void start() {
        super.start();
        // Clears the dry destination so it does not compete with the breeding approach.
        this.elephant.clearCommittedDryDestination();
        this.elephant.setBehaviorState(ElephantBehaviorState.BREED);
    }

    @Override
    public void tick() {
        super.tick();
        // Re-applied every tick so BREED holds even if something else writes the state in between.
        this.elephant.setBehaviorState(ElephantBehaviorState.BREED);
    }

    @Override
    public void stop() {
        super.stop();
        this.elephant.getNavigation().stop();
        this.elephant.clearCommittedDryDestination();
        // Resets only its own state, so a state set by another goal is left alone.
        if (this.elephant.getBehaviorState() == ElephantBehaviorState.BREED) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }
}
