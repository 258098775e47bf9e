/*
 * Makes a baby rhinoceros walk toward the nearest living adult nearby. canUse scans and picks that
 * adult only when it is more than 2.0 blocks away edge to edge and within 16 blocks centre to
 * centre; tick then repaths on a ten-tick countdown until the gap falls to 1.25 or less. The space
 * between the start and stop distances keeps the goal from flipping on and off at one boundary.
 */
package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * 幼年犀牛跟随最近的成年犀牛。
 */
public class RhinocerosFollowParentGoal extends Goal {
    /** 水平扫描范围（格） */
    private static final double HORIZONTAL_SCAN_RANGE = 8.0D;
    /** 垂直扫描范围（格） */
    private static final double VERTICAL_SCAN_RANGE = 4.0D;
    /** 中心距离平方上限，超出则不跟随 */
    private static final double MAX_CENTER_DISTANCE_SQR = 256.0D;
    /** 开始跟随所需的碰撞箱边缘距离（格） */
    private static final double START_EDGE_DISTANCE = 2.0D;
    /** 停止跟随的碰撞箱边缘距离（格） */
    private static final double STOP_EDGE_DISTANCE = 1.25D;
    /** 重新寻路间隔（刻） */
    private static final int REPATH_INTERVAL_TICKS = 10;

    private final Rhinoceros calf;
    private final double speedModifier;
    /**
     * Set only by a successful canUse and cleared in stop, so each run follows the adult chosen at
     * its start.
     */
    @Nullable
    private Rhinoceros parent;
    private int timeToRecalculatePath;

    public RhinocerosFollowParentGoal(Rhinoceros calf, double speedModifier) {
        this.calf = calf;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!this.calf.isBaby()) return false;

        // 搜索成年犀牛
        List<Rhinoceros> parents = this.calf.level().getEntitiesOfClass(
            Rhinoceros.class,
            this.calf.getBoundingBox().inflate(HORIZONTAL_SCAN_RANGE, VERTICAL_SCAN_RANGE, HORIZONTAL_SCAN_RANGE),
            entity -> entity.isAlive() && !entity.isBaby()
        );

        if (parents.isEmpty()) return false;

        // 选择最近的成年犀牛
        Rhinoceros nearest = null;
        // Starts at the largest double so the first candidate always wins; on equal distances the
        // earlier list entry is kept.
        double nearestDist = Double.MAX_VALUE;
        for (Rhinoceros p : parents) {
            double dist = this.calf.distanceToSqr(p);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = p;
            }
        }

        // 256 is 16 blocks squared. Example: an adult 1.5 blocks away edge to edge is already
        // close enough, so the goal does not start.
        if (nearest == null || nearestDist > MAX_CENTER_DISTANCE_SQR
                || horizontalEdgeDistance(this.calf.getBoundingBox(), nearest.getBoundingBox()) <= START_EDGE_DISTANCE) {
            return false;
        }

        this.parent = nearest;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (!this.calf.isBaby()) return false;
        // Ends if the calf grows up or the chosen adult is gone or dead.
        if (this.parent == null || !this.parent.isAlive()) return false;

        return this.calf.distanceToSqr(this.parent) <= MAX_CENTER_DISTANCE_SQR
                && horizontalEdgeDistance(this.calf.getBoundingBox(), this.parent.getBoundingBox()) > STOP_EDGE_DISTANCE;
    }

    @Override
    public void start() {
        this.timeToRecalculatePath = 0;
    }

    @Override
    public void tick() {
        if (this.parent == null) return;

        if (horizontalEdgeDistance(this.calf.getBoundingBox(), this.parent.getBoundingBox()) <= STOP_EDGE_DISTANCE) {
            // 已足够接近，停止移动
            this.calf.getNavigation().stop();
            return;
        }

        // start leaves the countdown at 0, so the first tick requests a path immediately.
        if (--this.timeToRecalculatePath <= 0) {
            this.timeToRecalculatePath = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
            this.calf.getNavigation().moveTo(this.parent, this.speedModifier);
        }
    }

    @Override
    public void stop() {
        this.calf.getNavigation().stop();
        this.parent = null;
    }

    private static double horizontalEdgeDistance(AABB first, AABB second) {
        double xGap = Math.max(0.0D, Math.max(first.minX - second.maxX, second.minX - first.maxX));
        double zGap = Math.max(0.0D, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
        return Math.sqrt(xGap * xGap + zGap * zGap);
    }
}
