/*
 * Random stroll that avoids water and, when the chosen destination lies far enough off the current
 * heading, first turns the jaguar in place. While turning, navigation is held stopped and yaw,
 * head and body move toward the destination by a bounded step per tick. The inherited stroll
 * starts once the jaguar is aligned or the turn tick limit runs out. All angles, limits and the
 * gate come from the jaguar's chill-stroll context.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;

public final class JaguarChillStrollGoal extends WaterAvoidingRandomStrollGoal {
    private final Jaguar jaguar;
    private boolean preparingTurn;
    private float turnYaw;
    private int turnTicks;

    public JaguarChillStrollGoal(Jaguar jaguar) {
        super(jaguar, jaguar.getWalkSpeed());
        this.jaguar = jaguar;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.chill().canUse() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // While turning no path exists yet, so the inherited path check is skipped and only the
        // chill gate decides.
        if (this.preparingTurn) {
            return this.chill().canUse();
        }
        return this.chill().canUse() && super.canContinueToUse();
    }

    @Override
    public void start() {
        // wantedX and wantedZ were set by the inherited canUse, so the heading to the destination
        // is known here.
        this.turnYaw = this.getWantedYaw();
        this.turnTicks = 0;

        // Example with a 45-degree trigger: a destination 90 degrees off starts a turn, while one
        // 30 degrees off starts walking at once.
        if (Math.abs(Mth.wrapDegrees(this.turnYaw - this.jaguar.getYRot())) >= this.chill().turnTriggerAngle()) {
            this.preparingTurn = true;
            this.jaguar.getNavigation().stop();
            this.jaguar.debugJaguar("goal.chillStroll.prepareTurn", () -> "turnYaw=" + this.turnYaw);
            return;
        }

        this.preparingTurn = false;
        this.jaguar.debugJaguar("goal.chillStroll.start", () -> "turnYaw=" + this.turnYaw);
        super.start();
    }

    @Override
    public void tick() {
        if (!this.preparingTurn) {
            super.tick();
            return;
        }

        this.jaguar.getNavigation().stop();
        final float nextYaw = this.approachYaw(this.jaguar.getYRot(), this.turnYaw, this.chill().turnYawChange());
        this.jaguar.setYRot(nextYaw);
        this.jaguar.setYHeadRot(nextYaw);
        // Body, head and entity yaw are set together so the whole model turns as one.
        this.jaguar.yBodyRot = nextYaw;
        this.jaguar.debugJaguar("goal.chillStroll.turnTick", () -> "turnYaw=" + this.turnYaw + " nextYaw=" + nextYaw);

        final float remainingTurn = Math.abs(Mth.wrapDegrees(this.turnYaw - this.jaguar.getYRot()));
        // The turn ends when aligned within the tolerance or when the tick cap is reached, so a
        // blocked turn cannot hold the goal indefinitely.
        if (remainingTurn <= this.chill().turnAlignmentAngle() || ++this.turnTicks >= this.chill().maxTurnTicks()) {
            this.preparingTurn = false;
            this.jaguar.debugJaguar("goal.chillStroll.turnDone", () -> "remaining=" + remainingTurn + " ticks=" + this.turnTicks);
            super.start();
        }
    }

    @Override
    public void stop() {
        this.preparingTurn = false;
        this.jaguar.debugJaguar("goal.chillStroll.stop");
        super.stop();
    }

    private float getWantedYaw() {
        final double dx = this.wantedX - this.jaguar.getX();
        final double dz = this.wantedZ - this.jaguar.getZ();
        // Subtracting 90 converts atan2's angle to entity yaw; a destination straight along +Z
        // gives 90 - 90 = 0.
        return (float) (Mth.atan2(dz, dx) * (180F / (float) Math.PI)) - 90.0F;
    }

    /**
     * Example: current 170, target -170 and step 10 give a wrapped delta of 20, clamped to 10, so
     * the result is 180 and the turn goes the short way.
     */
    private float approachYaw(float current, float target, float maxStep) {
        final float delta = Mth.wrapDegrees(target - current);
        final float clampedDelta = Mth.clamp(delta, -maxStep, maxStep);
        return current + clampedDelta;
    }

    private Jaguar.ChillStrollGoalContext chill() {
        return this.jaguar.chillStrollGoals();
    }
}
