// Stand-in for net.minecraft.world.level.biome.Biomes: the vanilla biome keys the mod names, each with a plain biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Each key here also registers a new, empty biome at class load, unlike Minecraft, where these
 * keys only name biomes that come from data packs.
 */
public interface Biomes {
    ResourceKey<Biome> PLAINS = register("plains");
    ResourceKey<Biome> SAVANNA = register("savanna");
    ResourceKey<Biome> SAVANNA_PLATEAU = register("savanna_plateau");
    ResourceKey<Biome> WINDSWEPT_SAVANNA = register("windswept_savanna");
    ResourceKey<Biome> DESERT = register("desert");
    ResourceKey<Biome> BEACH = register("beach");
    ResourceKey<Biome> MANGROVE_SWAMP = register("mangrove_swamp");
    ResourceKey<Biome> WARM_OCEAN = register("warm_ocean");
    ResourceKey<Biome> LUKEWARM_OCEAN = register("lukewarm_ocean");
    ResourceKey<Biome> JUNGLE = register("jungle");
    ResourceKey<Biome> SPARSE_JUNGLE = register("sparse_jungle");
    ResourceKey<Biome> BAMBOO_JUNGLE = register("bamboo_jungle");

    private static ResourceKey<Biome> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.BIOME, id, new Biome());
        return ResourceKey.create(Registries.BIOME, id);
    }
}
