package com.lannenor.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Antiseptic — a beneficial status effect with no attribute modifiers of its own.
 */
public class AntisepticEffect extends MobEffect {

    public AntisepticEffect() {
        // Second argument is the effect's RGB colour; no attribute modifiers are added.
        super(MobEffectCategory.BENEFICIAL, 0xB49A78);
    }
}
