/*
 * Rewrites each biome's creature and ambient spawn lists after all other biome modifiers have run,
 * so the mod's animals use weights and group sizes from AnimaliaConfig. For each species, modify
 * calls a configure helper. The helper first strips every entry of that entity type through
 * removeEntries, then drops them, puts them back unchanged, or adds one fresh entry. A species is
 * only re-added to biomes that already listed it, so this modifier tunes or removes spawns but
 * never spreads a species to new biomes. Two habitat enums map biome keys to the config value that
 * supplies each weight.
 */
package com.lannenor.world;

import com.lannenor.config.AnimaliaConfig;
import com.lannenor.registry.ModBiomeModifiers;
import com.lannenor.registry.ModEntities;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Holds no state: the unit codec rebuilds it with the no-argument constructor, so every tuning
 * value comes from config reads made while modify runs.
 */
public final class AnimaliaSpawnBiomeModifier implements BiomeModifier {
    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Acting only in the last phase lets it see and override entries that other modifiers
        // added earlier; in any other phase the builder is left untouched.
        if (phase != Phase.AFTER_EVERYTHING) {
            return;
        }

        // The helpers mutate this list in place. Each touches only entries of its own entity type,
        // so the order of these calls does not change the result.
        List<SpawnerData> spawns = builder.getMobSpawnSettings().getSpawner(MobCategory.CREATURE);
        configureCrocodileSpawn(biome, spawns);
        configureJaguarSpawn(spawns);
        configureHippoSpawn(biome, spawns);
        configureRhinocerosSpawn(biome, spawns);
        configureElephantSpawn(biome, spawns);

