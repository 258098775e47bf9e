/*
 * Registers one biome modifier codec under the animalia namespace, so biome modifier data files
 * whose type is "animalia:configured_animal_spawns" are decoded by the codec from
 * AnimaliaSpawnBiomeModifier.makeCodec. register must attach the deferred register to the mod
 * event bus, or the holder never resolves.
 */
package com.lannenor.registry;

import com.lannenor.world.AnimaliaSpawnBiomeModifier;
import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModBiomeModifiers {
	public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
			DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "animalia");

	/**
	 * The method reference runs only when the registry event fires, not when this class loads.
	 */
	public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<AnimaliaSpawnBiomeModifier>> CONFIGURED_ANIMAL_SPAWNS =
			BIOME_MODIFIER_SERIALIZERS.register("configured_animal_spawns", AnimaliaSpawnBiomeModifier::makeCodec);

	private ModBiomeModifiers() {
	}

	public static void register(IEventBus eventBus) {
		BIOME_MODIFIER_SERIALIZERS.register(eventBus);
	}
}
