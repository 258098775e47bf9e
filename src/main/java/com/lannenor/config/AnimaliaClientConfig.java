/*
 * Builds a client-side NeoForge config spec with two accessibility switches, both on by default,
 * that turn off the local camera effects of crocodile death rolls and elephant footsteps or
 * stomps. The static initializer defines both values under the accessibility section and builds
 * SPEC last, so every field is set once the class loads.
 */
package com.lannenor.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AnimaliaClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue CROCODILE_DEATH_ROLL_CAMERA_EFFECT;
    public static final ModConfigSpec.BooleanValue ELEPHANT_CAMERA_SHAKE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Client-only accessibility and presentation settings.")
                .push("accessibility");
        CROCODILE_DEATH_ROLL_CAMERA_EFFECT = builder
                .comment(
                        "Rotates the local camera while its entity is caught in a Crocodile death roll.",
                        "Set to false to prevent motion sickness. The captured entity still rotates, and",
                        "death-roll movement, damage, release, animation, and other players are unaffected.")
                .define("crocodileDeathRollCameraEffect", true);
        ELEPHANT_CAMERA_SHAKE = builder
                .comment(
                        "Shakes the local camera from Elephant footsteps and stomp impacts.",
                        "Set to false to prevent motion sickness. Elephant sounds, animations, movement,",
                        "stomp damage, knockback, terrain effects, and other players are unaffected.")
                .define("elephantCameraShake", true);
        // Closes the accessibility section before build. Each push needs a matching pop, or later
        // keys would nest inside it.
        builder.pop();
        SPEC = builder.build();
    }

    private AnimaliaClientConfig() {}
}
