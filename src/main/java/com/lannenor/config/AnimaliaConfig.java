/*
 * Defines the natural-spawn and debug settings as one NeoForge config spec. The spawning section
 * holds one subsection per animal, each with an enabled switch and relative habitat weights. The
 * advanced.debug section holds two logging switches that are off by default. Two helpers give
 * every spawn entry the same comment wording and the world-restart flag. Weights are also limited
 * to 0..1000. The static initializer assigns all fields and builds SPEC last, so the push and pop
 * calls must stay balanced in this order.
 */
package com.lannenor.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AnimaliaConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_CROCODILE_SPAWNING;
    public static final ModConfigSpec.BooleanValue ENABLE_JAGUAR_SPAWNING;
    public static final ModConfigSpec.BooleanValue ENABLE_HIPPO_SPAWNING;
    public static final ModConfigSpec.BooleanValue ENABLE_RHINOCEROS_SPAWNING;
    public static final ModConfigSpec.BooleanValue ENABLE_ELEPHANT_SPAWNING;
    public static final ModConfigSpec.BooleanValue ENABLE_MOHO_SPAWNING;

    public static final ModConfigSpec.IntValue CROCODILE_MANGROVE_BEACH_WEIGHT;
    public static final ModConfigSpec.IntValue CROCODILE_SAVANNA_WEIGHT;
    public static final ModConfigSpec.IntValue CROCODILE_DESERT_WEIGHT;
    public static final ModConfigSpec.IntValue CROCODILE_WARM_OCEAN_WEIGHT;
    public static final ModConfigSpec.IntValue CROCODILE_JUNGLE_WEIGHT;

    public static final ModConfigSpec.IntValue JAGUAR_SPAWN_WEIGHT;
    public static final ModConfigSpec.IntValue HIPPO_SAVANNA_WEIGHT;
    public static final ModConfigSpec.IntValue HIPPO_SPARSE_JUNGLE_WEIGHT;
    public static final ModConfigSpec.IntValue RHINOCEROS_SAVANNA_WEIGHT;
    public static final ModConfigSpec.IntValue ELEPHANT_SAVANNA_WEIGHT;
    public static final ModConfigSpec.IntValue MOHO_JUNGLE_WEIGHT;

    public static final ModConfigSpec.BooleanValue DEBUG_JAGUAR_BEHAVIOR_LOGGING;
    public static final ModConfigSpec.BooleanValue DEBUG_ELEPHANT_FOOD_APPROACH_LOGGING;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Opens the spawning section that wraps every animal subsection until the second pop near
        // the end.
        builder.comment(
                "Natural spawning settings grouped by animal.",
                "Weights are relative selection weights, not percentages.",
                "Set one habitat weight to 0 to disable only that habitat.",
                "All spawning changes require a world reload."
        ).push("spawning");

        // Each animal pushes its own subsection. Keys such as enabled and savannaWeight repeat
        // across animals, but they stay distinct because their paths differ, for example
        // spawning.crocodile.savannaWeight.
        builder.comment("Crocodile natural spawning.").push("crocodile");
        ENABLE_CROCODILE_SPAWNING = spawnEnabled(builder, "Crocodile");
        CROCODILE_MANGROVE_BEACH_WEIGHT = spawnWeight(
                builder, "mangroveBeachWeight", 8, "Mangrove Swamp and Beach biomes."
        );
        // The weights are relative. In savanna, the crocodile's default of 20 is twice the hippo's
        // 10 and twenty times the rhinoceros's 1.
        CROCODILE_SAVANNA_WEIGHT = spawnWeight(
                builder, "savannaWeight", 20,
                "Savanna, Savanna Plateau, and Windswept Savanna biomes."
        );
        CROCODILE_DESERT_WEIGHT = spawnWeight(
                builder, "desertWeight", 5, "Desert biome."
        );
        CROCODILE_WARM_OCEAN_WEIGHT = spawnWeight(
                builder, "warmOceanWeight", 3, "Warm Ocean and Lukewarm Ocean biomes."
        );
        CROCODILE_JUNGLE_WEIGHT = spawnWeight(
                builder, "jungleWeight", 3,
                "Jungle, Sparse Jungle, and Bamboo Jungle biomes."
        );
        builder.pop();

        builder.comment("Jaguar natural spawning.").push("jaguar");
        ENABLE_JAGUAR_SPAWNING = spawnEnabled(builder, "Jaguar");
        // Stored under the key jungleWeight inside the jaguar section, even though the field name
        // does not mention jungle.
        JAGUAR_SPAWN_WEIGHT = spawnWeight(
                builder, "jungleWeight", 10,
                "Jungle, Sparse Jungle, and Bamboo Jungle biomes."
        );
        builder.pop();

        builder.comment("Hippopotamus natural spawning.").push("hippopotamus");
        ENABLE_HIPPO_SPAWNING = spawnEnabled(builder, "Hippopotamus");
        HIPPO_SAVANNA_WEIGHT = spawnWeight(
                builder, "savannaWeight", 10,
                "Savanna, Savanna Plateau, and Windswept Savanna biomes."
        );
        HIPPO_SPARSE_JUNGLE_WEIGHT = spawnWeight(
                builder, "sparseJungleWeight", 3, "Sparse Jungle biome."
        );
        builder.pop();

        builder.comment("Rhinoceros natural spawning.").push("rhinoceros");
        ENABLE_RHINOCEROS_SPAWNING = spawnEnabled(builder, "Rhinoceros");
        RHINOCEROS_SAVANNA_WEIGHT = spawnWeight(
                builder, "savannaWeight", 1,
                "Savanna, Savanna Plateau, and Windswept Savanna biomes."
        );
        builder.pop();

        builder.comment("Elephant natural spawning.").push("elephant");
        ENABLE_ELEPHANT_SPAWNING = spawnEnabled(builder, "Elephant");
        ELEPHANT_SAVANNA_WEIGHT = spawnWeight(
                builder, "savannaWeight", 3,
                "Savanna, Savanna Plateau, and Windswept Savanna biomes."
        );
        builder.pop();

        builder.comment("Moho natural spawning.").push("moho");
        ENABLE_MOHO_SPAWNING = spawnEnabled(builder, "Moho");
        MOHO_JUNGLE_WEIGHT = spawnWeight(
                builder, "jungleWeight", 25,
                "Jungle, Sparse Jungle, and Bamboo Jungle biomes."
        );
        builder.pop();
        // The first pop closes moho and this one closes spawning. Without it, advanced would nest
        // under spawning.
        builder.pop();

        builder.comment("Advanced diagnostic options. Leave disabled during ordinary play.")
                .push("advanced");
        // Nesting inside advanced gives the logging keys the path advanced.debug.
        builder.push("debug");
        DEBUG_JAGUAR_BEHAVIOR_LOGGING = builder.comment(
                "Writes detailed Jaguar AI, movement, combat, and animation transitions to latest.log.",
                "This can generate a large amount of log output."
        ).define("jaguarBehaviorLogging", false);
        DEBUG_ELEPHANT_FOOD_APPROACH_LOGGING = builder.comment(
                "Writes detailed Elephant world-food approach diagnostics to latest.log.",
                "Enable only while investigating a feeding/navigation problem."
        ).define("elephantFoodApproachLogging", false);
        builder.pop();
        // These two pops close debug and then advanced, so the builder is back at the root before
        // build.
        builder.pop();

        SPEC = builder.build();
    }

    private AnimaliaConfig() {
    }

    /**
     * The enabled key defaults to true, and worldRestart marks it as taking effect only after a
     * world reload.
     */
    private static ModConfigSpec.BooleanValue spawnEnabled(
            ModConfigSpec.Builder builder,
            String animalName
    ) {
        return builder.comment(
                "Enables " + animalName + " natural spawning. Existing entities, spawn eggs, commands, "
                        + "breeding, and hatching are unaffected."
        ).worldRestart().define("enabled", true);
    }

    /**
     * The default goes into both the spec and the comment text, so the documented default always
     * matches the real one. Values outside 0..1000 fail the range check, and 0 turns off only that
     * habitat.
     */
    private static ModConfigSpec.IntValue spawnWeight(
            ModConfigSpec.Builder builder,
            String name,
            int defaultValue,
            String habitats
    ) {
        return builder.comment(
                habitats,
                "Relative natural spawn weight, not a percentage. Default: " + defaultValue + ".",
                "Set to 0 to disable this habitat slot."
        ).worldRestart().defineInRange(name, defaultValue, 0, 1000);
    }
}
