// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: a random stroll that heads for dry land.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, PROBABILITY);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.probability = probability;
    }

    /** In water: a land spot within 15; on land: usually a plain random spot, rarely a land one within 10. */
    @Nullable
    @Override
    protected Vec3 getPosition() {
        if (mob.isInWaterOrBubble()) {
            Vec3 pos = LandRandomPos.getPos(mob, 15, 7);
            return pos == null ? super.getPosition() : pos;
        }
        return mob.getRandom().nextFloat() >= probability ? LandRandomPos.getPos(mob, 10, 7) : super.getPosition();
    }
}
