// Stand-in for net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation: paths over floors and through water, swimming up and down.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

public class AmphibiousPathNavigation extends PathNavigation {
    public AmphibiousPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean accepts(PathType type) {
        return mob.getPathfindingMalus(type) >= 0.0F && (type == PathType.WALKABLE || type == PathType.WATER);
    }

    @Override
    protected boolean movesFreelyIn(PathType type) {
        return type == PathType.WATER;
    }

    @Override
    public boolean isStableDestination(BlockPos pos) {
        // Minecraft instead accepts any position whose block below is not air.
        PathType type = cellType(pos.getX(), pos.getY(), pos.getZ());
        return type == PathType.WALKABLE || type == PathType.WATER;
    }
}
