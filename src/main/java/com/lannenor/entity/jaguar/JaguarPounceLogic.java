/*
 * Decides when a jaguar may pounce at a target and builds the launch velocity, in two forms: a
 * horizontal leap along the body's facing from mid range, and a mostly vertical jump toward a
 * target above. Both can-methods require the caller's cooldown to be zero and the jaguar to be on
 * the ground. Every distance, height and speed is multiplied by getPounceScale. The horizontal
 * leap also needs line of sight and body alignment, and the alignment is checked again when its
 * velocity is built.
 */
package com.lannenor.entity.jaguar;

import com.lannenor.entity.Jaguar;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class JaguarPounceLogic {
    /**
     * Squared distances: 10 to 20 blocks at scale 1.
     */
    public static final double HORIZONTAL_MIN_DISTANCE_SQR = 100.0D;
    public static final double HORIZONTAL_MAX_DISTANCE_SQR = 400.0D;
    public static final double HORIZONTAL_SPEED = 2.70D;
    public static final double HORIZONTAL_UPWARD_SPEED = 0.42D;
    public static final int HORIZONTAL_COOLDOWN_MIN = 600;
    public static final int HORIZONTAL_COOLDOWN_RANDOM = 1;

    /**
     * Squared 2.25 means within 1.5 blocks horizontally.
     */
    public static final double VERTICAL_HORIZONTAL_DISTANCE_SQR = 2.25D;
    public static final double VERTICAL_MIN_HEIGHT = 2.0D;
    public static final double VERTICAL_MAX_HEIGHT = 6.0D;
    public static final double VERTICAL_UPWARD_SPEED = 1.00D;
    public static final double VERTICAL_HORIZONTAL_SPEED = 0.25D;
    public static final int VERTICAL_COOLDOWN_MIN = 600;
    public static final int VERTICAL_COOLDOWN_RANDOM = 1;

    /**
     * Minimum cosine between the body's facing and the target direction, about 31.8 degrees to
     * either side.
     */
    private static final double MIN_BODY_ALIGNMENT = 0.85D;

    public boolean canHorizontalPounce(Jaguar jaguar, LivingEntity target, int pounceCooldown) {
        if (pounceCooldown > 0 || !jaguar.onGround()) {
            return false;
        }

        double scale = jaguar.getPounceScale();
        // Squared limits grow with the square of the scale. For example, scale 0.5 gives 25 to
        // 100, which is 5 to 10 blocks.
        double scaledMinDistanceSqr = HORIZONTAL_MIN_DISTANCE_SQR * scale * scale;
        double scaledMaxDistanceSqr = HORIZONTAL_MAX_DISTANCE_SQR * scale * scale;
        double distanceSqr = jaguar.distanceToSqr(target);
        return distanceSqr >= scaledMinDistanceSqr
                && distanceSqr <= scaledMaxDistanceSqr
                && jaguar.hasLineOfSight(target)
                && isBodyFacingTarget(jaguar, target);
    }

    public Vec3 createHorizontalVelocity(Jaguar jaguar, LivingEntity target) {
        // Returns zero velocity if the jaguar has turned away since canHorizontalPounce. The leap
        // follows the body's yaw, not the exact direction to the target.
        if (!isBodyFacingTarget(jaguar, target)) {
            return Vec3.ZERO;
        }

        double scale = jaguar.getPounceScale();
        return bodyForward(jaguar)
                .scale(HORIZONTAL_SPEED * scale)
                .add(0.0D, HORIZONTAL_UPWARD_SPEED * scale, 0.0D);
    }

    public boolean canVerticalPounce(Jaguar jaguar, LivingEntity target, int pounceCooldown) {
        if (pounceCooldown > 0 || !jaguar.onGround()) {
            return false;
        }

        double scale = jaguar.getPounceScale();
        double verticalDistance = target.getY() - jaguar.getY();
        // Measured at the jaguar's own y, so only the horizontal separation counts.
        double horizontalDistanceSqr = jaguar.distanceToSqr(target.getX(), jaguar.getY(), target.getZ());
        return horizontalDistanceSqr <= VERTICAL_HORIZONTAL_DISTANCE_SQR * scale * scale
                && verticalDistance >= VERTICAL_MIN_HEIGHT * scale
                && verticalDistance <= VERTICAL_MAX_HEIGHT * scale;
    }

    public Vec3 createVerticalVelocity(Jaguar jaguar, LivingEntity target) {
        double scale = jaguar.getPounceScale();
        Vec3 horizontal = horizontalDirectionTo(jaguar, target);
        // When the target is within 0.01 blocks of straight above, the tiny horizontal part is
        // left unnormalized.
        if (horizontal.lengthSqr() > 1.0E-4D) {
            horizontal = horizontal.normalize().scale(VERTICAL_HORIZONTAL_SPEED * scale);
        }

        return new Vec3(horizontal.x, VERTICAL_UPWARD_SPEED * scale, horizontal.z);
    }

    private boolean isBodyFacingTarget(Jaguar jaguar, LivingEntity target) {
        Vec3 horizontalTargetDirection = horizontalDirectionTo(jaguar, target);
        // A target almost directly above or on the jaguar counts as not faced.
        if (horizontalTargetDirection.lengthSqr() < 1.0E-4D) {
            return false;
        }

        return bodyForward(jaguar).dot(horizontalTargetDirection.normalize()) >= MIN_BODY_ALIGNMENT;
    }

    private static Vec3 horizontalDirectionTo(Jaguar jaguar, LivingEntity target) {
        Vec3 direction = target.position().subtract(jaguar.position());
        return new Vec3(direction.x, 0.0D, direction.z);
    }

    private static Vec3 bodyForward(Jaguar jaguar) {
        // Minecraft's yaw convention: 0 degrees faces +Z and 90 degrees faces -X.
        double yaw = Math.toRadians(jaguar.getYRot());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }
}
