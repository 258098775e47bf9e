package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Locked-target melee combat for the rhinoceros.
 *
 * <p>The behavior state chooses whether a target can be chased. This goal decides when that
 * target can be attacked: it uses the horn's local forward reach, checks line of sight and facing
 * angle, and applies one committed hit on a delayed frame of the swing.</p>
 */
public final class RhinocerosMeleeAttackGoal extends Goal {
    /** Total attack scene duration. The attack is fixed once it starts. */
    private static final int ATTACK_DURATION_TICKS = 10;
    /** Delayed impact frame of the swing. */
    private static final int DAMAGE_TICK = 6;
    /** Minimum game ticks between the starts of two attacks. */
    private static final int ATTACK_COOLDOWN_TICKS = 20;

    /** Local-forward reach for the horn attack against the actual rhino and target boxes. */
    private static final double ADULT_HORN_ATTACK_FORWARD_REACH = 3.50D;
    /** Slightly shorter reach for adults without a horn. */
    private static final double ADULT_HORNLESS_ATTACK_FORWARD_REACH = 3.10D;
    /** Short baby reach. */
    private static final double BABY_ATTACK_FORWARD_REACH = 1.05D;
    /** Half-width of an adult rectangular strike range. */
    private static final double ADULT_ATTACK_HALF_WIDTH = 0.65D;
    private static final double BABY_ATTACK_HALF_WIDTH = 0.30D;
    /** Vertical clearance allowed between the rhino and target boxes. */
    private static final double ATTACK_VERTICAL_REACH = 0.65D;
    /** Rejects flanking shots; the rhino has to turn before it may strike. */
    private static final float ATTACK_MAX_ANGLE = 65.0F;

    private static final double HORIZONTAL_KNOCKBACK = 1.10D;
    private static final double VERTICAL_KNOCKBACK = 0.45D;

    private final Rhinoceros rhinoceros;
    private LivingEntity lockedTarget;
    private int attackTicks;
    private long nextAttackGameTime;
    private boolean damageApplied;
    private boolean attackFinished;

    public RhinocerosMeleeAttackGoal(final Rhinoceros rhinoceros) {
        this.rhinoceros = rhinoceros;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        final LivingEntity target = this.rhinoceros.getTarget();
        // Starting needs the CHASE state, but canContinueToUse needs ATTACK, so the swing keeps
        // running only if the state has become ATTACK by the next check.
        return this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.CHASE
                && this.rhinoceros.hasValidThreatTarget()
                && this.rhinoceros.level().getGameTime() >= this.nextAttackGameTime
                && target != null
                && this.isWithinAttackReach(target)
                && this.rhinoceros.hasLineOfSight(target)
                && this.angleToTarget(target) <= ATTACK_MAX_ANGLE;
    }

    @Override
    public boolean canContinueToUse() {
        // The active swing owns the short duration; only leaving the ATTACK state ends it early.
        return this.lockedTarget != null
                && !this.attackFinished
                && this.attackTicks < ATTACK_DURATION_TICKS
                && this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.ATTACK;
    }

    @Override
    public void start() {
        this.lockedTarget = this.rhinoceros.getTarget();
        this.attackTicks = 0;
        this.damageApplied = false;
        this.attackFinished = false;
        // The cooldown counts from the start of the swing. With a 10-tick swing and a 20-tick
        // cooldown, the next swing can begin 10 ticks after this one ends.
        this.nextAttackGameTime = this.rhinoceros.level().getGameTime() + ATTACK_COOLDOWN_TICKS;
        this.rhinoceros.startMeleeAttack();
        this.continueAttackMovement();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        this.attackTicks++;
        this.continueAttackMovement();
        this.faceLockedTarget();
        // attackTicks is incremented first, so the hit lands on the sixth tick() call. The flag is
        // set before the reach check, so a swing that misses on that frame never tries again.
        if (!this.damageApplied && this.attackTicks >= DAMAGE_TICK) {
            this.damageApplied = true;
            this.tryLandCommittedHit();
        }
        if (this.attackTicks >= ATTACK_DURATION_TICKS) {
            this.finishAttack();
        }
    }

    @Override
    public void stop() {
        // finishAttack ignores repeat calls, so a swing that already ended at tick 10 does not
        // call finishMeleeAttack twice.
        this.finishAttack();
        // Movement is kept while a threat is still valid, so a chase can resume without stopping.
        if (!this.rhinoceros.hasValidThreatTarget()) {
            this.clearMovementCommand();
        }
        this.lockedTarget = null;
    }

    /** Applies the single committed hit if the locked target is still reachable. */
    private void tryLandCommittedHit() {
        if (!this.canLandCommittedHit()) {
            return;
        }

        if (this.rhinoceros.doHurtTarget(this.lockedTarget)) {
            this.rhinoceros.playRhinocerosAttackSound();
            // Adults knock the target back and slightly upward; babies only deal damage.
            if (!this.rhinoceros.isBaby()) {
                // The direction points from the target toward the rhino. Vanilla knockback pushes
                // opposite to it, which moves the target away from the rhino.
                this.lockedTarget.knockback(HORIZONTAL_KNOCKBACK,
                        this.rhinoceros.getX() - this.lockedTarget.getX(),
                        this.rhinoceros.getZ() - this.lockedTarget.getZ());
                this.lockedTarget.push(0.0D, VERTICAL_KNOCKBACK, 0.0D);
                // This marks the velocity change to be sent to clients, so a struck player
                // actually moves.
                this.lockedTarget.hurtMarked = true;
            }
        }
    }

