/*
 * Names the three alleles a crocodile can carry, each with a one-letter code, and offers parsing
 * from text plus an even coin-flip choice between two alleles.
 */
package com.lannenor.entity.crocodile;

import java.util.Locale;
import java.util.Random;

import net.minecraft.util.RandomSource;

public enum CrocodileAllele {
    NORMAL("N"),
    SEA("S"),
    DESERT("D");

    private final String code;

    CrocodileAllele(String code) {
        this.code = code;
    }

    public String code() {
        return this.code;
    }

    /**
     * Ignores surrounding spaces and case and accepts the letter or the full name, so " sea "
     * gives SEA; null or unknown text such as "x" gives NORMAL.
     */
    public static CrocodileAllele byCode(String code) {
        if (code == null) {
            return NORMAL;
        }

        return switch (code.trim().toUpperCase(Locale.ROOT)) {
            case "S", "SEA" -> SEA;
            case "D", "DESERT" -> DESERT;
            default -> NORMAL;
        };
    }

    /**
     * A true flip returns first, otherwise second.
     */
    public static CrocodileAllele randomFrom(CrocodileAllele first, CrocodileAllele second, RandomSource random) {
        return random.nextBoolean() ? first : second;
    }

    public static CrocodileAllele randomFrom(CrocodileAllele first, CrocodileAllele second, Random random) {
        return random.nextBoolean() ? first : second;
    }
}
