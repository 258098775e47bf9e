// Stand-in for net.minecraft.world.entity.ai.navigation.FlyingPathNavigation: paths through any cell the body fits, in 3D.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        // This is only stored, and no cell test here reads it, unlike Minecraft, whose node
        // evaluator uses it.
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean accepts(PathType type) {
        return type != PathType.BLOCKED && mob.getPathfindingMalus(type) >= 0.0F;
    }

    @Override
    protected boolean movesFreelyIn(PathType type) {
        return true;
    }
}