    private boolean canLandCommittedHit() {
        return this.lockedTarget != null
                && this.lockedTarget.isAlive()
                && !this.lockedTarget.isRemoved()
                && this.lockedTarget.level() == this.rhinoceros.level()
                && this.rhinoceros.hasLineOfSight(this.lockedTarget)
                && this.isWithinAttackReach(this.lockedTarget);
    }

    private boolean isWithinAttackReach(final LivingEntity target) {
        final AABB rhinoceros = this.rhinoceros.getBoundingBox();
        final AABB targetBox = target.getBoundingBox();
        // Targets entirely more than 0.65 blocks above or below the rhino's box are rejected
        // before any horizontal math.
        if (targetBox.maxY < rhinoceros.minY - ATTACK_VERTICAL_REACH || targetBox.minY > rhinoceros.maxY + ATTACK_VERTICAL_REACH) {
            return false;
        }
        // Project the target's full box onto the rhino body axes and test it against a
        // rectangular strike area in front of the rhino.
        final double yaw = this.rhinoceros.getYRot() * Mth.DEG_TO_RAD;
        // This is the Minecraft yaw convention: at yaw 0 the rhino faces +Z, giving forward (0, 1)
        // and right (1, 0).
        final double forwardX = -Mth.sin((float) yaw);
        final double forwardZ = Mth.cos((float) yaw);
        final double rightX = forwardZ;
        final double rightZ = -forwardX;
        final double targetCenterX = (targetBox.minX + targetBox.maxX) * 0.5D;
        final double targetCenterZ = (targetBox.minZ + targetBox.maxZ) * 0.5D;
        final double relativeX = targetCenterX - this.rhinoceros.getX();
        final double relativeZ = targetCenterZ - this.rhinoceros.getZ();
        final double targetHalfX = targetBox.getXsize() * 0.5D;
        final double targetHalfZ = targetBox.getZsize() * 0.5D;
        final double forwardCenter = relativeX * forwardX + relativeZ * forwardZ;
        // Each half-extent is projected onto the axis, so a rotated rhino still tests the target's
        // whole box.
        final double forwardHalf = Math.abs(forwardX) * targetHalfX + Math.abs(forwardZ) * targetHalfZ;
        final double lateralCenter = relativeX * rightX + relativeZ * rightZ;
        final double lateralHalf = Math.abs(rightX) * targetHalfX + Math.abs(rightZ) * targetHalfZ;
        final double reach = this.rhinoceros.isBaby()
                ? BABY_ATTACK_FORWARD_REACH
                : (this.rhinoceros.hasHorn() ? ADULT_HORN_ATTACK_FORWARD_REACH : ADULT_HORNLESS_ATTACK_FORWARD_REACH);
        final double halfWidth = this.rhinoceros.isBaby() ? BABY_ATTACK_HALF_WIDTH : ADULT_ATTACK_HALF_WIDTH;
        // The range runs from the rhino's position, not its box front. A target centred 2 blocks
        // ahead with half-size 0.3 spans 1.7 to 2.3 and is inside an adult horn reach of 3.5.
        return forwardCenter + forwardHalf >= 0.0D
                && forwardCenter - forwardHalf <= reach
                && Math.abs(lateralCenter) <= halfWidth + lateralHalf;
    }

    private float angleToTarget(final LivingEntity target) {
        final double dx = target.getX() - this.rhinoceros.getX();
        final double dz = target.getZ() - this.rhinoceros.getZ();
        // Subtracting 90 turns atan2's angle into yaw. A target straight along +Z gives 90 - 90 =
        // 0, which is yaw 0.
        final float targetYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // wrapDegrees keeps the difference within ±180, so the result runs from 0 to 180.
        return Math.abs(Mth.wrapDegrees(targetYaw - this.rhinoceros.getYRot()));
    }

    private void faceLockedTarget() {
        if (this.lockedTarget == null || this.lockedTarget.isRemoved()) {
            return;
        }
        this.rhinoceros.getLookControl().setLookAt(this.lockedTarget, this.rhinoceros.getMaxHeadYRot() + 20.0F, this.rhinoceros.getMaxHeadXRot());
        this.rhinoceros.faceChaseTarget(this.lockedTarget);
    }

    private void finishAttack() {
        if (this.attackFinished) {
            return;
        }
        this.attackFinished = true;
        this.rhinoceros.finishMeleeAttack();
    }

    private void continueAttackMovement() {
        if (this.lockedTarget == null || !this.lockedTarget.isAlive() || this.lockedTarget.isRemoved() || this.lockedTarget.level() != this.rhinoceros.level()) {
            this.clearMovementCommand();
            return;
        }

        // The swing keeps advancing toward the locked target while the animation plays; the
        // damage frame is still checked against the current hitboxes.
        this.rhinoceros.getNavigation().stop();
        this.rhinoceros.getMoveControl().setWantedPosition(
                this.lockedTarget.getX(),
                this.getAttackMovementY(),
                this.lockedTarget.getZ(),
                RhinocerosChaseGoal.SPEED_MODIFIER);
    }

    private double getAttackMovementY() {
        // In water the rhino steers toward the target's height. On land it keeps its own Y.
        return this.rhinoceros.isInWaterOrBubble() || this.lockedTarget.isInWaterOrBubble()
                ? this.lockedTarget.getY()
                : this.rhinoceros.getY();
    }

    private void clearMovementCommand() {
        this.rhinoceros.getNavigation().stop();
        this.rhinoceros.getMoveControl().setWantedPosition(this.rhinoceros.getX(), this.rhinoceros.getY(), this.rhinoceros.getZ(), 0.0D);
        // The speed and the strafe and forward inputs are zeroed as well, so movement left over
        // from the swing does not keep pushing the body.
        this.rhinoceros.setSpeed(0.0F);
        this.rhinoceros.setXxa(0.0F);
        this.rhinoceros.setZza(0.0F);
    }
}
