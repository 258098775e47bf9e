/*
 * Walks the jaguar toward a player that the jaguar reports as holding food, and stops once the
 * player is within the jaguar's stop distance. On each tick it either sets the move control
 * straight at the player, when both are dry, the player is in sight, there is no wall collision
 * and the height gap is small, or it asks navigation for a path every 10 ticks or when the path
 * ends. usingDirectPursuit records which mode is moving the jaguar, so a switch cancels the other
 * mode's command. start and stop bracket the goal with the jaguar's start and stop food-approach
 * hooks.
 */
package com.lannenor.entity.jaguar.goal;

import com.lannenor.entity.Jaguar;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public final class ApproachFoodHoldingPlayerGoal extends Goal {
    private static final int REPATH_INTERVAL_TICKS = 10;
    /**
     * Direct pursuit is allowed when the player's feet are at most 1.75 blocks above or 4 blocks
     * below the jaguar's feet.
     */
    private static final double DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75D;
    private static final double DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0D;

    private final Jaguar jaguar;
    @Nullable
    private Player targetPlayer;
    private int repathTicks;
    /**
     * True while the move control, not navigation, is driving the jaguar, so the direct command
     * can be cancelled exactly once.
     */
    private boolean usingDirectPursuit;

    public ApproachFoodHoldingPlayerGoal(Jaguar jaguar) {
        this.jaguar = jaguar;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Clearing the cached player here keeps an old choice from outliving the eligibility
        // check.
        if (!this.jaguar.canApproachFoodHoldingPlayer()) {
            this.targetPlayer = null;
            return false;
        }

        this.targetPlayer = this.jaguar.findFoodHoldingPlayerForGoal();
        return this.targetPlayer != null;
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends when the player dies, leaves the approach range, or the jaguar's own
        // continue check fails.
        return this.targetPlayer != null
            && this.targetPlayer.isAlive()
            && this.jaguar.canContinueApproachingFoodHoldingPlayer(this.targetPlayer)
            && this.jaguar.distanceToSqr(this.targetPlayer) <= this.jaguar.getFoodApproachRangeSqr();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        this.repathTicks = 0;
        this.usingDirectPursuit = false;
        this.jaguar.startFoodApproachGoal();
    }

    @Override
    public void stop() {
        this.stopMovementCommands();
        this.jaguar.stopFoodApproachGoal();
        this.targetPlayer = null;
    }

    @Override
    public void tick() {
        if (this.targetPlayer == null) {
            return;
        }

        if (this.jaguar.distanceToSqr(this.targetPlayer) > this.jaguar.getFoodApproachStopDistanceSqr()) {
            if (this.shouldUseDirectPursuit()) {
                if (!this.usingDirectPursuit) {
                    // Navigation is stopped only when switching into direct mode, so an old path
                    // does not override the move control.
                    this.jaguar.getNavigation().stop();
                    this.usingDirectPursuit = true;
                }
                // The jaguar's own Y is passed, so only horizontal position is chased in direct
                // mode.
                this.jaguar.getMoveControl().setWantedPosition(
                    this.targetPlayer.getX(),
                    this.jaguar.getY(),
                    this.targetPlayer.getZ(),
                    this.jaguar.getWalkSpeed()
                );
            } else {
                this.clearDirectPursuitCommand();
                // Because stopping and clearing reset repathTicks to 0, the first path tick after
                // a switch repaths immediately.
                if (--this.repathTicks <= 0 || this.jaguar.getNavigation().isDone()) {
                    this.repathTicks = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
                    this.jaguar.getNavigation().moveTo(this.targetPlayer, this.jaguar.getWalkSpeed());
                }
            }
        } else {
            this.stopMovementCommands();
        }
    }

    private boolean shouldUseDirectPursuit() {
        if (this.targetPlayer == null
            || this.jaguar.isInWaterOrBubble()
            || this.targetPlayer.isInWaterOrBubble()
            || !this.jaguar.hasLineOfSight(this.targetPlayer)
            || this.jaguar.horizontalCollision) {
            return false;
        }

        // Example: a player 1.5 blocks higher or 3 blocks lower is chased directly; 2 blocks
        // higher or 5 lower falls back to pathfinding.
        final double minYDifference = this.targetPlayer.getBoundingBox().minY - this.jaguar.getBoundingBox().minY;
        return minYDifference >= 0.0D
            ? minYDifference <= DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE
            : minYDifference >= -DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
    }

    private void stopMovementCommands() {
        this.jaguar.getNavigation().stop();
        this.clearDirectPursuitCommand();
        this.repathTicks = 0;
    }

    private void clearDirectPursuitCommand() {
        if (!this.usingDirectPursuit) {
            return;
        }

        // A wanted position at the jaguar's own spot with speed 0 overrides any leftover direct
        // command.
        this.jaguar.getMoveControl().setWantedPosition(this.jaguar.getX(), this.jaguar.getY(), this.jaguar.getZ(), 0.0D);
        this.usingDirectPursuit = false;
        this.repathTicks = 0;
    }
}
