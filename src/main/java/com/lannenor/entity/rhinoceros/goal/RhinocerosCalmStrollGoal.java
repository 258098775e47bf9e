/*
 * Wanders on land at the given speed, refusing to start or keep a stroll while the rhinoceros is
 * in water or a bubble column, and otherwise deferring to the parent stroll checks.
 */
package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;

import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;

public final class RhinocerosCalmStrollGoal extends WaterAvoidingRandomStrollGoal {
    private final Rhinoceros rhinoceros;

    public RhinocerosCalmStrollGoal(Rhinoceros rhinoceros, double speedModifier) {
        super(rhinoceros, speedModifier);
        this.rhinoceros = rhinoceros;
    }

    @Override
    public boolean canUse() {
        return !this.rhinoceros.isInWaterOrBubble() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return !this.rhinoceros.isInWaterOrBubble() && super.canContinueToUse();
    }
}
