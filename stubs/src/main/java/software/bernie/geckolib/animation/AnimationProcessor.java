// Stand-in for software.bernie.geckolib.animation.AnimationProcessor: the bones of the model being animated, by name.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Only a bone lookup here; GeckoLib's processor also drives each controller and applies their
 * keyframes to these bones.
 */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        this.bones.clear();
        for (GeoBone bone : model.allBones()) {
            this.bones.put(bone.getName(), bone);
        }
    }

    public GeoBone getBone(String name) {
        return this.bones.get(name);
    }

    public Collection<GeoBone> getRegisteredBones() {
        return this.bones.values();
    }

    public void resetBones() {
        for (GeoBone bone : this.bones.values()) {
            bone.resetToInitial();
        }
    }
}
