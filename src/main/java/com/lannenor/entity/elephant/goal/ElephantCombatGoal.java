/*
 * Runs an adult elephant's fight against its target while its behaviour state is CHASE. Each tick
 * follows one order of priorities. First it follows through an attack already in progress, then
 * any pending stomp-combo follow-ups. Next, if the target is in reach, seen and within 65 degrees,
 * it tries a weighted random attack. Otherwise it holds position when close, or moves. Movement is
 * either direct steering through the move control or pathfinding, which switches to direct
 * steering when no path is found but the target is visible. The cooldown game times, combo
 * counter, repath timer and the two direct-steering flags persist across ticks; stopMovement
 * clears both flags.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantChaseBlockBreaker;
import com.lannenor.entity.elephant.ElephantLocomotionMode;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public final class ElephantCombatGoal extends Goal {
    private static final int REPATH_INTERVAL_TICKS = 10;
    private static final int ATTACK_COOLDOWN_TICKS = 20;
    private static final int STOMP_COOLDOWN_TICKS = 120;
    private static final int TUSK_ATTACK_WEIGHT = 45;
    private static final int TRUNK_ATTACK_WEIGHT = 35;
    private static final int SINGLE_STOMP_WEIGHT = 10;
    private static final int STOMP_COMBO_WEIGHT = 10;
    /**
     * Counts the opening stomp, so a combo queues 3 follow-ups.
     */
    private static final int STOMP_COMBO_TOTAL_ATTACKS = 4;
    private static final float ATTACK_MAX_ANGLE = 65.0F;
    private static final float COMBAT_BODY_YAW_CHANGE = 16.0F;
    /**
     * Direct pursuit allows the target's feet up to 1.75 above the elephant's, but down to 4.0
     * below.
     */
    private static final double DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75;
    private static final double DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0;
    /**
     * Squared horizontal gap between the two boxes, so edges up to 0.55 blocks apart count as
     * close.
     */
    private static final double COMBAT_HOLD_EDGE_DISTANCE_SQR = 0.30250000000000005;
    private static final double COMBAT_HOLD_VERTICAL_REACH = 1.0;

    private final Elephant elephant;
    private final double speedModifier;
    private int repathTicks;
    private int remainingComboStomps;
    /**
     * Absolute game times. Both start at 0, so the first attack and first stomp are not delayed.
     */
    private long nextAttackGameTime;
    private long nextStompGameTime;
    /**
     * Set while steering straight at the target because it is on land, visible and at a reachable
     * height.
     */
    private boolean usingDirectPursuit;
    /**
     * Set while steering straight because pathfinding failed but the target was visible.
     */
    private boolean usingDirectFallback;

    public ElephantCombatGoal(Elephant elephant, double speedModifier) {
        this.elephant = elephant;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // This goal never sets CHASE itself, so it runs only after something else sets that state
        // and a valid target.
        return this.canFight(this.elephant.getTarget());
    }

    @Override
    public boolean canContinueToUse() {
        return this.canFight(this.elephant.getTarget());
    }

    @Override
    public void start() {
        this.repathTicks = 0;
        this.remainingComboStomps = 0;
        this.usingDirectPursuit = false;
        this.usingDirectFallback = false;
    }

    @Override
    public void tick() {
        LivingEntity target = this.elephant.getTarget();
        if (!this.canFight(target)) {
            this.stopMovement();
            return;
        }

        LivingEntity actionTarget = this.elephant.getCombatActionTarget();
        // While an attack is running, no new attack is chosen. It advances only if the elephant
        // reports the committed attack should advance and the target is visible; otherwise it
        // freezes.
        if (this.elephant.isCombatActionActive()) {
            if (actionTarget != null) {
                this.faceTarget(actionTarget);
            }

            if (actionTarget != null
                && this.elephant.shouldAdvanceCommittedAttack()
                && this.elephant.hasLineOfSight(actionTarget)) {
                ElephantChaseBlockBreaker.breakAhead(this.elephant, actionTarget.position(), this.speedModifier);
                this.continueCommittedAttackMovement(actionTarget);
            } else {
                this.stopMovement();
            }
            return;
        }

        // Combo follow-ups take priority. Each accepted one restarts both cooldowns, and the first
        // refusal drops the rest of the combo.
        if (this.remainingComboStomps > 0) {
            this.faceTarget(target);
            if (this.elephant.startStompComboFollowup(target)) {
                this.remainingComboStomps--;
                long gameTime = this.elephant.level().getGameTime();
                this.nextAttackGameTime = gameTime + ATTACK_COOLDOWN_TICKS;
                this.nextStompGameTime = gameTime + STOMP_COOLDOWN_TICKS;
                this.stopMovement();
                return;
            }
            this.remainingComboStomps = 0;
        }

        this.elephant.getLookControl().setLookAt(target, 30.0F, 30.0F);

        // An attack needs reach, line of sight, an elapsed cooldown and a facing error of at most
        // 65 degrees.
        if (this.elephant.isTargetWithinCombatStartReach(target) && this.elephant.hasLineOfSight(target)) {
            this.faceTarget(target);
            if (this.elephant.level().getGameTime() >= this.nextAttackGameTime
                && this.angleToTarget(target) <= ATTACK_MAX_ANGLE
                && this.tryStartAttack(target)) {
                // The cooldown is set only when an attack actually starts, so a refused attempt is
                // retried next tick.
                this.nextAttackGameTime = this.elephant.level().getGameTime() + ATTACK_COOLDOWN_TICKS;
                return;
            }
        }

        // Checked after the attack attempt, so a close target can still be struck before the
        // elephant settles into holding.
        if (this.isWithinCombatHoldDistance(target) && this.elephant.hasLineOfSight(target)) {
            this.faceTarget(target);
            this.stopMovement();
            return;
        }

        ElephantChaseBlockBreaker.breakAhead(this.elephant, target.position(), this.speedModifier);

        // On entering direct pursuit, fallback steering and the navigator are cleared once; later
        // ticks only refresh the wanted position.
        if (this.shouldUseDirectPursuit(target)) {
            if (!this.usingDirectPursuit) {
                this.clearDirectFallback();
                this.elephant.getNavigation().stop();
                this.usingDirectPursuit = true;
            }
            this.setDirectWantedPosition(target);
            return;
        }
        // Leaving direct pursuit zeroes repathTicks, so pathfinding is tried on this same tick.
        this.clearDirectPursuit();

        // In fallback mode the elephant keeps steering while the target stays visible and the
        // timer runs. Losing sight ends fallback and forces a path attempt.
        if (this.usingDirectFallback) {
            if (!this.elephant.hasLineOfSight(target)) {
                this.clearDirectFallback();
            } else {
                this.setDirectWantedPosition(target);
                if (--this.repathTicks > 0) {
                    return;
                }
            }
        }

        if (--this.repathTicks > 0 && !this.elephant.getNavigation().isDone()) {
            return;
        }

        this.repathTicks = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
        boolean hasPath = this.elephant.getNavigation().moveTo(target, this.speedModifier);
        // Fallback starts only when moveTo finds no path and the target is still visible.
        this.usingDirectFallback = !hasPath && this.elephant.hasLineOfSight(target);
        if (this.usingDirectFallback) {
            this.elephant.getNavigation().stop();
            this.setDirectWantedPosition(target);
        }
    }

    @Override
    public void stop() {
        this.repathTicks = 0;
        this.remainingComboStomps = 0;
        this.stopMovement();
    }

    /**
     * Babies never fight, and a target that fails isValidCombatTarget (including null) ends the
     * goal.
     */
    private boolean canFight(@Nullable LivingEntity target) {
        return !this.elephant.isBaby()
            && this.elephant.getBehaviorState() == ElephantBehaviorState.CHASE
            && this.elephant.isValidCombatTarget(target);
    }

    private void faceTarget(LivingEntity target) {
        this.elephant.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.elephant.faceCombatTarget(target, COMBAT_BODY_YAW_CHANGE);
    }

    /**
     * Returns the absolute facing error, from 0 to 180. With yaw 0 and the target at dx=1, dz=1,
     * atan2 gives 45 degrees, the target yaw is -45 and the result is 45, which is within the
     * 65-degree limit.
     */
    private float angleToTarget(LivingEntity target) {
        double dx = target.getX() - this.elephant.getX();
        double dz = target.getZ() - this.elephant.getZ();
        // Converts the atan2 result to degrees and shifts it by -90 into the same yaw frame as
        // getYRot.
        float targetYaw = (float)(Mth.atan2(dz, dx) * 57.2957763671875) - 90.0F;
        return Math.abs(Mth.wrapDegrees(targetYaw - this.elephant.getYRot()));
    }

    /**
     * Picks a weighted random attack among those currently allowed. With all allowed the total is
     * 100: rolls 0-44 give tusk, 45-79 trunk, 80-89 a single stomp and 90-99 a combo. With only
     * trunk and stomp allowed the total is 55: 0-34 trunk, 35-44 single stomp, 45-54 combo.
     */
    private boolean tryStartAttack(LivingEntity target) {
        long gameTime = this.elephant.level().getGameTime();
        boolean canTusk = this.elephant.canStartTuskAttack(target);
        boolean canTrunk = this.elephant.canStartTrunkAttack(target);
        boolean canStomp = gameTime >= this.nextStompGameTime && this.elephant.canStartStompAttack(target);

        int totalWeight = (canTusk ? TUSK_ATTACK_WEIGHT : 0)
            + (canTrunk ? TRUNK_ATTACK_WEIGHT : 0)
            + (canStomp ? SINGLE_STOMP_WEIGHT + STOMP_COMBO_WEIGHT : 0);
        // Nothing available means no roll, and the attack cooldown is not started.
        if (totalWeight <= 0) {
            return false;
        }

        int selectedWeight = this.elephant.getRandom().nextInt(totalWeight);
        if (canTusk) {
            if (selectedWeight < TUSK_ATTACK_WEIGHT) {
                return this.elephant.startTuskAttack(target);
            }
            selectedWeight -= TUSK_ATTACK_WEIGHT;
        }
        if (canTrunk) {
            if (selectedWeight < TRUNK_ATTACK_WEIGHT) {
                return this.elephant.startTrunkAttack(target);
            }
            selectedWeight -= TRUNK_ATTACK_WEIGHT;
        }
        if (canStomp && selectedWeight < SINGLE_STOMP_WEIGHT) {
            return this.startSelectedStomp(target, gameTime, false);
        }
        // The remaining range belongs to the combo; a refused stomp returns false.
        return canStomp && this.startSelectedStomp(target, gameTime, true);
    }

    private boolean startSelectedStomp(LivingEntity target, long gameTime, boolean combo) {
        if (!this.elephant.startStompAttack(target)) {
            return false;
        }

        // A combo leaves 3 follow-ups for the next ticks; a single stomp clears any left over.
        this.remainingComboStomps = combo ? STOMP_COMBO_TOTAL_ATTACKS - 1 : 0;
        this.nextStompGameTime = gameTime + STOMP_COOLDOWN_TICKS;
        this.stopMovement();
        return true;
    }

    /**
     * Direct pursuit applies only on land, with a dry, visible target and no wall contact. For
     * example, a target whose feet are 2 blocks higher gives 2 > 1.75, so pathfinding is used
     * instead.
     */
    private boolean shouldUseDirectPursuit(LivingEntity target) {
        if (this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND
            || target.isInWaterOrBubble()
            || !this.elephant.hasLineOfSight(target)
            || this.elephant.horizontalCollision) {
            return false;
        }

        double minYDifference = target.getBoundingBox().minY - this.elephant.getBoundingBox().minY;
        return minYDifference >= 0.0D
            ? minYDifference <= DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE
            : minYDifference >= -DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
    }

    private void stopMovement() {
        this.elephant.getNavigation().stop();
        this.usingDirectPursuit = false;
        this.usingDirectFallback = false;
        // Wanting its own position at speed 0 and zeroing the movement inputs stops the body at
        // once, not just the path.
        this.elephant.getMoveControl().setWantedPosition(this.elephant.getX(), this.elephant.getY(), this.elephant.getZ(), 0.0D);
        this.elephant.setSpeed(0.0F);
        this.elephant.setXxa(0.0F);
        this.elephant.setZza(0.0F);
    }

    private void setDirectWantedPosition(LivingEntity target) {
        this.setDirectWantedPosition(target, this.speedModifier);
    }

    private void setDirectWantedPosition(LivingEntity target, double movementModifier) {
        // On land the elephant's own Y is kept so steering stays horizontal; in other modes the
        // target's Y is used so it can move vertically.
        this.elephant.getMoveControl().setWantedPosition(
            target.getX(),
            this.elephant.getLocomotionMode() == ElephantLocomotionMode.LAND
                ? this.elephant.getY()
                : target.getY(),
            target.getZ(),
            movementModifier);
    }

    /**
     * Follow-through movement always steers directly, so the navigator and both pursuit flags are
     * cleared first.
     */
    private void continueCommittedAttackMovement(LivingEntity target) {
        this.elephant.getNavigation().stop();
        this.usingDirectPursuit = false;
        this.usingDirectFallback = false;

        if (this.isWithinCombatHoldDistance(target)) {
            this.holdCurrentPosition();
        } else {
            this.setDirectWantedPosition(target, this.speedModifier);
        }
    }

    /**
     * Boxes must overlap vertically within 1 block of slack before the horizontal edge gap is
     * checked. For example, an X gap of 0.5 and a Z gap of 0 give 0.25 <= 0.3025, so it holds; a
     * gap of 0.6 gives 0.36, so it does not.
     */
    private boolean isWithinCombatHoldDistance(LivingEntity target) {
        AABB elephantBounds = this.elephant.getBoundingBox();
        AABB targetBounds = target.getBoundingBox();
        if (targetBounds.maxY < elephantBounds.minY - COMBAT_HOLD_VERTICAL_REACH
            || targetBounds.minY > elephantBounds.maxY + COMBAT_HOLD_VERTICAL_REACH) {
            return false;
        }

        double xDistance = Math.max(
            0.0D,
            Math.max(elephantBounds.minX - targetBounds.maxX, targetBounds.minX - elephantBounds.maxX));
        double zDistance = Math.max(
            0.0D,
            Math.max(elephantBounds.minZ - targetBounds.maxZ, targetBounds.minZ - elephantBounds.maxZ));
        return xDistance * xDistance + zDistance * zDistance <= COMBAT_HOLD_EDGE_DISTANCE_SQR;
    }

    /**
     * Unlike stopMovement it leaves the navigator and flags alone, because its caller has already
     * cleared them.
     */
    private void holdCurrentPosition() {
        this.elephant.getMoveControl().setWantedPosition(this.elephant.getX(), this.elephant.getY(), this.elephant.getZ(), 0.0D);
        this.elephant.setSpeed(0.0F);
        this.elephant.setXxa(0.0F);
        this.elephant.setZza(0.0F);
    }

    private void clearDirectPursuit() {
        // Returns early when the mode is not active, so an unrelated move target and the repath
        // timer are not touched.
        if (!this.usingDirectPursuit) {
            return;
        }
        this.elephant.getMoveControl().setWantedPosition(this.elephant.getX(), this.elephant.getY(), this.elephant.getZ(), 0.0D);
        this.usingDirectPursuit = false;
        this.repathTicks = 0;
    }

    private void clearDirectFallback() {
        if (!this.usingDirectFallback) {
            return;
        }
        this.elephant.getMoveControl().setWantedPosition(this.elephant.getX(), this.elephant.getY(), this.elephant.getZ(), 0.0D);
        this.usingDirectFallback = false;
        this.repathTicks = 0;
    }
}
