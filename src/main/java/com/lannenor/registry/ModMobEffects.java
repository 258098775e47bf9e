/*
 * Registers the mod's two mob effects, hydrodynamic and antiseptic, under the animalia namespace
 * through one DeferredRegister, which register(bus) attaches to the mod event bus so each
 * constructor runs when effects are registered.
 */
package com.lannenor.registry;

import com.lannenor.effect.AntisepticEffect;
import com.lannenor.effect.HydrodynamicEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All Animalia MobEffects.
 */
public final class ModMobEffects {
    private ModMobEffects() {}

    /**
     * Declared before both holders because static fields initialise in source order, and the
     * holders call MOB_EFFECTS.register.
     */
    private static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "animalia");

    /** Hydrodynamic, defined in {@link com.lannenor.effect.HydrodynamicEffect}. */
    public static final DeferredHolder<MobEffect, MobEffect> HYDRODYNAMIC =
            MOB_EFFECTS.register("hydrodynamic", HydrodynamicEffect::new);

    /** Antiseptic, defined in {@link com.lannenor.effect.AntisepticEffect}. */
    public static final DeferredHolder<MobEffect, MobEffect> ANTISEPTIC =
            MOB_EFFECTS.register("antiseptic", AntisepticEffect::new);

    /**
     * Without this call the effect constructors never run, and both holders stay unbound.
     */
    public static void register(IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }
}
