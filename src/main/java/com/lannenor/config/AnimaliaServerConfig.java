/*
 * Builds a server config spec with one crocodile setting: how many loaded seconds swallowed prey
 * drops stay in a crocodile's stomach. It defaults to 600, ranges from 0 to 86400 (one day), and 0
 * turns digestion off.
 */
package com.lannenor.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AnimaliaServerConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue CROCODILE_DIGESTION_TIME_SECONDS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Server-owned Crocodile gameplay settings.")
                .push("crocodile");
        CROCODILE_DIGESTION_TIME_SECONDS = builder
                .comment(
                        "How many loaded seconds swallowed prey drops remain in a Crocodile's stomach.",
                        "Set to 0 to disable digestion. Default: 600 seconds (10 minutes).")
                .defineInRange("digestionTimeSeconds", 600, 0, 86400);
        builder.pop();
        SPEC = builder.build();
    }

    private AnimaliaServerConfig() {}
}
