// Stand-in for net.minecraft.world.entity.ai.util.DefaultRandomPos: random spots near a mob that its navigation can stand on.
package net.minecraft.world.entity.ai.util;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return generate(mob, horizontal, vertical, null, false, pos -> true);
    }

    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 target, double maxAngle) {
        // maxAngle is ignored in this stub, which only flips the spot onto the target's side of
        // the mob; the game keeps the spot within that angle of the direction to the target.
        return generate(mob, horizontal, vertical, target.subtract(mob.position()), false, pos -> true);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 from) {
        return generate(mob, horizontal, vertical, mob.position().subtract(from), false, pos -> true);
    }

    /**
     * Ten tries: a random column within range (on the direction's side when one is given), the highest cell in the
     * vertical range where the navigation can stand at no extra cost; the spot the mob rates best wins.
     */
    @Nullable
    static Vec3 generate(PathfinderMob mob, int horizontal, int vertical, @Nullable Vec3 direction, boolean landOnly,
                         Predicate<BlockPos> filter) {
        RandomSource random = mob.getRandom();
        BlockPos origin = mob.blockPosition();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.nextInt(2 * horizontal + 1) - horizontal;
            int dz = random.nextInt(2 * horizontal + 1) - horizontal;
            if (direction != null && direction.horizontalDistanceSqr() > 1.0E-6 && dx * direction.x + dz * direction.z < 0.0) {
                dx = -dx;
                dz = -dz;
            }
            BlockPos found = null;
            for (int dy = vertical; dy >= -vertical && found == null; dy--) {
                BlockPos pos = origin.offset(dx, dy, dz);
                // This stub never checks the mob's home restriction, whereas the game rejects
                // spots outside the area a restricted mob is tied to.
                if (standable(mob, pos, landOnly) && filter.test(pos)) {
                    found = pos;
                }
            }
            if (found != null) {
                float value = mob.getWalkTargetValue(found);
                if (value > bestValue) {
                    bestValue = value;
                    best = found;
                }
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    static boolean standable(PathfinderMob mob, BlockPos pos, boolean landOnly) {
        if (pos.getY() < mob.level().getMinBuildHeight() || pos.getY() >= mob.level().getMaxBuildHeight()) {
            return false;
        }
        PathType type = mob.getNavigation().cellType(pos.getX(), pos.getY(), pos.getZ());
        if (landOnly && (type != PathType.WALKABLE || !mob.level().getFluidState(pos).isEmpty())) {
            return false;
        }
        return mob.getNavigation().isStableDestination(pos) && mob.getPathfindingMalus(type) == 0.0F;
    }

    static int clampY(PathfinderMob mob, double y) {
        return Mth.clamp(Mth.floor(y), mob.level().getMinBuildHeight(), mob.level().getMaxBuildHeight() - 1);
    }
}
