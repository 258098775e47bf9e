// Stand-in for NeoForge's biome modifier loading: reads data/<ns>/neoforge/biome_modifier/*.json and applies them to every biome.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public final class BiomeModifierData {
    private BiomeModifierData() {
    }

    /** Gives every biome fresh spawn settings, then runs all biome modifiers on it (as a server start does). */
    public static void applyAll() {
        List<BiomeModifier> modifiers = new ArrayList<>();
        for (String path : DataFiles.list("neoforge/biome_modifier")) {
            modifiers.add(read(DataFiles.readJson(path)));
        }
        for (Biome biome : BuiltInRegistries.BIOME) {
            // Each biome's spawns are emptied first here, so only spawns added by modifiers
            // remain. NeoForge starts from the biome's own settings.
            biome.setMobSettings(new MobSpawnSettings());
            ModifiableBiomeInfo.applyBiomeModifiers(BuiltInRegistries.BIOME.wrapAsHolder(biome), modifiers);
        }
    }

    private static BiomeModifier read(JsonObject json) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        if (type.equals(ResourceLocation.fromNamespaceAndPath("neoforge", "add_spawns"))) {
            List<MobSpawnSettings.SpawnerData> spawners = new ArrayList<>();
            for (JsonElement element : asList(json.get("spawners"))) {
                JsonObject spawner = element.getAsJsonObject();
                spawners.add(new MobSpawnSettings.SpawnerData(
                        BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(spawner.get("type").getAsString())),
                        spawner.get("weight").getAsInt(), spawner.get("minCount").getAsInt(), spawner.get("maxCount").getAsInt()));
            }
            return new BiomeModifiers.AddSpawnsBiomeModifier(biomes(json.get("biomes")), spawners);
        }
        var codec = BuiltInRegistries.BIOME_MODIFIER_SERIALIZERS.get(type);
        if (codec == null) {
            throw new IllegalStateException("Unknown biome modifier type " + type);
        }
        // Other modifier types decode from no input here, so their JSON fields are ignored.
        // NeoForge decodes each modifier from its JSON through the type's codec.
        return codec.decode();
    }

    private static HolderSet<Biome> biomes(JsonElement element) {
        Set<ResourceLocation> ids = new HashSet<>();
        Set<TagKey<Biome>> tags = new HashSet<>();
        for (JsonElement entry : asList(element)) {
            String id = entry.getAsString();
            if (id.startsWith("#")) {
                tags.add(TagKey.create(Registries.BIOME, ResourceLocation.parse(id.substring(1))));
            } else {
                ids.add(ResourceLocation.parse(id));
            }
        }
        return HolderSet.of(ids, tags);
    }

    private static JsonArray asList(JsonElement element) {
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        JsonArray single = new JsonArray();
        single.add(element);
        return single;
    }
}
