// Stand-in for net.minecraft.tags.BiomeTags: the vanilla biome tags the mod tests.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_SAVANNA = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_savanna"));

    private BiomeTags() {
    }
}
