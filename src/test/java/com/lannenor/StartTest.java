/*
 * Boots a server through the standin host, then checks that mod sounds and effects resolve under
 * the animalia namespace, that the game registry returns the mod's own effect object, and that
 * config values sit at the expected dotted spec paths with the expected values.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.config.AnimaliaClientConfig;
import com.lannenor.config.AnimaliaConfig;
import com.lannenor.config.AnimaliaServerConfig;
import com.lannenor.registry.ModMobEffects;
import com.lannenor.registry.ModSounds;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Host;

class StartTest {
    @Test
    void modStartsThroughTheLoaderAndItsRegistersResolve() {
        // Runs before any lookup, since every assertion below reads registered objects or config
        // values after start-up.
        Host.startServer();
        assertEquals(ResourceLocation.fromNamespaceAndPath("animalia", "jaguar_roar_1"), ModSounds.JAGUAR_ROAR_1.get().getLocation());
        assertTrue(ModMobEffects.ANTISEPTIC.get().isBeneficial());
        assertEquals(ModMobEffects.HYDRODYNAMIC.get(),
                BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.fromNamespaceAndPath("animalia", "hydrodynamic")));
        assertEquals(20, AnimaliaConfig.CROCODILE_SAVANNA_WEIGHT.get());
        // getValues() is keyed by section path, so this only passes if the value was defined
        // inside the spawning and elephant sections.
        assertEquals(AnimaliaConfig.ELEPHANT_SAVANNA_WEIGHT, AnimaliaConfig.SPEC.getValues().get("spawning.elephant.savannaWeight"));
        assertEquals(AnimaliaConfig.DEBUG_JAGUAR_BEHAVIOR_LOGGING, AnimaliaConfig.SPEC.getValues().get("advanced.debug.jaguarBehaviorLogging"));
        assertEquals(AnimaliaClientConfig.CROCODILE_DEATH_ROLL_CAMERA_EFFECT,
                AnimaliaClientConfig.SPEC.getValues().get("accessibility.crocodileDeathRollCameraEffect"));
        assertFalse(AnimaliaConfig.DEBUG_JAGUAR_BEHAVIOR_LOGGING.get());
        assertTrue(AnimaliaClientConfig.ELEPHANT_CAMERA_SHAKE.get());
        assertEquals(600, AnimaliaServerConfig.CROCODILE_DIGESTION_TIME_SECONDS.get());
    }
}
