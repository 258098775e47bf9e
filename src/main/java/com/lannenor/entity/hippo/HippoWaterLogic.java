/*
 * Works out each tick how a hippo moves through water. Horizontally it steers toward a move
 * target, a combat target, an adult (for babies) or the next path node. Vertically it heads for a
 * surface swim height, a dive bottom, a shore exit or a bottom step. update is the entry point: it
 * picks the baby or adult branch, builds horizontal velocity, then adds either bottom-step
 * vertical motion or damped depth correction, turns the body and writes the result with
 * setDeltaMovement. The only state kept between calls is the bottom-step intent (target plus grace
 * ticks), which update refreshes before anything reads it.
 */
package com.lannenor.entity.hippo;

import com.lannenor.entity.Hippo;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HippoWaterLogic {
    /**
     * Submerged ratios are the fraction of the bounding box height kept below the water surface,
     * multiplied by bbHeight in getSurfaceSwimY; the smaller air ratios lift more of the body out
     * while surfacing for air.
     */
    private static final double SURFACE_SWIM_SUBMERGED_RATIO = 0.58D;
    private static final double BABY_SURFACE_SWIM_SUBMERGED_RATIO = 0.38D;
    private static final double AIR_SURFACE_SWIM_SUBMERGED_RATIO = 0.35D;
    private static final double BABY_AIR_SURFACE_SWIM_SUBMERGED_RATIO = 0.25D;
    /**
     * Correction factors below multiply the gap between target Y and current Y to give a raw
     * vertical speed, which is then clamped to the matching max upward or downward speed.
     */
    private static final double TARGET_SWIM_VERTICAL_OFFSET = 0.1D;
    private static final double MAX_UPWARD_SWIM_SPEED = 0.13D;
    private static final double MAX_AIR_UPWARD_SWIM_SPEED = 0.18D;
    private static final double MAX_SHORE_EXIT_UPWARD_SWIM_SPEED = 0.18D;
    private static final double MAX_DOWNWARD_SWIM_SPEED = 0.11D;
    private static final double MAX_DIVE_DOWNWARD_SWIM_SPEED = 0.18D;
    private static final double SWIM_DEPTH_CORRECTION = 0.1D;
    private static final double SURFACE_ASCENT_DEPTH_CORRECTION = 0.16D;
    private static final double AIR_DEPTH_CORRECTION = 0.22D;
    private static final double DIVE_DEPTH_CORRECTION = 0.16D;
    /**
     * Vertical damping is the weight kept from last tick's y velocity when blending with the new
     * speed; 0.52 keeps 52% old and takes 48% new.
     */
    private static final double SWIM_VERTICAL_DAMPING = 0.52D;
    private static final double AIR_VERTICAL_DAMPING = 0.38D;
    private static final double DIVE_VERTICAL_DAMPING = 0.35D;
    private static final double BOTTOM_UPWARD_DAMPING = 0.05D;
    private static final double BOTTOM_DOWNWARD_DAMPING = 0.55D;
    /**
     * Horizontal damping multiplies the previous horizontal velocity each tick before steering
     * adds acceleration, so lower values stop the body faster.
     */
    private static final double CALM_HORIZONTAL_DAMPING = 0.68D;
    private static final double COMBAT_HORIZONTAL_DAMPING = 0.88D;
    private static final double BOTTOM_HORIZONTAL_DAMPING = 0.58D;
    private static final double REST_HORIZONTAL_DAMPING = 0.42D;
    /**
     * Used by steerHorizontalMovement: sideways damping scales velocity perpendicular to the
     * steering direction, and backward damping scales a negative forward component, so small
     * values kill drift and reversing quickly.
     */
    private static final double SURFACE_SIDEWAYS_DAMPING = 0.22D;
    private static final double SURFACE_BACKWARD_DAMPING = 0.08D;
    private static final double BOTTOM_SIDEWAYS_DAMPING = 0.06D;
    private static final double BOTTOM_BACKWARD_DAMPING = 0.02D;
    private static final double COMBAT_SIDEWAYS_DAMPING = 0.38D;
    private static final double COMBAT_BACKWARD_DAMPING = 0.18D;
    private static final double EXIT_SIDEWAYS_DAMPING = 0.18D;
    private static final double EXIT_BACKWARD_DAMPING = 0.06D;
    private static final double BABY_SIDEWAYS_DAMPING = 0.18D;
    private static final double BABY_BACKWARD_DAMPING = 0.06D;
    /**
     * Acceleration is added along the normalized steering direction each tick, and max speed caps
     * the resulting horizontal length.
     */
    private static final double CALM_HORIZONTAL_ACCELERATION = 0.028D;
    private static final double COMBAT_HORIZONTAL_ACCELERATION = 0.055D;
    private static final double EXIT_HORIZONTAL_ACCELERATION = 0.065D;
    private static final double CALM_MAX_HORIZONTAL_SPEED = 0.22D;
    private static final double COMBAT_MAX_HORIZONTAL_SPEED = 0.41D;
    private static final double EXIT_MAX_HORIZONTAL_SPEED = 0.28D;
    /**
     * _SQR constants are compared against squared distances; 5.0 is about 2.24 blocks
     * horizontally.
     */
    private static final double SHORE_EXIT_RAISE_DISTANCE_SQR = 5.0D;
    private static final double SHORE_EXIT_TARGET_Y_OFFSET = 0.55D;
    private static final double SHORE_EXIT_COLLISION_VERTICAL_BOOST = 0.12D;
    /**
     * Dive stops within 0.045 of the bottom; within 0.18 above it, descent is held at no less than
     * 0.08 per tick.
     */
    private static final double DIVE_BOTTOM_REACHED_DISTANCE = 0.045D;
    private static final double DIVE_BOTTOM_SETTLE_DISTANCE = 0.18D;
    private static final double DIVE_BOTTOM_SETTLE_SPEED = -0.08D;
    /**
     * A bottom step qualifies when the target floor is 0.05 to 1.25 above the hippo and it is
     * within 1.5 blocks horizontally (2.25 squared) or colliding; the intent lasts 12 ticks unless
     * refreshed.
     */
    private static final double BOTTOM_STEP_MAX_HEIGHT = 1.25D;
    private static final double BOTTOM_STEP_MIN_HEIGHT = 0.05D;
    private static final double BOTTOM_STEP_UPWARD_SPEED = 0.1D;
    private static final double BOTTOM_STEP_TRIGGER_DISTANCE_SQR = 2.25D;
    private static final double BOTTOM_STEP_COMPLETE_DISTANCE = 0.15D;
    private static final int BOTTOM_STEP_GRACE_TICKS = 12;
    /**
     * Within these vertical distances of the target Y, vertical motion is zeroed or decayed
     * instead of chasing small errors.
     */
    private static final double SURFACE_VERTICAL_DEADZONE = 0.06D;
    private static final double AIR_SURFACE_VERTICAL_DEADZONE = 0.025D;
    private static final double SURFACE_DEADZONE_VERTICAL_DAMPING = 0.25D;
    private static final double WATER_TARGET_DEADZONE_SQR = 1.0D;
    private static final double NAVIGATION_NODE_DEADZONE_SQR = 0.25D;
    /**
     * 0.0004 squared is a horizontal speed of 0.02; slower movement does not rotate the body.
     */
    private static final double WATER_BODY_ALIGN_MIN_DISTANCE_SQR = 0.0004D;
    private static final double WATER_BODY_DESIRED_ALIGN_DOT = 0.55D;
    /**
     * A baby follows an adult only when more than 2 blocks from its center (4.0 squared) and more
     * than 1 block from its box edge.
     */
    private static final double BABY_PARENT_FOLLOW_STOP_DISTANCE_SQR = 4.0D;
    private static final double BABY_PARENT_EDGE_STOP_DISTANCE_SQR = 1.0D;
    private static final double BABY_WATER_ACCELERATION_SCALE = 0.85D;
    private static final double BABY_WATER_MAX_SPEED_SCALE = 0.9D;
    /**
     * Counted in water blocks from the current water block downward by getWaterDepthBelow.
     */
    private static final int MIN_DIVE_WATER_DEPTH = 2;

    /**
     * Grace countdown for the bottom step; reset to BOTTOM_STEP_GRACE_TICKS each tick a step still
     * qualifies, decremented otherwise.
     */
    private int bottomStepTicks;

    /**
     * Floor point the step climbs toward; null whenever no step is active.
     */
    @Nullable
    private BottomStepTarget bottomStepTarget;

    /**
     * Needs both a positive countdown and a target, because clearBottomStepIntent resets both
     * together and the countdown alone can reach zero first.
     */
    public boolean isBottomStepActive() {
        return this.bottomStepTicks > 0 && this.bottomStepTarget != null;
    }

    /**
     * Called once per tick; the velocity from the previous tick is read here and replaced at the
     * end.
     */
    public void update(Hippo hippo) {
        Vec3 movement = hippo.getDeltaMovement();
        LivingEntity target = hippo.getTarget();
        boolean validTarget = hippo.isValidCombatTarget(target);

        // Babies never keep a bottom step or dive; they take a separate surface-only path.
        if (hippo.isBaby()) {
            this.clearBottomStepIntent();
            this.updateBabySurfaceMovement(hippo, movement, target, validTarget);
            return;
        }

        // Must run before horizontal movement, because move direction, damping and the bottom
        // check all read the step intent refreshed here.
        this.updateBottomStepIntent(hippo);
        Vec3 horizontalMovement = this.updateHorizontalMovement(hippo, movement, target, validTarget);
        Vec3 shoreExitTarget = this.getActiveShoreExitTarget(hippo, target, validTarget);

        // While walking the bottom without needing air, vertical speed comes only from an active
        // step, and is 0 otherwise, so the depth correction below is bypassed.
        if (this.isBottomMovementActive(hippo) && !hippo.needsAir()) {
            this.alignBodyToWaterMovement(hippo, horizontalMovement, target, validTarget);
            hippo.setDeltaMovement(horizontalMovement.x, this.getBottomVerticalMovement(hippo, movement.y), horizontalMovement.z);
            return;
        }

        boolean surfacingForAir = hippo.isSurfacingForAir() || hippo.needsAir();
        // Short-circuit order matters: shouldDive starts and stops dives on the hippo, so it is
        // only evaluated once air and combat have ruled out other goals.
        boolean diving = !surfacingForAir && !validTarget && !hippo.isBaby() && this.shouldDive(hippo);

        double targetY = this.getTargetSwimY(hippo, target, validTarget, diving);
        double correction = this.getVerticalCorrection(hippo, targetY, surfacingForAir, diving);
        double maxDownwardSpeed = diving ? MAX_DIVE_DOWNWARD_SWIM_SPEED : MAX_DOWNWARD_SWIM_SPEED;
        double maxUpwardSpeed = this.getMaxUpwardSpeed(hippo, surfacingForAir);
        double verticalDamping = surfacingForAir ? AIR_VERTICAL_DAMPING : diving ? DIVE_VERTICAL_DAMPING : SWIM_VERTICAL_DAMPING;
        // Example: targetY 62.5, Y 61.5, ascent correction 0.16 gives 0.16, which the next clamp
        // cuts to MAX_UPWARD_SWIM_SPEED 0.13.
        double verticalSpeed = (targetY - hippo.getY()) * correction;
        verticalSpeed = this.applyDiveBottomSettle(hippo, verticalSpeed, diving);

        verticalSpeed = Math.max(-maxDownwardSpeed, Math.min(maxUpwardSpeed, verticalSpeed));

        // Example: old y 0.05, damping 0.52, speed 0.13 gives 0.05*0.52 + 0.13*0.48 = 0.0884.
        double smoothedY = movement.y * verticalDamping + verticalSpeed * (1.0D - verticalDamping);
        smoothedY = this.applySurfaceVerticalDeadzone(hippo, targetY, smoothedY, surfacingForAir, diving);

        // When pushing into a block near an exit target level with or above the hippo and still
        // moving horizontally (speed above 0.01), y is raised to at least 0.12 so it can climb
        // onto the shore.
        if (shoreExitTarget != null && hippo.horizontalCollision && this.isNearShoreExitTarget(hippo, shoreExitTarget) && this.isExitTargetAtOrAboveHippo(hippo, shoreExitTarget) && horizontalMovement.horizontalDistanceSqr() > 0.0001D) {
            smoothedY = Math.max(smoothedY, SHORE_EXIT_COLLISION_VERTICAL_BOOST);
        }

        // Facing uses the final horizontal velocity, so it runs after all speed changes.
        this.alignBodyToWaterMovement(hippo, horizontalMovement, target, validTarget);
        hippo.setDeltaMovement(horizontalMovement.x, smoothedY, horizontalMovement.z);
    }

    /**
     * Same depth blending as the adult path but never diving, with no dive bottom settle, no shore
     * exit collision boost and no bottom steps.
     */
    private void updateBabySurfaceMovement(Hippo hippo, Vec3 movement, @Nullable LivingEntity target, boolean validTarget) {
        boolean surfacingForAir = hippo.isSurfacingForAir() || hippo.needsAir();
        Vec3 horizontalMovement = this.updateBabyHorizontalMovement(hippo, movement, target, validTarget);
        double targetY = this.getTargetSwimY(hippo, target, validTarget, false);
        double correction = this.getVerticalCorrection(hippo, targetY, surfacingForAir, false);
        double maxUpwardSpeed = this.getMaxUpwardSpeed(hippo, surfacingForAir);
        double verticalDamping = surfacingForAir ? AIR_VERTICAL_DAMPING : SWIM_VERTICAL_DAMPING;
        double verticalSpeed = (targetY - hippo.getY()) * correction;

        verticalSpeed = Math.max(-MAX_DOWNWARD_SWIM_SPEED, Math.min(maxUpwardSpeed, verticalSpeed));

        double smoothedY = movement.y * verticalDamping + verticalSpeed * (1.0D - verticalDamping);
        smoothedY = this.applySurfaceVerticalDeadzone(hippo, targetY, smoothedY, surfacingForAir, false);

        Vec3 desiredDirection = this.getBabyHorizontalMoveDirection(hippo, target, validTarget);
        this.alignBodyToBabyWaterMovement(hippo, horizontalMovement, desiredDirection, validTarget);
        hippo.setDeltaMovement(horizontalMovement.x, smoothedY, horizontalMovement.z);
    }

    /**
     * Always uses calm damping and acceleration; 0.198 equals CALM_MAX_HORIZONTAL_SPEED 0.22 times
     * 0.9.
     */
    private Vec3 updateBabyHorizontalMovement(Hippo hippo, Vec3 movement, @Nullable LivingEntity target, boolean validTarget) {
        double damping = CALM_HORIZONTAL_DAMPING;
        double maxSpeed = 0.198D;
        double acceleration = CALM_HORIZONTAL_ACCELERATION;
        Vec3 horizontal = new Vec3(movement.x * damping, 0.0D, movement.z * damping);
        Vec3 direction = this.getBabyHorizontalMoveDirection(hippo, target, validTarget);

        if (direction.lengthSqr() > 0.0001D) {
            horizontal = this.steerHorizontalMovement(horizontal, direction, acceleration, BABY_SIDEWAYS_DAMPING, BABY_BACKWARD_DAMPING);
        }

        double speedSqr = horizontal.horizontalDistanceSqr();

        if (speedSqr > maxSpeed * maxSpeed) {
            horizontal = horizontal.normalize().scale(maxSpeed);
        }

        return new Vec3(horizontal.x, movement.y, horizontal.z);
    }

    /**
     * Priority: shore exit target, then a valid combat target while not needing air (in or out of
     * water), then the nearest adult's edge, then the path node, else zero.
     */
    private Vec3 getBabyHorizontalMoveDirection(Hippo hippo, @Nullable LivingEntity target, boolean validTarget) {
        Vec3 waterMoveTarget = hippo.getWaterMoveTarget();

        if (hippo.isWaterExitTarget() && waterMoveTarget != null) {
            return new Vec3(waterMoveTarget.x - hippo.getX(), 0.0D, waterMoveTarget.z - hippo.getZ());
        }

        if (validTarget && target != null && !hippo.needsAir()) {
            return new Vec3(target.getX() - hippo.getX(), 0.0D, target.getZ() - hippo.getZ());
        }

        Hippo adult = hippo.findNearbyAdultForBabyWaterFollow();

        // Both gaps must be exceeded; once the baby is close enough to the adult's edge it falls
        // through to navigation.
        if (adult != null && hippo.distanceToSqr(adult) > BABY_PARENT_FOLLOW_STOP_DISTANCE_SQR) {
            Vec3 edgeDirection = this.getDirectionToAdultEdge(hippo, adult);

            if (edgeDirection.horizontalDistanceSqr() > BABY_PARENT_EDGE_STOP_DISTANCE_SQR) {
                return edgeDirection;
            }
        }

        Vec3 navigationDirection = this.getNavigationMoveDirection(hippo);

        if (navigationDirection != null) {
            return navigationDirection;
        }

        return Vec3.ZERO;
    }

    /**
     * A resting baby keeps its heading unless it has a valid target.
     */
    private void alignBodyToBabyWaterMovement(Hippo hippo, Vec3 horizontalMovement, Vec3 desiredDirection, boolean validTarget) {
        if (!validTarget && hippo.isWaterMovementResting()) {
            return;
        }

        Vec3 direction = this.getWaterBodyFacingDirection(horizontalMovement, desiredDirection);

        if (direction.horizontalDistanceSqr() <= WATER_BODY_ALIGN_MIN_DISTANCE_SQR) {
            return;
        }

        hippo.faceWaterMovementDirection(direction);
    }

    /**
     * Unlike the baby version this recomputes the desired direction itself, so it can differ from
     * the one used for steering when a bottom step or target changed in between.
     */
    private void alignBodyToWaterMovement(Hippo hippo, Vec3 horizontalMovement, @Nullable LivingEntity target, boolean validTarget) {
        if (!validTarget && hippo.isWaterMovementResting()) {
            return;
        }

        Vec3 desiredDirection = this.getHorizontalMoveDirection(hippo, target, validTarget);
        Vec3 direction = this.getWaterBodyFacingDirection(horizontalMovement, desiredDirection);

        if (direction.horizontalDistanceSqr() <= WATER_BODY_ALIGN_MIN_DISTANCE_SQR) {
            return;
        }

        hippo.faceWaterMovementDirection(direction);
    }

    private Vec3 updateHorizontalMovement(Hippo hippo, Vec3 movement, @Nullable LivingEntity target, boolean validTarget) {
        // Holding bite contact means biting a valid target already in reach: steering is dropped
        // and rest damping 0.42 is used to hold position.
        boolean holdingBiteContact = validTarget && target != null && hippo.isBiting() && hippo.isTargetWithinBiteReach(target);
        boolean combatMovement = !holdingBiteContact && validTarget && (hippo.getBehaviorState() == HippoBehaviorState.CHASE_ATTACK || hippo.getBehaviorState() == HippoBehaviorState.BITE_ATTACK);
        boolean exitMovement = !holdingBiteContact && (hippo.isWaterExitTarget() || isCombatShoreExitMovement(hippo, target, validTarget));
        // Damping priority: bite contact, then calm resting, then combat, then bottom movement,
        // then calm swimming.
        double damping = holdingBiteContact ? REST_HORIZONTAL_DAMPING : hippo.isWaterMovementResting() && !combatMovement && !exitMovement ? REST_HORIZONTAL_DAMPING : combatMovement ? COMBAT_HORIZONTAL_DAMPING : this.isBottomMovementActive(hippo) ? BOTTOM_HORIZONTAL_DAMPING : CALM_HORIZONTAL_DAMPING;
        // Exit speed settings win over combat ones when both apply.
        double maxSpeed = exitMovement ? EXIT_MAX_HORIZONTAL_SPEED : combatMovement ? COMBAT_MAX_HORIZONTAL_SPEED : CALM_MAX_HORIZONTAL_SPEED;
        double acceleration = exitMovement ? EXIT_HORIZONTAL_ACCELERATION : combatMovement ? COMBAT_HORIZONTAL_ACCELERATION : CALM_HORIZONTAL_ACCELERATION;

        if (hippo.isBaby()) {
            maxSpeed *= BABY_WATER_MAX_SPEED_SCALE;
            acceleration *= BABY_WATER_ACCELERATION_SCALE;
        }

        Vec3 horizontal = new Vec3(movement.x * damping, 0.0D, movement.z * damping);
        // Direction is zero while holding a bite or resting calmly, so velocity only decays by
        // damping.
        Vec3 direction = holdingBiteContact ? Vec3.ZERO : !hippo.isWaterMovementResting() || combatMovement || exitMovement ? this.getHorizontalMoveDirection(hippo, target, validTarget) : Vec3.ZERO;

        if (direction.lengthSqr() > 0.0001D) {
            double sidewaysDamping = this.getSidewaysDamping(hippo, combatMovement, exitMovement);
            double backwardDamping = this.getBackwardDamping(hippo, combatMovement, exitMovement);

            horizontal = this.steerHorizontalMovement(horizontal, direction, acceleration, sidewaysDamping, backwardDamping);
        }

        double speedSqr = horizontal.horizontalDistanceSqr();

        if (speedSqr > maxSpeed * maxSpeed) {
            horizontal = horizontal.normalize().scale(maxSpeed);
        }

        return new Vec3(horizontal.x, movement.y, horizontal.z);
    }

    /**
     * Splits velocity into forward and sideways parts relative to the direction, damps the
     * sideways part, damps a backward forward part, then adds acceleration along the direction.
     * Example: velocity (0.1, 0, 0.1), direction (1, 0, 0), sideways 0.22, acceleration 0.028
     * gives (0.128, 0, 0.022).
     */
    private Vec3 steerHorizontalMovement(Vec3 horizontal, Vec3 direction, double acceleration, double sidewaysDamping, double backwardDamping) {
        Vec3 normalizedDirection = direction.normalize();
        double forwardAmount = horizontal.x * normalizedDirection.x + horizontal.z * normalizedDirection.z;
        // A positive forward component is kept whole; a negative one is multiplied by
        // backwardDamping so reversing fades fast.
        Vec3 forward = normalizedDirection.scale(forwardAmount >= 0.0D ? forwardAmount : forwardAmount * backwardDamping);
        Vec3 sideways = horizontal.subtract(normalizedDirection.scale(forwardAmount)).scale(sidewaysDamping);
        return forward.add(sideways).add(normalizedDirection.scale(acceleration));
    }

    /**
     * Priority exit over combat over bottom over surface; getBackwardDamping uses the same order.
     */
    private double getSidewaysDamping(Hippo hippo, boolean combatMovement, boolean exitMovement) {
        if (exitMovement) {
            return EXIT_SIDEWAYS_DAMPING;
        }

        if (combatMovement) {
            return COMBAT_SIDEWAYS_DAMPING;
        }

        if (this.isBottomMovementActive(hippo)) {
            return BOTTOM_SIDEWAYS_DAMPING;
        }

        return SURFACE_SIDEWAYS_DAMPING;
    }

    private double getBackwardDamping(Hippo hippo, boolean combatMovement, boolean exitMovement) {
        if (exitMovement) {
            return EXIT_BACKWARD_DAMPING;
        }

        if (combatMovement) {
            return COMBAT_BACKWARD_DAMPING;
        }

        if (this.isBottomMovementActive(hippo)) {
            return BOTTOM_BACKWARD_DAMPING;
        }

        return SURFACE_BACKWARD_DAMPING;
    }

    /**
     * Returns zero when barely moving, so the hippo keeps its heading near standstill; otherwise
     * prefers the desired direction and falls back to the velocity itself.
     */
    private Vec3 getWaterBodyFacingDirection(Vec3 horizontalMovement, Vec3 desiredDirection) {
        if (horizontalMovement.horizontalDistanceSqr() <= WATER_BODY_ALIGN_MIN_DISTANCE_SQR) {
            return Vec3.ZERO;
        }

        if (desiredDirection.horizontalDistanceSqr() <= 0.0001D) {
            return horizontalMovement;
        }

        return desiredDirection;
    }

    /**
     * Priority: the water move target, then a valid combat target that is in water, then the path,
     * else zero.
     */
    private Vec3 getHorizontalMoveDirection(Hippo hippo, @Nullable LivingEntity target, boolean validTarget) {
        Vec3 waterMoveTarget = hippo.getWaterMoveTarget();

        if (waterMoveTarget != null) {
            // Within 1 block of the move target the hippo follows the path or stops, unless an
            // active bottom step points at that target, in which case it keeps pushing toward it
            // to climb.
            if (!this.shouldForceBottomStepHorizontalDirection(hippo, waterMoveTarget) && hippo.distanceToSqr(waterMoveTarget.x, hippo.getY(), waterMoveTarget.z) <= WATER_TARGET_DEADZONE_SQR) {
                Vec3 navigationDirection = this.getNavigationMoveDirection(hippo);
                return navigationDirection == null ? Vec3.ZERO : navigationDirection;
            }

            return new Vec3(waterMoveTarget.x - hippo.getX(), 0.0D, waterMoveTarget.z - hippo.getZ());
        }

        if (validTarget && target != null && target.isInWaterOrBubble() && !hippo.needsAir()) {
            return new Vec3(target.getX() - hippo.getX(), 0.0D, target.getZ() - hippo.getZ());
        }

        Vec3 navigationDirection = this.getNavigationMoveDirection(hippo);

        if (navigationDirection != null) {
            return navigationDirection;
        }

        return Vec3.ZERO;
    }

    /**
     * Aims at the next node's center, skipping to the following node once within 0.5 blocks
     * horizontally; null when there is no path, the path is done or the last node is reached.
     */
    @Nullable
    private Vec3 getNavigationMoveDirection(Hippo hippo) {
        Path path = hippo.getNavigation().getPath();

        if (path != null && !path.isDone()) {
            Vec3 nextNode = Vec3.atCenterOf(path.getNextNodePos());

            if (hippo.distanceToSqr(nextNode.x, hippo.getY(), nextNode.z) <= NAVIGATION_NODE_DEADZONE_SQR) {
                int followingNodeIndex = path.getNextNodeIndex() + 1;

                if (followingNodeIndex >= path.getNodeCount()) {
                    return null;
                }

                nextNode = Vec3.atCenterOf(path.getNode(followingNodeIndex).asBlockPos());
            }

            // Y is flattened to zero so only horizontal steering is produced.
            return new Vec3(nextNode.x - hippo.getX(), 0.0D, nextNode.z - hippo.getZ());
        }

        return null;
    }

    /**
     * With no active step the result is 0. A step ends once within 0.15 of the floor or more than
     * 1.25 below it. Otherwise the hippo rises at no less than 0.1 per tick; for example, floor 63
     * and Y 62.2 give a gap of 0.8, so it returns max(currentY, 0.1).
     */
    private double getBottomVerticalMovement(Hippo hippo, double currentY) {
        if (!this.isBottomStepActive()) {
            return 0.0D;
        }

        double yDifference = this.bottomStepTarget.bottomY() - hippo.getY();

        if (yDifference <= BOTTOM_STEP_COMPLETE_DISTANCE) {
            this.clearBottomStepIntent();
            return 0.0D;
        }

        if (yDifference > BOTTOM_STEP_MAX_HEIGHT) {
            this.clearBottomStepIntent();
            return 0.0D;
        }

        return Math.max(currentY, BOTTOM_STEP_UPWARD_SPEED);
    }

    private void updateBottomStepIntent(Hippo hippo) {
        // Steps only happen for an adult that is in water and not short of air; otherwise any
        // intent is dropped.
        if (hippo.isBaby() || hippo.needsAir() || !hippo.isInWaterOrBubble()) {
            this.clearBottomStepIntent();
            return;
        }

        BottomStepTarget target = this.getBottomStepTarget(hippo);

        // Parsed as (neither bottom behavior nor an active step) OR the target doesn't qualify. In
        // that case an active step either ends or loses one grace tick; otherwise the target is
        // adopted and the 12-tick countdown restarts.
        if (!hippo.isBottomBehaviorActive() && !this.isBottomStepActive() || !this.canStartBottomStep(hippo, target)) {
            if (!this.isBottomStepActive()) {
                return;
            }

            if (this.isBottomStepCompleteOrInvalid(hippo)) {
                this.clearBottomStepIntent();
            } else {
                this.bottomStepTicks--;
            }

            return;
        }

        this.bottomStepTarget = target;
        this.bottomStepTicks = BOTTOM_STEP_GRACE_TICKS;
    }

    /**
     * Null targets never start a step; the floor must be 0.05 to 1.25 above the hippo, and the
     * hippo must be blocked horizontally or within 1.5 blocks.
     */
    private boolean canStartBottomStep(Hippo hippo, @Nullable BottomStepTarget target) {
        if (target == null) {
            return false;
        }

        double yDifference = target.bottomY() - hippo.getY();
        if (yDifference < BOTTOM_STEP_MIN_HEIGHT || yDifference > BOTTOM_STEP_MAX_HEIGHT) {
            return false;
        }

        return hippo.horizontalCollision || hippo.distanceToSqr(target.x(), hippo.getY(), target.z()) <= BOTTOM_STEP_TRIGGER_DISTANCE_SQR;
    }

    /**
     * Also true once the countdown has run out, so callers can clear the intent on that single
     * check.
     */
    private boolean isBottomStepCompleteOrInvalid(Hippo hippo) {
        if (this.bottomStepTarget == null || this.bottomStepTicks <= 0) {
            return true;
        }

        double yDifference = this.bottomStepTarget.bottomY() - hippo.getY();
        return yDifference <= BOTTOM_STEP_COMPLETE_DISTANCE || yDifference > BOTTOM_STEP_MAX_HEIGHT;
    }

    /**
     * Applies only while the floor is still above reach and the move target shares the step
     * target's x and z within 0.0001, as happens when getBottomStepTarget built the step from that
     * move target.
     */
    private boolean shouldForceBottomStepHorizontalDirection(Hippo hippo, Vec3 waterMoveTarget) {
        if (!this.isBottomStepActive() || this.bottomStepTarget == null) {
            return false;
        }

        double yDifference = this.bottomStepTarget.bottomY() - hippo.getY();
        return yDifference > BOTTOM_STEP_COMPLETE_DISTANCE && Math.abs(waterMoveTarget.x - this.bottomStepTarget.x()) < 0.0001D && Math.abs(waterMoveTarget.z - this.bottomStepTarget.z()) < 0.0001D;
    }

    private boolean isBottomMovementActive(Hippo hippo) {
        return hippo.isBottomBehaviorActive() || this.isBottomStepActive();
    }

    private void clearBottomStepIntent() {
        this.bottomStepTicks = 0;
        this.bottomStepTarget = null;
    }

    /**
     * Uses a non-exit move target as-is; otherwise the next path node, with y floored to the
     * block's base; null when neither exists.
     */
    @Nullable
    private BottomStepTarget getBottomStepTarget(Hippo hippo) {
        Vec3 waterMoveTarget = hippo.getWaterMoveTarget();

        if (!hippo.isWaterExitTarget() && waterMoveTarget != null) {
            return new BottomStepTarget(waterMoveTarget.x, waterMoveTarget.y, waterMoveTarget.z);
        }

        Vec3 nextNode = this.getNavigationNextNode(hippo);

        if (nextNode != null) {
            return new BottomStepTarget(nextNode.x, Math.floor(nextNode.y), nextNode.z);
        }

        return null;
    }

    private record BottomStepTarget(double x, double bottomY, double z) {
    }

    /**
     * Clamps the baby's x and z into the adult's bounding box to get the nearest point on it; the
     * result is zero when the baby is already inside the box's footprint.
     */
    private Vec3 getDirectionToAdultEdge(Hippo baby, Hippo adult) {
        AABB bounds = adult.getBoundingBox();
        double nearestX = Math.max(bounds.minX, Math.min(baby.getX(), bounds.maxX));
        double nearestZ = Math.max(bounds.minZ, Math.min(baby.getZ(), bounds.maxZ));
        return new Vec3(nearestX - baby.getX(), 0.0D, nearestZ - baby.getZ());
    }

    /**
     * Air takes priority over diving; otherwise rising uses the stronger 0.16 and sinking 0.1.
     */
    private double getVerticalCorrection(Hippo hippo, double targetY, boolean surfacingForAir, boolean diving) {
        if (surfacingForAir) {
            return AIR_DEPTH_CORRECTION;
        }

        if (diving) {
            return DIVE_DEPTH_CORRECTION;
        }

        return targetY > hippo.getY() ? SURFACE_ASCENT_DEPTH_CORRECTION : SWIM_DEPTH_CORRECTION;
    }

    /**
     * Only affects downward speed while diving. Within 0.18 above a solid bottom, descent is
     * forced to at least 0.08; for example, -0.02 becomes min(-0.02, -0.08) = -0.08.
     */
    private double applyDiveBottomSettle(Hippo hippo, double verticalSpeed, boolean diving) {
        if (!diving || verticalSpeed >= 0.0D) {
            return verticalSpeed;
        }

        Double bottomY = this.getWaterBottomY(hippo);

        if (bottomY == null) {
            return verticalSpeed;
        }

        double distanceAboveBottom = hippo.getY() - bottomY;

        if (distanceAboveBottom > 0.0D && distanceAboveBottom <= DIVE_BOTTOM_SETTLE_DISTANCE) {
            return Math.min(verticalSpeed, DIVE_BOTTOM_SETTLE_SPEED);
        }

        return verticalSpeed;
    }

    /**
     * Skipped while diving or heading for a shore exit. Within the deadzone, y becomes 0, or while
     * surfacing for air, a quarter of the current y velocity so the float decays smoothly.
     */
    private double applySurfaceVerticalDeadzone(Hippo hippo, double targetY, double smoothedY, boolean surfacingForAir, boolean diving) {
        if (diving || hippo.isWaterExitTarget()) {
            return smoothedY;
        }

        double deadzone = surfacingForAir ? AIR_SURFACE_VERTICAL_DEADZONE : SURFACE_VERTICAL_DEADZONE;

        if (Math.abs(targetY - hippo.getY()) <= deadzone) {
            return surfacingForAir ? hippo.getDeltaMovement().y * SURFACE_DEADZONE_VERTICAL_DAMPING : 0.0D;
        }

        return smoothedY;
    }

    /**
     * Priority: near a shore exit (when not diving) aim 0.55 above it; when short of air, the
     * raised surface height; for a valid target in water, 0.1 above it; when diving, the solid
     * bottom; else the normal surface height.
     */
    private double getTargetSwimY(Hippo hippo, @Nullable LivingEntity target, boolean validTarget, boolean diving) {
        hippo.getWaterMoveTarget();
        Vec3 shoreExitTarget = this.getActiveShoreExitTarget(hippo, target, validTarget);

        if (!diving && shoreExitTarget != null && this.isNearShoreExitTarget(hippo, shoreExitTarget)) {
            return shoreExitTarget.y + SHORE_EXIT_TARGET_Y_OFFSET;
        }

        if (hippo.isSurfacingForAir() || hippo.needsAir()) {
            return this.getSurfaceSwimY(hippo, true);
        }

        if (validTarget && target != null && target.isInWaterOrBubble()) {
            return target.getY() + TARGET_SWIM_VERTICAL_OFFSET;
        }

        if (diving) {
            Double bottomY = this.getWaterBottomY(hippo);

            if (bottomY != null) {
                return bottomY;
            }
        }

        return this.getSurfaceSwimY(hippo, false);
    }

    /**
     * Shore exits use 0.18 regardless of air, matching the air limit.
     */
    private double getMaxUpwardSpeed(Hippo hippo, boolean surfacingForAir) {
        if (hippo.isWaterExitTarget()) {
            return MAX_SHORE_EXIT_UPWARD_SWIM_SPEED;
        }

        return surfacingForAir ? MAX_AIR_UPWARD_SWIM_SPEED : MAX_UPWARD_SWIM_SPEED;
    }

    private boolean isNearShoreExitTarget(Hippo hippo, Vec3 shoreExitTarget) {
        return hippo.distanceToSqr(shoreExitTarget.x, hippo.getY(), shoreExitTarget.z) <= SHORE_EXIT_RAISE_DISTANCE_SQR;
    }

    /**
     * True when the exit target lies no more than 0.35 below the hippo's Y.
     */
    private boolean isExitTargetAtOrAboveHippo(Hippo hippo, Vec3 shoreExitTarget) {
        return shoreExitTarget.y + 0.35D >= hippo.getY();
    }

    /**
     * Returns an explicit exit move target, or during a combat shore exit the next path node, or
     * the target's position if no node is found.
     */
    @Nullable
    private Vec3 getActiveShoreExitTarget(Hippo hippo, @Nullable LivingEntity target, boolean validTarget) {
        Vec3 waterMoveTarget = hippo.getWaterMoveTarget();

        if (hippo.isWaterExitTarget() && waterMoveTarget != null) {
            return waterMoveTarget;
        }

        if (!this.isCombatShoreExitMovement(hippo, target, validTarget)) {
            return null;
        }

        Vec3 navigationTarget = this.getNavigationNextNode(hippo);
        return navigationTarget == null && target != null ? target.position() : navigationTarget;
    }

    /**
     * Combat shore exit means chasing a valid target that has left the water while the hippo is in
     * water, has air and has a path node to follow.
     */
    private boolean isCombatShoreExitMovement(Hippo hippo, @Nullable LivingEntity target, boolean validTarget) {
        return validTarget && target != null && hippo.isInWaterOrBubble() && !target.isInWaterOrBubble() && !hippo.needsAir() && this.getNavigationNextNode(hippo) != null;
    }

    /**
     * Has side effects on the hippo. It stops the dive when air is needed, no solid bottom exists
     * or the hippo is within 0.045 of it. An ongoing dive continues and drops any exit target and
     * path. A new dive starts only with at least 2 water blocks below and the hippo's permission.
     */
    private boolean shouldDive(Hippo hippo) {
        Double bottomY = this.getWaterBottomY(hippo);

        if (hippo.needsAir() || bottomY == null) {
            hippo.stopWaterDive();
            return false;
        }

        if (Math.abs(hippo.getY() - bottomY) <= DIVE_BOTTOM_REACHED_DISTANCE) {
            hippo.stopWaterDive();
            return false;
        }

        if (hippo.isDivingForWaterBehavior()) {
            if (hippo.isWaterExitTarget()) {
                hippo.clearWaterMoveTarget();
                hippo.getNavigation().stop();
            }

            return true;
        }

        if (this.getWaterDepthBelow(hippo) < MIN_DIVE_WATER_DEPTH) {
            return false;
        }

        if (!hippo.canStartWaterDive()) {
            return false;
        }

        hippo.startWaterDive();
        return true;
    }

    /**
     * Same node choice as getNavigationMoveDirection but returns the full node position, including
     * Y.
     */
    @Nullable
    private Vec3 getNavigationNextNode(Hippo hippo) {
        Path path = hippo.getNavigation().getPath();

        if (path == null || path.isDone()) {
            return null;
        }

        Vec3 nextNode = Vec3.atCenterOf(path.getNextNodePos());

        if (hippo.distanceToSqr(nextNode.x, hippo.getY(), nextNode.z) <= NAVIGATION_NODE_DEADZONE_SQR) {
            int followingNodeIndex = path.getNextNodeIndex() + 1;

            if (followingNodeIndex >= path.getNodeCount()) {
                return null;
            }

            nextNode = Vec3.atCenterOf(path.getNode(followingNodeIndex).asBlockPos());
        }

        return nextNode;
    }

    /**
     * Starts at the hippo's block (or the one below if that isn't water), climbs while water is
     * above, and adds the top block's fluid height. Example: top block Y 62 with fluid height h,
     * bbHeight 1.5, ratio 0.58 gives 62 + h - 0.87.
     */
    private double getSurfaceSwimY(Hippo hippo, boolean surfacingForAir) {
        BlockPos waterPos = hippo.blockPosition();

        if (!hippo.level().getFluidState(waterPos).is(FluidTags.WATER)) {
            waterPos = waterPos.below();
        }

        while (hippo.level().getFluidState(waterPos.above()).is(FluidTags.WATER)) {
            waterPos = waterPos.above();
        }

        double waterSurfaceY = waterPos.getY() + hippo.level().getFluidState(waterPos).getHeight(hippo.level(), waterPos);
        return waterSurfaceY - hippo.getBbHeight() * this.getSurfaceSubmergedRatio(hippo, surfacingForAir);
    }

    /**
     * Descends through water from the current water block; returns the top of the block beneath
     * only if it is loaded with a sturdy upward face, else null, which blocks diving.
     */
    @Nullable
    private Double getWaterBottomY(Hippo hippo) {
        BlockPos waterPos = this.getCurrentWaterPos(hippo);

        if (waterPos == null) {
            return null;
        }

        BlockPos cursor = waterPos;

        while (hippo.level().getFluidState(cursor.below()).is(FluidTags.WATER)) {
            cursor = cursor.below();
        }

        BlockPos supportPos = cursor.below();

        if (hippo.level().isLoaded(supportPos) && hippo.level().getBlockState(supportPos).isFaceSturdy(hippo.level(), supportPos, Direction.UP)) {
            return supportPos.getY() + 1.0D;
        }

        return null;
    }

    /**
     * Counts the current water block as 1 plus each water block below it; 0 when the hippo is not
     * in water.
     */
    private int getWaterDepthBelow(Hippo hippo) {
        BlockPos waterPos = this.getCurrentWaterPos(hippo);

        if (waterPos == null) {
            return 0;
        }

        int depth = 1;
        BlockPos cursor = waterPos;

        while (hippo.level().getFluidState(cursor.below()).is(FluidTags.WATER)) {
            cursor = cursor.below();
            depth++;
        }

        return depth;
    }

    /**
     * Accepts the feet block or the one directly below, covering a hippo floating with its feet
     * just above the water block.
     */
    @Nullable
    private BlockPos getCurrentWaterPos(Hippo hippo) {
        BlockPos waterPos = hippo.blockPosition();

        if (hippo.level().getFluidState(waterPos).is(FluidTags.WATER)) {
            return waterPos;
        }

        BlockPos below = waterPos.below();
        return hippo.level().getFluidState(below).is(FluidTags.WATER) ? below : null;
    }

    /**
     * The air ratio applies when surfacing; babies use smaller ratios in both cases.
     */
    private double getSurfaceSubmergedRatio(Hippo hippo, boolean surfacingForAir) {
        if (surfacingForAir) {
            return hippo.isBaby() ? BABY_AIR_SURFACE_SWIM_SUBMERGED_RATIO : AIR_SURFACE_SWIM_SUBMERGED_RATIO;
        }

        return hippo.isBaby() ? BABY_SURFACE_SWIM_SUBMERGED_RATIO : SURFACE_SWIM_SUBMERGED_RATIO;
    }
}
