// Stand-in for net.neoforged.neoforge.common.Tags: the common (c:) tags the mod names.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class DamageTypes {
        public static final TagKey<net.minecraft.world.damagesource.DamageType> IS_POISON =
                TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("c", "is_poison"));
    }

    public static class Blocks {
        public static final TagKey<Block> BARRELS_WOODEN =
                TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "barrels/wooden"));
    }
}
