// Stand-in for the game's tag loading: reads data/<ns>/tags/<registry>/<path>.json from the classpath.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class TagData {
    private static final Map<String, Set<ResourceLocation>> CACHE = new HashMap<>();

    private TagData() {
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return members(tag.registry().location().getPath(), tag.location()).contains(id);
    }

    public static synchronized Set<ResourceLocation> members(String registryPath, ResourceLocation tag) {
        String cacheKey = registryPath + "|" + tag;
        Set<ResourceLocation> cached = CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        Set<ResourceLocation> result = new HashSet<>();
        CACHE.put(cacheKey, result);
        // Only the first matching class-path file is read and a missing tag is empty; the game
        // merges every pack's file and rejects missing required references.
        JsonObject json = DataFiles.readJson("data/" + tag.getNamespace() + "/tags/" + registryPath + "/" + tag.getPath() + ".json");
        if (json != null && json.has("values")) {
            for (JsonElement element : json.getAsJsonArray("values")) {
                String value = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                if (value.startsWith("#")) {
                    result.addAll(members(registryPath, ResourceLocation.parse(value.substring(1))));
                } else {
                    result.add(ResourceLocation.parse(value));
                }
            }
        }
        return result;
    }
}
