/*
 * Drives gaze and movement toward the rhinoceros's threat target while its state is PREPARATION or
 * CHASE. Each tick it first turns the head to the target, then either holds still (during
 * preparation or once within reach), steers straight through the move controller, or falls back to
 * path navigation refreshed on a countdown. The usingDirectPursuit flag records which movement
 * channel holds this goal's command, so switching channels cancels the other one first.
 */
package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Single attacker controller for both {@link RhinocerosBehaviorState#PREPARATION}
 * and {@link RhinocerosBehaviorState#CHASE}. It steers the Rhinoceros toward the
 * locked target at {@link #SPEED_MODIFIER}.
 *
 * <p>During preparation this goal keeps looking at the target, but all movement
 * commands are stopped. During the chase it moves toward the target until the
 * bounding boxes are close enough.</p>
 */
public final class RhinocerosChaseGoal extends Goal {
    /**
     * Shared by both movement channels: passed as the navigation speed and as the move
     * controller's speed.
     */
    public static final double SPEED_MODIFIER = 2.457D;

    private static final double STOP_EDGE_DISTANCE = 0.75D;
    private static final int REPATH_INTERVAL_TICKS = 10;
    /**
     * Direct steering is allowed only when the target's feet are at most 1.75 blocks above or 4.0
     * blocks below the rhinoceros's feet.
     */
    private static final double DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75D;
    private static final double DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0D;

    private final Rhinoceros rhinoceros;
    /**
     * Countdown to the next navigation moveTo; zero or below means a repath on the next tick that
     * reaches the pathing branch.
     */
    private int repathTicks;
    /**
     * True while the move controller holds a wanted position set by this goal, so that position is
     * cancelled once on handover and later clears return early.
     */
    private boolean usingDirectPursuit;

    public RhinocerosChaseGoal(Rhinoceros rhinoceros) {
        this.rhinoceros = rhinoceros;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.canPursue();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canPursue();
    }

    @Override
    public void start() {
        this.repathTicks = 0;
        this.usingDirectPursuit = false;
    }

    @Override
    public void tick() {
        LivingEntity target = this.rhinoceros.getTarget();
        if (target == null) {
            this.stopMovementCommands();
            return;
        }

        this.rhinoceros.getLookControl().setLookAt(target,
                this.rhinoceros.getMaxHeadYRot() + 20.0F,
                this.rhinoceros.getMaxHeadXRot());

        if (this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.PREPARATION) {
            // Hold position during preparation while still tracking the target.
            this.stopMovementCommands();
            return;
        }

        // Measures the gap between box edges, not centres, so large bodies stop at the same
        // spacing; touching or overlapping boxes give 0.
        if (horizontalEdgeDistance(this.rhinoceros.getBoundingBox(), target.getBoundingBox())
                <= STOP_EDGE_DISTANCE) {
            this.stopMovementCommands();
            this.rhinoceros.faceChaseTarget(target);
            return;
        }

        if (this.shouldUseDirectPursuit(target)) {
            if (!this.usingDirectPursuit) {
                // Hand over from path navigation to direct MoveControl steering.
                this.rhinoceros.getNavigation().stop();
                this.usingDirectPursuit = true;
            }

            // Uses the rhinoceros's own Y so the wanted position only pulls horizontally.
            this.rhinoceros.getMoveControl().setWantedPosition(target.getX(), this.rhinoceros.getY(),
                    target.getZ(), SPEED_MODIFIER);
            return;
        }

        // Leaving direct mode also zeroes repathTicks, so the decrement below fires and a path is
        // requested on this same tick.
        this.clearDirectPursuitCommand();

        // The path is refreshed when the countdown runs out or as soon as navigation reports it is
        // done, whichever comes first.
        if (--this.repathTicks <= 0 || this.rhinoceros.getNavigation().isDone()) {
            this.repathTicks = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
            this.rhinoceros.getNavigation().moveTo(target, SPEED_MODIFIER);
        }
    }

    @Override
    public void stop() {
        this.stopMovementCommands();
    }

    private boolean canPursue() {
        RhinocerosBehaviorState state = this.rhinoceros.getBehaviorState();
        return this.rhinoceros.hasValidThreatTarget()
                && (state == RhinocerosBehaviorState.PREPARATION
                || state == RhinocerosBehaviorState.CHASE);
    }

    /**
     * Vanilla pathfinding still handles water, large vertical changes, blocked
     * lines of sight and horizontal collisions. Otherwise the target is approached
     * directly through the move controller.
     */
    private boolean shouldUseDirectPursuit(LivingEntity target) {
        if (this.rhinoceros.isInWaterOrBubble() || target.isInWaterOrBubble()
                || !this.rhinoceros.hasLineOfSight(target)
                || this.rhinoceros.horizontalCollision) {
            return false;
        }

        // Compared at box bottoms: a target 2.0 above gives 2.0 > 1.75 and uses pathing; a target
        // 3.0 below gives -3.0 >= -4.0 and steers directly.
        double minYDifference = target.getBoundingBox().minY
                - this.rhinoceros.getBoundingBox().minY;
        return minYDifference >= 0.0D
                ? minYDifference <= DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE
                : minYDifference >= -DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
    }

    private void stopMovementCommands() {
        this.rhinoceros.getNavigation().stop();
        this.clearDirectPursuitCommand();
        this.repathTicks = 0;
    }

    private void clearDirectPursuitCommand() {
        if (!this.usingDirectPursuit) {
            return;
        }

        // Aiming the move controller at the current position with speed 0 cancels the earlier
        // wanted position.
        this.rhinoceros.getMoveControl().setWantedPosition(this.rhinoceros.getX(),
                this.rhinoceros.getY(), this.rhinoceros.getZ(), 0.0D);
        this.usingDirectPursuit = false;
        this.repathTicks = 0;
    }

    /**
     * Example: x ranges [0,1] and [2.5,3.5] with overlapping z give xGap 1.5, zGap 0, distance
     * 1.5.
     */
    private static double horizontalEdgeDistance(AABB first, AABB second) {
        double xGap = Math.max(0.0D, Math.max(first.minX - second.maxX,
                second.minX - first.maxX));
        double zGap = Math.max(0.0D, Math.max(first.minZ - second.maxZ,
                second.minZ - first.maxZ));
        return Math.sqrt(xGap * xGap + zGap * zGap);
    }
}
