package com.lannenor.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Particle types. The client registers each one's sprite set in ClientEventBusEvents. */
public final class ModParticles {
	private static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
			DeferredRegister.create(Registries.PARTICLE_TYPE, "animalia");

	/** The stars a stunned rhinoceros shows; false means it is not always rendered from afar. */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DIZZY_STAR =
			PARTICLE_TYPES.register("dizzy_star", () -> new SimpleParticleType(false));

	private ModParticles() {
	}

	public static void register(IEventBus eventBus) {
		PARTICLE_TYPES.register(eventBus);
	}
}
