// Stand-in for software.bernie.geckolib.model.GeoModel: names an animatable's geo, texture and animation files; runs its controllers each frame.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import standin.DataFiles;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, Double>> ANIMATION_LENGTHS = new HashMap<>();
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = MODELS.computeIfAbsent(location, GeoModel::loadModel);
        if (model != this.currentModel) {
            this.currentModel = model;
            this.processor.setActiveModel(model);
        }
        return model;
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return this.processor;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(this.processor.getBone(name));
    }

    // Resets the bones, runs every controller of the instance at the animatable's tick, then the custom pass.
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        getBakedModel(getModelResource(animatable));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable) + partialTick;
        Map<String, Double> lengths = ANIMATION_LENGTHS.computeIfAbsent(getAnimationResource(animatable), GeoModel::loadAnimationLengths);
        this.processor.resetBones();
        // Only each animation's length is loaded here, so controllers never move bones from
        // keyframes. GeckoLib bakes the keyframes and applies them to the bones.
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(animationState, tick, name -> lengths.getOrDefault(name, 0.0));
        }
        manager.updatedAt(tick);
        setCustomAnimations(animatable, instanceId, animationState);
    }

    // Hook for per-frame bone changes after the animations; nothing by default.
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    private static String assetPath(ResourceLocation location) {
        return "assets/" + location.getNamespace() + "/" + location.getPath();
    }

    // Bones of the first geometry in the geo JSON (pivot in pixels, rotation in degrees); a missing file has none.
    private static BakedGeoModel loadModel(ResourceLocation location) {
        JsonObject json = DataFiles.readJson(assetPath(location));
        List<GeoBone> topLevel = new ArrayList<>();
        // GeckoLib throws for a model resource it does not know, where this stub gives an empty
        // model. Cubes are never read here, only each bone's pivot and rotation.
        if (json == null || !json.has("minecraft:geometry")) {
            return new BakedGeoModel(topLevel);
        }
        JsonObject geometry = json.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, JsonObject> pending = new LinkedHashMap<>();
        for (JsonElement element : geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray()) {
            pending.put(element.getAsJsonObject().get("name").getAsString(), element.getAsJsonObject());
        }
        Map<String, GeoBone> made = new HashMap<>();
        while (!pending.isEmpty()) {
            int before = pending.size();
            pending.entrySet().removeIf(entry -> {
                JsonObject bone = entry.getValue();
                String parentName = bone.has("parent") ? bone.get("parent").getAsString() : null;
                if (parentName != null && !made.containsKey(parentName) && pending.containsKey(parentName)) {
                    return false;
                }
                float[] pivot = floats(bone, "pivot");
                float[] rotation = floats(bone, "rotation");
                GeoBone parent = parentName == null ? null : made.get(parentName);
                GeoBone geoBone = new GeoBone(parent, entry.getKey(), pivot[0], pivot[1], pivot[2],
                        (float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2]));
                made.put(entry.getKey(), geoBone);
                if (parent == null) {
                    topLevel.add(geoBone);
                }
                return true;
            });
            if (pending.size() == before) {
                throw new IllegalStateException("Bone parents form a cycle in " + location);
            }
        }
        return new BakedGeoModel(topLevel);
    }

    private static float[] floats(JsonObject object, String key) {
        float[] values = new float[3];
        if (object.has(key)) {
            JsonArray array = object.getAsJsonArray(key);
            for (int i = 0; i < 3; i++) {
                values[i] = array.get(i).getAsFloat();
            }
        }
        return values;
    }

    // Each animation's length in ticks (animation_length is in seconds); a missing file has none.
    private static Map<String, Double> loadAnimationLengths(ResourceLocation location) {
        Map<String, Double> lengths = new HashMap<>();
        JsonObject json = DataFiles.readJson(assetPath(location));
        if (json != null && json.has("animations")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
                JsonObject animation = entry.getValue().getAsJsonObject();
                lengths.put(entry.getKey(), animation.has("animation_length") ? animation.get("animation_length").getAsDouble() * 20.0 : 0.0);
            }
        }
        return lengths;
    }
}
