// Stand-in for net.minecraft.world.entity.ai.util.LandRandomPos: random dry spots near a mob that it can walk to.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    private LandRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return DefaultRandomPos.generate(mob, horizontal, vertical, null, true, pos -> true);
    }

    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 target) {
        return DefaultRandomPos.generate(mob, horizontal, vertical, target.subtract(mob.position()), true, pos -> true);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 from) {
        return DefaultRandomPos.generate(mob, horizontal, vertical, mob.position().subtract(from), true, pos -> true);
    }
}
