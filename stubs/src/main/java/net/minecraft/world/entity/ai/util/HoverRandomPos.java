// Stand-in for net.minecraft.world.entity.ai.util.HoverRandomPos: random open air spots for a flyer, a few blocks above the ground.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game's class, this stub never rejects a spot for lying in water or outside the mob's
 * home restriction; it only skips blocked cells and cells with a negative pathfinding malus.
 */
public class HoverRandomPos {
    private HoverRandomPos() {
    }

    /** Ten tries within the angle around the direction; the spot is raised to between min and max blocks above the ground. */
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical, double dirX, double dirZ, float maxAngle,
                              int maxAboveSolid, int minAboveSolid) {
        RandomSource random = mob.getRandom();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        double heading = Mth.atan2(dirZ, dirX) - Math.PI / 2.0;
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = heading + (2.0F * random.nextFloat() - 1.0F) * maxAngle;
            double distance = Math.sqrt(random.nextDouble()) * horizontal;
            int x = Mth.floor(mob.getX() - Math.sin(angle) * distance);
            int z = Mth.floor(mob.getZ() + Math.cos(angle) * distance);
            int ground = mob.level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            int low = Math.max(ground + minAboveSolid, mob.getBlockY() - vertical);
            int high = Math.min(ground + maxAboveSolid, mob.getBlockY() + vertical);
            if (high < low) {
                continue;
            }
            BlockPos pos = new BlockPos(x, DefaultRandomPos.clampY(mob, low + random.nextInt(high - low + 1)), z);
            PathType type = mob.getNavigation().cellType(x, pos.getY(), z);
            if (type == PathType.BLOCKED || mob.getPathfindingMalus(type) < 0.0F) {
                continue;
            }
            float value = mob.getWalkTargetValue(pos);
            if (value > bestValue) {
                bestValue = value;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }
}
