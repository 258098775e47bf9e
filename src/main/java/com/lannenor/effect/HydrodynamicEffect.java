/*
 * Defines a beneficial mob effect that, while active, adds a swim-speed attribute modifier under a
 * fixed id.
 */
package com.lannenor.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Hydrodynamic — a beneficial status effect that multiplies the total swim speed.
 */
public class HydrodynamicEffect extends MobEffect {
    private static final ResourceLocation SWIM_SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("animalia",
            "hydrodynamic_swim_speed");
    /**
     * With ADD_MULTIPLIED_TOTAL, the final swim speed is multiplied by 1 + 1.1, so a swim speed of
     * 1.0 becomes 2.1 while the effect is active.
     */
    private static final double SWIM_SPEED_BONUS = 1.1D;

    public HydrodynamicEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x2F9FB3);
        this.addAttributeModifier(
                NeoForgeMod.SWIM_SPEED,
                SWIM_SPEED_MODIFIER_ID,
                SWIM_SPEED_BONUS,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
