// Stand-in for net.minecraft.server.ServerAdvancementManager: advancements read from data/<ns>/advancement/<id>.json.
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import standin.DataFiles;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> loaded = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        return loaded.computeIfAbsent(id, key -> {
            JsonObject json = DataFiles.readJson("data/" + key.getNamespace() + "/advancement/" + key.getPath() + ".json");
            // Only the criterion names are read, and requirements, parent, display and rewards are
            // ignored, unlike Minecraft.
            return json == null ? null : new AdvancementHolder(key, new Advancement(json.getAsJsonObject("criteria").keySet()));
        });
    }
}
