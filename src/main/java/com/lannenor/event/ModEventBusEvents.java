/*
 * Supplies the game's registration events with two kinds of data for six mod animal types: the
 * base attribute sets built from each entity class's createAttributes(), and the spawn placement
 * rules that natural spawning consults. Both handlers are static and found through the bus
 * subscriber annotation, so the class never needs an instance. Each handler calls get() on the
 * entity type holders, which must already be registered when these events fire.
 */
package com.lannenor.event;

import com.lannenor.entity.Crocodile;
import com.lannenor.entity.Elephant;
import com.lannenor.entity.Hippo;
import com.lannenor.entity.Jaguar;
import com.lannenor.entity.Moho;
import com.lannenor.entity.Rhinoceros;
import com.lannenor.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/// Registers entity attributes and spawn placements for Animalia.
@EventBusSubscriber(modid = "animalia")
public final class ModEventBusEvents {
    /**
     * Private so the class stays a static-only holder of event handlers.
     */
    private ModEventBusEvents() {
    }

    /**
     * Each entity type is paired with its built attribute set; a living entity type with no entry
     * here has no base attribute values to spawn with.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.JAGUAR.get(), Jaguar.createAttributes().build());
        event.put(ModEntities.CROCODILE.get(), Crocodile.createAttributes().build());
        event.put(ModEntities.HIPPO.get(), Hippo.createAttributes().build());
        event.put(ModEntities.RHINOCEROS.get(), Rhinoceros.createAttributes().build());
        event.put(ModEntities.ELEPHANT.get(), Elephant.createAttributes().build());
        event.put(ModEntities.MOHO.get(), Moho.createAttributes().build());
    }

    /**
     * All six registrations use REPLACE, so these rules override any placement already registered
     * for the same type instead of combining with it. Each passes its own class's spawn-check
     * predicate, which decides for each candidate position whether natural spawning may go ahead.
     */
    @SubscribeEvent
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(
                ModEntities.JAGUAR.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Jaguar::checkJaguarSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                ModEntities.CROCODILE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Crocodile::checkCrocodileSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                ModEntities.HIPPO.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Hippo::checkHippoSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                ModEntities.RHINOCEROS.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Rhinoceros::checkRhinocerosSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                ModEntities.ELEPHANT.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Elephant::checkElephantSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // Moho differs from the others only in its heightmap: MOTION_BLOCKING counts leaves, so
        // the surface height used for its spawn position can be the top of a tree canopy instead
        // of the ground below it.
        event.register(
                ModEntities.MOHO.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING,
                Moho::checkMohoSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

}
