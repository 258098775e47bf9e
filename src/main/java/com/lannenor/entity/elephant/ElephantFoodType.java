package com.lannenor.entity.elephant;

import javax.annotation.Nullable;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Food categories an elephant can eat, each matched against block states.
 */
public enum ElephantFoodType {
    /**
     * Ids are ordinal positions, so reordering these constants changes what a stored id means.
     */
    HAY,
    GRASS,
    LEAVES;

    private static final ElephantFoodType[] VALUES = values();

    public static ElephantFoodType byId(int id) {
        // Out-of-range ids fall back to GRASS instead of throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : GRASS;
    }

    /**
     * Returns the food category for a nearby vegetation block, if the elephant could eat it.
     *
     * @param state the nearby block state
     * @return the matching food type, or {@code null} when the block is not part of a supported elephant vegetation category
     */
    @Nullable
    public static ElephantFoodType fromVegetation(BlockState state) {
        // This never returns HAY; hay blocks are matched only through matches().
        if (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)) {
            return GRASS;
        }
        if (state.is(BlockTags.LEAVES)) {
            return LEAVES;
        }
        return null;
    }

    public boolean matches(BlockState state) {
        return switch (this) {
            case HAY -> state.is(Blocks.HAY_BLOCK);
            case GRASS -> state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS);
            case LEAVES -> state.is(BlockTags.LEAVES);
        };
    }
}
