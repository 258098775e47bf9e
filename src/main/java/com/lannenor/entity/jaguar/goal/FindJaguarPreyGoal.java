/*
 * Target-selection goal that asks the jaguar for the nearest prey and passes it to setTarget.
 * Scans are throttled by nextScanTick using the jaguar's scan delay, so a failed search also waits
 * before it is retried.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public final class FindJaguarPreyGoal extends Goal {
    private final Jaguar jaguar;
    @Nullable
    private LivingEntity target;
    private long nextScanTick;

    public FindJaguarPreyGoal(Jaguar jaguar) {
        this.jaguar = jaguar;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (!this.jaguar.canSearchForJaguarPrey()) {
            this.target = null;
            return false;
        }

        final long gameTime = this.jaguar.level().getGameTime();
        if (gameTime < this.nextScanTick) {
            return false;
        }

        // The next scan is scheduled before searching, so both hits and misses wait the full
        // delay.
        this.nextScanTick = gameTime + this.jaguar.getNextHuntScanDelayTicks();
        this.target = this.jaguar.findNearestPreyForGoal();
        return this.target != null;
    }

    @Override
    public void start() {
        // The selection is handed to the jaguar and dropped here; the goal does not keep its own
        // reference to the hunted target.
        final LivingEntity selectedTarget = this.target;
        this.target = null;
        this.jaguar.setTarget(selectedTarget);
    }

    @Override
    public void stop() {
        this.target = null;
    }
}
