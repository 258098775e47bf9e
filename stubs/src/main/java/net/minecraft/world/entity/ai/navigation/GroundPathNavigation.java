// Stand-in for net.minecraft.world.entity.ai.navigation.GroundPathNavigation: paths over cells with a floor; water only when it can float.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    /** A ground mob follows its path only while standing or swimming, not in mid-air. */
    @Override
    protected boolean canUpdatePath() {
        return mob.onGround() || mob.isInWater();
    }
}
