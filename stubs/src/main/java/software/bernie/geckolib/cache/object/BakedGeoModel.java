// Stand-in for software.bernie.geckolib.cache.object.BakedGeoModel: a geo model's bone tree, read from its geo JSON.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : allBones()) {
            if (bone.getName().equals(name)) {
                return Optional.of(bone);
            }
        }
        return Optional.empty();
    }

    public List<GeoBone> allBones() {
        List<GeoBone> bones = new ArrayList<>();
        List<GeoBone> open = new ArrayList<>(this.topLevelBones);
        while (!open.isEmpty()) {
            GeoBone bone = open.remove(0);
            bones.add(bone);
            open.addAll(bone.getChildBones());
        }
        return bones;
    }
}
