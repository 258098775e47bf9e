/*
 * Builds the mod at load time. The constructor takes the mod event bus and the container that
 * NeoForge passes in, and gives the bus to each of the ten registry classes. It then attaches one
 * config spec for each config type. The instance keeps no state; everything it sets up lives in
 * the registry classes and the config specs.
 */
package com.lannenor;

import com.lannenor.config.AnimaliaClientConfig;
import com.lannenor.config.AnimaliaConfig;
import com.lannenor.config.AnimaliaServerConfig;
import com.lannenor.registry.ModBiomeModifiers;
import com.lannenor.registry.ModBlockEntities;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModCreativeTabs;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModMobEffects;
import com.lannenor.registry.ModPaintingVariants;
import com.lannenor.registry.ModParticles;
import com.lannenor.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/** The mod's entry point: hands every register to the mod event bus and registers the three configs. */
@Mod("animalia")
public final class Animalia {
    /**
     * The bus given here is the mod bus, not the game bus, so registry entries are created during
     * the registry events it fires; ModParticles, for one, only hands its deferred register to
     * this bus.
     */
    public Animalia(IEventBus modBus, ModContainer container) {
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModEntities.register(modBus);
        ModSounds.register(modBus);
        ModMobEffects.register(modBus);
        ModCreativeTabs.register(modBus);
        ModBiomeModifiers.register(modBus);
        ModParticles.register(modBus);
        ModPaintingVariants.register(modBus);

        // COMMON is loaded on both physical sides, CLIENT only on a physical client, and SERVER
        // with each world a server loads, so settings read from AnimaliaClientConfig belong to the
        // client alone.
        container.registerConfig(ModConfig.Type.COMMON, AnimaliaConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, AnimaliaClientConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, AnimaliaServerConfig.SPEC);
    }
}
