// Stand-in for net.minecraft.world.level.biome.MobSpawnSettings: a biome's spawn entries per mob category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * getMobs creates, stores and returns a mutable, at first empty, list per category, so callers can
 * add spawns; Minecraft's settings hand back fixed weighted lists.
 */
public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public List<SpawnerData> getMobs(MobCategory category) {
        return spawners.computeIfAbsent(category, key -> new ArrayList<>());
    }

    public static class SpawnerData {
        public final EntityType<?> type;
        public final int weight;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        @Override
        public String toString() {
            return EntityType.getKey(type) + "*(" + minCount + "-" + maxCount + "):" + weight;
        }
    }
}
