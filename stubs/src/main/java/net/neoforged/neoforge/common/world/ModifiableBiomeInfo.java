// Stand-in for net.neoforged.neoforge.common.world.ModifiableBiomeInfo: runs the biome modifiers phase by phase over a copy of a biome's spawns.
package net.neoforged.neoforge.common.world;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class ModifiableBiomeInfo {
    private ModifiableBiomeInfo() {
    }

    /** Applies each modifier in each phase, in order, and gives the biome the result. */
    public static void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        // Only spawn settings are copied and edited; NeoForge's builder also covers climate,
        // effects and generation settings.
        BiomeInfo.Builder builder = new BiomeInfo.Builder(biome.value().getMobSettings());
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : modifiers) {
                modifier.modify(biome, phase, builder);
            }
        }
        biome.value().setMobSettings(builder.getMobSpawnSettings().build());
    }

    public static final class BiomeInfo {
        private BiomeInfo() {
        }

        public static final class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings;

            Builder(MobSpawnSettings original) {
                mobSpawnSettings = new MobSpawnSettingsBuilder(original);
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() {
                return mobSpawnSettings;
            }
        }
    }

    /** Stand-in for net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder: editable spawn lists. */
    public static final class MobSpawnSettingsBuilder {
        private final MobSpawnSettings settings = new MobSpawnSettings();

        MobSpawnSettingsBuilder(MobSpawnSettings original) {
            for (MobCategory category : MobCategory.values()) {
                settings.getMobs(category).addAll(original.getMobs(category));
            }
        }

        public List<MobSpawnSettings.SpawnerData> getSpawner(MobCategory category) {
            return settings.getMobs(category);
        }

        public MobSpawnSettingsBuilder addSpawn(MobCategory category, MobSpawnSettings.SpawnerData data) {
            settings.getMobs(category).add(data);
            return this;
        }

        MobSpawnSettings build() {
            return settings;
        }
    }
}
