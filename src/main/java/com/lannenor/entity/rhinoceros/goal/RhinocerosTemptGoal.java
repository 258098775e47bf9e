/*
 * Makes a rhinoceros follow the tempting player, stopping once its box is within 1.5 blocks of the
 * player's box. When the player is in view, neither is in water, the rhinoceros is not blocked
 * sideways and the height difference is in range, it steers straight at the player through the
 * move control. Otherwise it pathfinds, renewing the path every 10 ticks or whenever navigation is
 * done. usingDirectPursuit records which mode is driving the body, so switching modes clears the
 * other mode's command.
 */
package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;

import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.phys.AABB;

public class RhinocerosTemptGoal extends TemptGoal {
    private static final double STOP_EDGE_DISTANCE = 1.5D;
    private static final int REPATH_INTERVAL_TICKS = 10;
    private static final double DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75D;
    private static final double DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0D;

    private final Rhinoceros rhinoceros;
    private final double speedModifier;
    /**
     * Countdown to the next path request; it is reset to 0 so the next pathing tick requests a
     * path at once.
     */
    private int timeToRecalculatePath;
    private boolean usingDirectPursuit;

    public RhinocerosTemptGoal(
        Rhinoceros rhinoceros,
        double speedModifier,
        Ingredient food,
        boolean canScare
    ) {
        super(rhinoceros, speedModifier, food, canScare);
        this.rhinoceros = rhinoceros;
        this.speedModifier = speedModifier;
    }

    @Override
    public void start() {
        super.start();
        this.timeToRecalculatePath = 0;
        this.usingDirectPursuit = false;
    }

    @Override
    public void tick() {
        if (this.player == null) {
            this.stopMovementCommands();
            return;
        }

        // Looks at the player with a head turn allowance 20 degrees wider than the usual limit.
        this.rhinoceros.getLookControl().setLookAt(
            this.player,
            this.rhinoceros.getMaxHeadYRot() + 20.0F,
            this.rhinoceros.getMaxHeadXRot()
        );
        if (horizontalEdgeDistance(
            this.rhinoceros.getBoundingBox(),
            this.player.getBoundingBox()
        ) <= STOP_EDGE_DISTANCE) {
            this.stopMovementCommands();
            return;
        }

        if (this.shouldUseDirectPursuit()) {
            if (!this.usingDirectPursuit) {
                this.rhinoceros.getNavigation().stop();
                this.usingDirectPursuit = true;
            }
            // Targets the player's X and Z at the rhinoceros's own height, refreshed every tick.
            this.rhinoceros.getMoveControl().setWantedPosition(
                this.player.getX(),
                this.rhinoceros.getY(),
                this.player.getZ(),
                this.speedModifier
            );
            return;
        }

        this.clearDirectPursuitCommand();

        // Because of the pre-decrement, a count of 0 requests a path on this very tick.
        if (--this.timeToRecalculatePath <= 0
            || this.rhinoceros.getNavigation().isDone()) {
            this.timeToRecalculatePath = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
            this.rhinoceros.getNavigation().moveTo(this.player, this.speedModifier);
        }
    }

    @Override
    public void stop() {
        super.stop();
        this.stopMovementCommands();
    }

    /**
     * Direct pursuit is allowed up to 1.75 blocks up or 4 blocks down, measured between the feet
     * of the two boxes. A player 1.5 higher or 3 lower gets direct pursuit, while 2 higher or 5
     * lower falls back to pathfinding.
     */
    private boolean shouldUseDirectPursuit() {
        if (this.player == null
            || this.rhinoceros.isInWaterOrBubble()
            || this.player.isInWaterOrBubble()
            || !this.rhinoceros.hasLineOfSight(this.player)
            || this.rhinoceros.horizontalCollision) {
            return false;
        }

        double minYDifference = this.player.getBoundingBox().minY
            - this.rhinoceros.getBoundingBox().minY;
        return minYDifference >= 0.0D
            ? minYDifference <= DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE
            : minYDifference >= -DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
    }

    private void stopMovementCommands() {
        this.rhinoceros.getNavigation().stop();
        this.clearDirectPursuitCommand();
        this.timeToRecalculatePath = 0;
    }

    /**
     * Acts only while direct pursuit is on: it parks the move control at the current position with
     * speed 0 and forces a new path on the next pathing tick.
     */
    private void clearDirectPursuitCommand() {
        if (!this.usingDirectPursuit) {
            return;
        }
        this.rhinoceros.getMoveControl().setWantedPosition(
            this.rhinoceros.getX(),
            this.rhinoceros.getY(),
            this.rhinoceros.getZ(),
            0.0D
        );
        this.usingDirectPursuit = false;
        this.timeToRecalculatePath = 0;
    }

    /**
     * Shortest horizontal gap between two boxes, 0 when they overlap on both axes; gaps of 3 on X
     * and 4 on Z give 5.
     */
    private static double horizontalEdgeDistance(AABB first, AABB second) {
        double xGap = Math.max(0.0D, Math.max(first.minX - second.maxX, second.minX - first.maxX));
        double zGap = Math.max(0.0D, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
        return Math.sqrt(xGap * xGap + zGap * zGap);
    }
}
