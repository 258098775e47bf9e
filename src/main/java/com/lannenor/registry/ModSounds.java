/*
 * Registers every sound event the mod plays, one DeferredHolder per sound name, all under the
 * animalia namespace. Each public field calls the private register(String) helper at class load,
 * which builds the full id and queues a supplier on SOUNDS. The SoundEvent objects are created
 * only after register(IEventBus) has attached SOUNDS to the mod event bus and the sound registry
 * fires. Other classes play a sound through its holder's get().
 */
package com.lannenor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All Animalia SoundEvents. Sounds are registered by their namespaced ResourceLocation.
 */
public final class ModSounds {
    /**
     * Private so the class only serves as a namespace for static holders.
     */
    private ModSounds() {}

    /**
     * Must precede every field below. Each field's initialiser calls register(String), which uses
     * SOUNDS, and static fields initialise top to bottom, so moving this lower would leave SOUNDS
     * null when those calls run.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "animalia");

    // --- Jaguar -------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_ATTACK_1    = register("jaguar_attack_1");
    /**
     * Each numbered variant is its own registered event with its own id, for example
     * animalia:jaguar_attack_2. This class does nothing to group the variants.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_ATTACK_2    = register("jaguar_attack_2");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_ATTACK_3    = register("jaguar_attack_3");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_DAMAGE_1    = register("jaguar_damage_1");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_DAMAGE_2    = register("jaguar_damage_2");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_IDLE_1      = register("jaguar_idle_1");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_IDLE_2      = register("jaguar_idle_2");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_IDLE_3      = register("jaguar_idle_3");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_IDLE_4      = register("jaguar_idle_4");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_IDLE_5      = register("jaguar_idle_5");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_IDLE_6      = register("jaguar_idle_6");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_PURRING_1   = register("jaguar_purring_1");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_PURRING_2   = register("jaguar_purring_2");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_PURRING_3   = register("jaguar_purring_3");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_ROAR_1      = register("jaguar_roar_1");
    public static final DeferredHolder<SoundEvent, SoundEvent> JAGUAR_ROAR_2      = register("jaguar_roar_2");

    // --- Crocodile -----------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> CROCODILE_IDLE     = register("crocodile_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> CROCODILE_ATTACK   = register("crocodile_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> CROCODILE_DAMAGE   = register("crocodile_damage");
    public static final DeferredHolder<SoundEvent, SoundEvent> CROCODILE_DEATH    = register("crocodile_death");
    /**
     * Baby sounds have their own ids. Like every id here, each needs an entry in the mod's
     * sounds.json, keyed by the name without the namespace, or playing it produces no sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BABY_CROCODILE_IDLE   = register("baby_crocodile_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> BABY_CROCODILE_DAMAGE = register("baby_crocodile_damage");
    /**
     * CROCODILE_TICK and CROCODILE_TOCK are two distinct events, not variants of one.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CROCODILE_TICK     = register("crocodile_tick");
    public static final DeferredHolder<SoundEvent, SoundEvent> CROCODILE_TOCK     = register("crocodile_tock");

    // --- Hippopotamus --------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> HIPPO_IDLE         = register("hippo_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> HIPPO_ATTACK       = register("hippo_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> HIPPO_DAMAGE       = register("hippo_damage");
    public static final DeferredHolder<SoundEvent, SoundEvent> HIPPO_DEATH        = register("hippo_death");
    /**
     * Step and stomp are separate events, so the code that plays them chooses which one to use.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HIPPO_STEP         = register("hippo_step");
    public static final DeferredHolder<SoundEvent, SoundEvent> HIPPO_STOMP        = register("hippo_stomp");

    // --- Rhinoceros ----------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> RHINOCEROS_IDLE    = register("rhinoceros_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> RHINOCEROS_ATTACK  = register("rhinoceros_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> RHINOCEROS_DAMAGE  = register("rhinoceros_damage");
    public static final DeferredHolder<SoundEvent, SoundEvent> RHINOCEROS_DEATH   = register("rhinoceros_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> RHINOCEROS_STEP    = register("rhinoceros_step");

    // --- Elephant ------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> ELEPHANT_IDLE      = register("elephant_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELEPHANT_ATTACK    = register("elephant_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELEPHANT_DAMAGE    = register("elephant_damage");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELEPHANT_DEATH     = register("elephant_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELEPHANT_STEP      = register("elephant_step");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELEPHANT_STOMP     = register("elephant_stomp");
    /**
     * ELEPHANT_WARNING is the only warning sound registered here; the other animals have none.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ELEPHANT_WARNING   = register("elephant_warning");

    // --- Moho ----------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> MOHO_IDLE          = register("moho_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOHO_CHICK_IDLE    = register("moho_chick_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOHO_DAMAGE        = register("moho_damage");

    // --- Water Dagger --------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> WATER_DAGGER_ACTIVATE = register("water_dagger_activate");

    /**
     * Derives both names from one string: the holder's registry name is name, and the SoundEvent's
     * id is animalia:name. For "hippo_step", the event id is animalia:hippo_step, matching the id
     * under which DeferredRegister stores it.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // fromNamespaceAndPath throws for characters not allowed in ids, such as uppercase
        // letters, so a bad name fails at class load rather than when the sound is played.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("animalia", name);
        // createVariableRangeEvent gives the sound no fixed hearing range; how far it is heard
        // scales with the volume it is played at. The lambda captures id, and the event is built
        // only when the registry runs the supplier.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Must be called with the mod's event bus before its registry events fire. Until then every
     * holder above is unbound, and get() on it fails.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