        // The moho is handled in the ambient category, so its entries are looked up there rather
        // than among creatures.
        configureMohoSpawn(builder.getMobSpawnSettings().getSpawner(MobCategory.AMBIENT));
    }

    private static void configureCrocodileSpawn(Holder<Biome> biome, List<SpawnerData> spawns) {
        EntityType<?> crocodileType = ModEntities.CROCODILE.get();
        // Existing entries are pulled out first, so a disabled toggle or a zero weight leaves the
        // biome with no crocodile spawns at all.
        List<SpawnerData> existing = removeEntries(spawns, crocodileType);
        if (existing.isEmpty() || !AnimaliaConfig.ENABLE_CROCODILE_SPAWNING.get()) {
            return;
        }

        CrocodileHabitat habitat = CrocodileHabitat.from(biome);
        // Biomes outside the known habitats keep their original entries, though these are
        // re-appended at the end of the list rather than in their old position.
        if (habitat == null) {
            spawns.addAll(existing);
            return;
        }

        // Example: a savanna that listed a crocodile at weight 5, with a config savanna weight of
        // 8, ends with one entry of weight 8 and groups of 1 to 2. A weight of 0 leaves it with
        // none.
        int weight = habitat.weight();
        if (weight > 0) {
            spawns.add(new SpawnerData(crocodileType, weight, habitat.minCount, habitat.maxCount));
        }
    }

    private static void configureJaguarSpawn(List<SpawnerData> spawns) {
        EntityType<?> jaguarType = ModEntities.JAGUAR.get();
        List<SpawnerData> existing = removeEntries(spawns, jaguarType);
        if (existing.isEmpty() || !AnimaliaConfig.ENABLE_JAGUAR_SPAWNING.get()) {
            return;
        }

        // No biome check here: every biome that already listed jaguars gets the same config
        // weight, in groups of exactly one.
        int weight = AnimaliaConfig.JAGUAR_SPAWN_WEIGHT.get();
        if (weight > 0) {
            spawns.add(new SpawnerData(jaguarType, weight, 1, 1));
        }
    }

    private static void configureHippoSpawn(Holder<Biome> biome, List<SpawnerData> spawns) {
        EntityType<?> hippoType = ModEntities.HIPPO.get();
        List<SpawnerData> existing = removeEntries(spawns, hippoType);
        if (existing.isEmpty() || !AnimaliaConfig.ENABLE_HIPPO_SPAWNING.get()) {
            return;
        }

        // Only savanna variants and sparse jungle count as hippo habitat; groups are fixed at 1 to
        // 3 whichever habitat matched.
        HippoHabitat habitat = HippoHabitat.from(biome);
        if (habitat == null) {
            spawns.addAll(existing);
            return;
        }

        int weight = habitat.weight();
        if (weight > 0) {
            spawns.add(new SpawnerData(hippoType, weight, 1, 3));
        }
    }

    private static void configureRhinocerosSpawn(Holder<Biome> biome, List<SpawnerData> spawns) {
        EntityType<?> rhinocerosType = ModEntities.RHINOCEROS.get();
        List<SpawnerData> existing = removeEntries(spawns, rhinocerosType);
        if (existing.isEmpty() || !AnimaliaConfig.ENABLE_RHINOCEROS_SPAWNING.get()) {
            return;
        }

        // Non-savanna biomes keep whatever rhinoceros entries they had, with their original
        // weights and counts.
        if (!isSavanna(biome)) {
            spawns.addAll(existing);
            return;
        }

        int weight = AnimaliaConfig.RHINOCEROS_SAVANNA_WEIGHT.get();
        if (weight > 0) {
            spawns.add(new SpawnerData(rhinocerosType, weight, 1, 2));
        }
    }

    private static void configureElephantSpawn(Holder<Biome> biome, List<SpawnerData> spawns) {
        EntityType<?> elephantType = ModEntities.ELEPHANT.get();
        List<SpawnerData> existing = removeEntries(spawns, elephantType);
        if (existing.isEmpty() || !AnimaliaConfig.ENABLE_ELEPHANT_SPAWNING.get()) {
            return;
        }

        if (!isSavanna(biome)) {
            spawns.addAll(existing);
            return;
        }

        // Savanna elephants spawn in groups of 2 to 7 at the configured weight.
        int weight = AnimaliaConfig.ELEPHANT_SAVANNA_WEIGHT.get();
        if (weight > 0) {
            spawns.add(new SpawnerData(elephantType, weight, 2, 7));
        }
    }

    private static void configureMohoSpawn(List<SpawnerData> spawns) {
        EntityType<?> mohoType = ModEntities.MOHO.get();
        List<SpawnerData> existing = removeEntries(spawns, mohoType);
        if (existing.isEmpty() || !AnimaliaConfig.ENABLE_MOHO_SPAWNING.get()) {
            return;
        }

        // As with the jaguar, one weight applies in every biome that already listed the moho,
        // without any biome check.
        int weight = AnimaliaConfig.MOHO_JUNGLE_WEIGHT.get();
        if (weight > 0) {
            spawns.add(new SpawnerData(mohoType, weight, 1, 1));
        }
    }

    /**
     * Matches the three vanilla savanna biome keys; shared by the rhinoceros and elephant helpers
     * and by both habitat enums.
     */
    private static boolean isSavanna(Holder<Biome> biome) {
        return biome.is(Biomes.SAVANNA)
            || biome.is(Biomes.SAVANNA_PLATEAU)
            || biome.is(Biomes.WINDSWEPT_SAVANNA);
    }

    private static List<SpawnerData> removeEntries(List<SpawnerData> spawns, EntityType<?> type) {
        List<SpawnerData> removed = new ArrayList<>();
        // Compares by reference, which works because entity types are registered singletons.
        // Removed entries are collected in their original order so callers can restore them as
        // they were.
        spawns.removeIf(entry -> {
            if (entry.type == type) {
                removed.add(entry);
                return true;
            }
            return false;
        });
        return removed;
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        // Returns the codec held in the mod's registry rather than building a new one.
        return ModBiomeModifiers.CONFIGURED_ANIMAL_SPAWNS.get();
    }

    public static MapCodec<AnimaliaSpawnBiomeModifier> makeCodec() {
        // A unit codec reads and writes no fields, so decoding this modifier always yields a
        // fresh, identical instance.
        return MapCodec.unit(AnimaliaSpawnBiomeModifier::new);
    }

    /**
     * Each constant carries a fixed group size range. Its weight is read from config on every
     * call, so it reflects the config value at the moment modify runs.
     */
    private enum CrocodileHabitat {
        MANGROVE_BEACH(1, 2),
        SAVANNA(1, 2),
        DESERT(1, 1),
        WARM_OCEAN(1, 2),
        JUNGLE(1, 2);

        private final int minCount;
        private final int maxCount;

        CrocodileHabitat(int minCount, int maxCount) {
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        private int weight() {
            return switch (this) {
                case MANGROVE_BEACH -> AnimaliaConfig.CROCODILE_MANGROVE_BEACH_WEIGHT.get();
                case SAVANNA -> AnimaliaConfig.CROCODILE_SAVANNA_WEIGHT.get();
                case DESERT -> AnimaliaConfig.CROCODILE_DESERT_WEIGHT.get();
                case WARM_OCEAN -> AnimaliaConfig.CROCODILE_WARM_OCEAN_WEIGHT.get();
                case JUNGLE -> AnimaliaConfig.CROCODILE_JUNGLE_WEIGHT.get();
            };
        }

        /**
         * Checks run in this order and return the first match; null means the biome is not
         * crocodile habitat, and the caller then restores the old entries.
         */
        private static CrocodileHabitat from(Holder<Biome> biome) {
            if (biome.is(Biomes.MANGROVE_SWAMP) || biome.is(Biomes.BEACH)) {
                return MANGROVE_BEACH;
            }
            if (isSavanna(biome)) {
                return SAVANNA;
            }
            if (biome.is(Biomes.DESERT)) {
                return DESERT;
            }
            if (biome.is(Biomes.WARM_OCEAN) || biome.is(Biomes.LUKEWARM_OCEAN)) {
                return WARM_OCEAN;
            }
            if (biome.is(Biomes.JUNGLE) || biome.is(Biomes.SPARSE_JUNGLE) || biome.is(Biomes.BAMBOO_JUNGLE)) {
                return JUNGLE;
            }
            return null;
        }
    }

    private enum HippoHabitat {
        SAVANNA,
        SPARSE_JUNGLE;

        private int weight() {
            return switch (this) {
                case SAVANNA -> AnimaliaConfig.HIPPO_SAVANNA_WEIGHT.get();
                case SPARSE_JUNGLE -> AnimaliaConfig.HIPPO_SPARSE_JUNGLE_WEIGHT.get();
            };
        }

        private static HippoHabitat from(Holder<Biome> biome) {
            if (isSavanna(biome)) {
                return SAVANNA;
            }
            if (biome.is(Biomes.SPARSE_JUNGLE)) {
                return SPARSE_JUNGLE;
            }
            return null;
        }
    }
}
