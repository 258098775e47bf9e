package com.lannenor.block.entity;

import com.lannenor.entity.crocodile.CrocodileAllele;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * Immutable record of one crocodile egg: the game time it counts as laid and both parents' allele
 * pairs. It is written to NBT as a long plus allele codes and read back with a fallback laid time.
 * A child allele is drawn from the first parent's pair and another from the second's. Hatch
 * progress is applied by returning a copy with an earlier laid time. The two wild factories give
 * all four parent slots the same allele.
 */
public record CrocodileEggData(
        long laidGameTime,
        CrocodileAllele firstParentFirstAllele,
        CrocodileAllele firstParentSecondAllele,
        CrocodileAllele secondParentFirstAllele,
        CrocodileAllele secondParentSecondAllele
) {
    private static final String LAID_GAME_TIME_TAG = "LaidGameTime";
    private static final String FIRST_PARENT_FIRST_ALLELE_TAG = "FirstParentFirstAllele";
    private static final String FIRST_PARENT_SECOND_ALLELE_TAG = "FirstParentSecondAllele";
    private static final String SECOND_PARENT_FIRST_ALLELE_TAG = "SecondParentFirstAllele";
    private static final String SECOND_PARENT_SECOND_ALLELE_TAG = "SecondParentSecondAllele";

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong(LAID_GAME_TIME_TAG, laidGameTime);
        tag.putString(FIRST_PARENT_FIRST_ALLELE_TAG, firstParentFirstAllele.code());
        tag.putString(FIRST_PARENT_SECOND_ALLELE_TAG, firstParentSecondAllele.code());
        tag.putString(SECOND_PARENT_FIRST_ALLELE_TAG, secondParentFirstAllele.code());
        tag.putString(SECOND_PARENT_SECOND_ALLELE_TAG, secondParentSecondAllele.code());
        return tag;
    }

    public CrocodileAllele childFirstAllele(RandomSource random) {
        // The child's first allele comes only from the first parent's pair, and its second only
        // from the second parent's pair.
        return CrocodileAllele.randomFrom(firstParentFirstAllele, firstParentSecondAllele, random);
    }

    public CrocodileAllele childSecondAllele(RandomSource random) {
        return CrocodileAllele.randomFrom(secondParentFirstAllele, secondParentSecondAllele, random);
    }

    // Moves the laid time back, which brings hatching closer.
    public CrocodileEggData advanceHatchProgress(long ticks) {
        // Zero or negative ticks return this same instance unchanged.
        if (ticks <= 0L) {
            return this;
        }
        return new CrocodileEggData(
                Math.max(0L, laidGameTime - ticks),
                firstParentFirstAllele,
                firstParentSecondAllele,
                secondParentFirstAllele,
                secondParentSecondAllele);
    }

    public static CrocodileEggData load(CompoundTag tag, long fallbackGameTime) {
        // A tag with no laid time takes the caller's fallback instead.
        long laidGameTime = tag.contains(LAID_GAME_TIME_TAG) ? tag.getLong(LAID_GAME_TIME_TAG) : fallbackGameTime;
        return new CrocodileEggData(
                laidGameTime,
                CrocodileAllele.byCode(tag.getString(FIRST_PARENT_FIRST_ALLELE_TAG)),
                CrocodileAllele.byCode(tag.getString(FIRST_PARENT_SECOND_ALLELE_TAG)),
                CrocodileAllele.byCode(tag.getString(SECOND_PARENT_FIRST_ALLELE_TAG)),
                CrocodileAllele.byCode(tag.getString(SECOND_PARENT_SECOND_ALLELE_TAG)));
    }

    public static CrocodileEggData wild(long gameTime, CrocodileAllele allele) {
        return new CrocodileEggData(gameTime, allele, allele, allele, allele);
    }

    public static CrocodileEggData randomWild(long gameTime, RandomSource random) {
        CrocodileAllele[] alleles = CrocodileAllele.values();
        // Picks one of CrocodileAllele.values() with equal chance and gives it to all four parent
        // alleles.
        return wild(gameTime, alleles[random.nextInt(alleles.length)]);
    }
}
