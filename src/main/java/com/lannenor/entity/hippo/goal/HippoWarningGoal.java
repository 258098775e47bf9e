/*
 * A movement-and-look AI goal that runs while the hippo's behavior state is WARNING and it has a
 * warning target. Each tick it holds the hippo in place and turns its head and body toward that
 * target, and it halts navigation again when the goal stops.
 */
package com.lannenor.entity.hippo.goal;

import com.lannenor.entity.Hippo;
import com.lannenor.entity.hippo.HippoBehaviorState;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class HippoWarningGoal extends Goal {
    private final Hippo hippo;

    public HippoWarningGoal(Hippo hippo) {
        this.hippo = hippo;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return hippo.getBehaviorState() == HippoBehaviorState.WARNING && hippo.getWarningTarget() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return hippo.getBehaviorState() == HippoBehaviorState.WARNING && hippo.getWarningTarget() != null;
    }

    @Override
    public void tick() {
        LivingEntity target = hippo.getWarningTarget();
        if (target == null) {
            return;
        }

        // Navigation is stopped every tick, not only once, so the hippo stays put even if a path
        // is set after the goal begins.
        hippo.getNavigation().stop();
        hippo.getLookControl().setLookAt(target, 30.0F, 30.0F);
        hippo.faceWarningTarget(target);
    }

    @Override
    public void stop() {
        hippo.getNavigation().stop();
    }
}
