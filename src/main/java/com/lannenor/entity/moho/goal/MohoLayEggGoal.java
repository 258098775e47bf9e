/*
 * Steers a Moho with a pending clutch to a nearby nest spot and lays it there. While a clutch is
 * pending, tick keeps or revalidates a nest position, searches for a new one at most every
 * adjusted 20 ticks, and repaths toward it at most every adjusted 10 ticks. It walks if it is on
 * the ground and flies otherwise. Laying happens only when the Moho is standing within 1.5 blocks
 * of the nest's bottom centre.
 */
package com.lannenor.entity.moho.goal;

import com.lannenor.block.MohoEggBlock;
import com.lannenor.entity.Moho;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class MohoLayEggGoal extends Goal {
    private static final int SEARCH_INTERVAL_TICKS = 20;
    private static final int REPATH_INTERVAL_TICKS = 10;
    private static final int SEARCH_RADIUS = 6;
    /**
     * 2.25 is 1.5 blocks squared, measured to the nest's bottom centre.
     */
    private static final double LAY_REACH_DISTANCE_SQR = 2.25D;
    private static final double GROUND_SPEED_MODIFIER = 0.7D;
    private static final double FLIGHT_SPEED_MODIFIER = 1.0D;

    private final Moho moho;
    /**
     * Both cooldowns are post-decremented and reset to 0 in start, so the first tick searches and
     * paths immediately.
     */
    private int searchCooldown;
    private int repathCooldown;
    @Nullable
    private BlockPos nestPos;

    public MohoLayEggGoal(Moho moho) {
        this.moho = moho;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return this.moho.hasPendingClutch();
    }

    @Override
    public boolean canContinueToUse() {
        return this.moho.hasPendingClutch();
    }

    @Override
    public void start() {
        this.searchCooldown = 0;
        this.repathCooldown = 0;
        this.nestPos = null;
    }

    @Override
    public void tick() {
        // A stored nest that has become invalid, for example because it was blocked or unloaded,
        // is dropped and searched for again.
        if (this.nestPos != null && !this.isValidNestPosition(this.nestPos)) {
            this.nestPos = null;
        }

        if (this.nestPos == null) {
            if (this.searchCooldown-- > 0) {
                return;
            }
            this.searchCooldown = this.adjustedTickDelay(SEARCH_INTERVAL_TICKS);
            this.nestPos = this.findNestPosition();
            if (this.nestPos == null) {
                return;
            }
        }

        Vec3 center = Vec3.atBottomCenterOf(this.nestPos);
        if (this.moho.onGround() && this.moho.distanceToSqr(center) <= LAY_REACH_DISTANCE_SQR) {
            // Navigation is stopped before laying, so the Moho is not carried past the nest.
            this.moho.getNavigation().stop();
            // The nest is cleared only when laying succeeds; after a failed lay the same spot is
            // tried again on the next tick.
            if (this.moho.layClutchAt(this.nestPos)) {
                this.nestPos = null;
            }
            return;
        }

        if (this.repathCooldown-- > 0) {
            return;
        }
        this.repathCooldown = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
        // The mode follows the Moho's current state: on the ground it ends flight and walks more
        // slowly, in the air it keeps flying.
        if (this.moho.onGround()) {
            this.moho.finishControlledFlight();
            this.moho.getGroundNavigation().moveTo(center.x, center.y, center.z, GROUND_SPEED_MODIFIER);
        } else {
            this.moho.continueControlledFlight();
            this.moho.getFlyingNavigation().moveTo(center.x, center.y, center.z, FLIGHT_SPEED_MODIFIER);
        }
    }

    @Override
    public void stop() {
        this.moho.getNavigation().stop();
        this.nestPos = null;
    }

    @Nullable
    private BlockPos findNestPosition() {
        BlockPos origin = this.moho.blockPosition();
        Direction forward = Direction.fromYRot(this.moho.getYRot());
        Direction side = forward.getClockWise();
        int[] sideOffsets = {0, -1, 1, -2, 2};

        // Prefer a short walk in the direction the Moho is facing.
        for (int forwardOffset = 1; forwardOffset <= 4; forwardOffset++) {
            for (int sideOffset : sideOffsets) {
                for (int verticalOffset = -2; verticalOffset <= 2; verticalOffset++) {
                    BlockPos candidate = origin.relative(forward, forwardOffset)
                            .relative(side, sideOffset)
                            .above(verticalOffset);
                    if (this.isValidNestPosition(candidate)) {
                        return candidate.immutable();
                    }
                }
            }
        }

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int attempt = 0; attempt < 32; attempt++) {
            BlockPos candidate = origin.offset(
                    this.moho.getRandom().nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS,
                    this.moho.getRandom().nextInt(7) - 3,
                    this.moho.getRandom().nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS);
            if (!this.isValidNestPosition(candidate)) {
                continue;
            }
            double distance = candidate.distSqr(origin);
            if (distance < nearestDistance) {
                nearest = candidate.immutable();
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * A nest needs a loaded chunk, must pass the egg block's own placement check and must have a
     * block above it with no collision shape.
     */
    private boolean isValidNestPosition(BlockPos pos) {
        return this.moho.level().hasChunkAt(pos)
                && MohoEggBlock.isValidNestPosition(this.moho.level(), pos)
                && this.moho.level().getBlockState(pos.above())
                        .getCollisionShape(this.moho.level(), pos.above())
                        .isEmpty();
    }
}
