/*
 * Gives each crocodile variant a stable integer id and derives the variant shown from a pair of
 * alleles.
 */
package com.lannenor.entity.crocodile;

public enum CrocodileVariant {
    NORMAL(0),
    SEA(1),
    DESERT(2);

    private final int id;

    CrocodileVariant(int id) {
        this.id = id;
    }

    public int id() {
        return this.id;
    }

    /**
     * Unknown ids fall back to NORMAL.
     */
    public static CrocodileVariant byId(int id) {
        for (CrocodileVariant variant : values()) {
            if (variant.id == id) {
                return variant;
            }
        }
        return NORMAL;
    }

    /**
     * NORMAL wins if either allele is NORMAL, then SEA beats DESERT: SEA with DESERT gives SEA,
     * and only DESERT with DESERT gives DESERT.
     */
    public static CrocodileVariant fromGenotype(CrocodileAllele first, CrocodileAllele second) {
        if (first == CrocodileAllele.NORMAL || second == CrocodileAllele.NORMAL) {
            return NORMAL;
        }
        if (first == CrocodileAllele.SEA || second == CrocodileAllele.SEA) {
            return SEA;
        }
        return DESERT;
    }
}
