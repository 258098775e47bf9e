// Stand-in for net.neoforged.neoforge.common.world.BiomeModifiers: NeoForge's built-in biome modifier kinds.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class BiomeModifiers {
    private BiomeModifiers() {
    }

    /** neoforge:add_spawns: adds the spawners to each listed biome in the ADD phase. */
    public record AddSpawnsBiomeModifier(HolderSet<Biome> biomes, List<MobSpawnSettings.SpawnerData> spawners) implements BiomeModifier {
        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.ADD && biomes.contains(biome)) {
                spawners.forEach(spawner -> builder.getMobSpawnSettings().addSpawn(spawner.type.getCategory(), spawner));
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            // This codec writes no fields and decodes to this instance; NeoForge's reads the
            // biomes and spawners.
            return MapCodec.unit(() -> this);
        }
    }
}
