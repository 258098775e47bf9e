/*
 * Computes animation playback speeds that follow an entity's current movement and swim speed
 * attributes relative to baseline values. landTarget scales the authored speed by the
 * movement-speed ratio, waterTarget further scales that by the swim-speed ratio, and smooth eases
 * a current speed toward a target on each call. Every result is kept within 0.35 to 2.5.
 */
package com.lannenor.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForgeMod;

final class AnimaliaLocomotionPlayback {

    static final double DEFAULT_SPEED = 1.0D;

    private static final double MIN_SPEED = 0.35D;
    private static final double MAX_SPEED = 2.5D;
    private static final double SMOOTHING = 0.18D;
    private static final double SNAP_EPSILON = 0.01D;

    private AnimaliaLocomotionPlayback() {
    }

    static double landTarget(LivingEntity entity, double baselineMovementSpeed, double authoredPlaybackSpeed) {
        // Non-positive inputs return 1.0, which also avoids dividing by a zero baseline.
        if (baselineMovementSpeed <= 0.0D || authoredPlaybackSpeed <= 0.0D) {
            return DEFAULT_SPEED;
        }

        // Example: authored 1.0, baseline 0.25 and current movement speed 0.3 give a factor of 1.2
        // and a target of 1.2.
        double movementSpeedFactor = entity.getAttributeValue(Attributes.MOVEMENT_SPEED) / baselineMovementSpeed;
        return clamp(authoredPlaybackSpeed * movementSpeedFactor);
    }

    static double waterTarget(
            LivingEntity entity,
            double baselineMovementSpeed,
            double authoredPlaybackSpeed,
            double baselineSwimSpeed) {
        if (baselineSwimSpeed <= 0.0D) {
            return landTarget(entity, baselineMovementSpeed, authoredPlaybackSpeed);
        }

        double swimSpeedFactor = entity.getAttributeValue(NeoForgeMod.SWIM_SPEED) / baselineSwimSpeed;
        return clamp(landTarget(entity, baselineMovementSpeed, authoredPlaybackSpeed) * swimSpeedFactor);
    }

    static double smooth(double currentSpeed, double targetSpeed) {
        double clampedTarget = clamp(targetSpeed);
        double smoothedSpeed = Mth.lerp(SMOOTHING, currentSpeed, clampedTarget);
        // Snapping within 0.01 lets the eased speed land exactly on the target instead of only
        // ever approaching it.
        return Math.abs(smoothedSpeed - clampedTarget) <= SNAP_EPSILON ? clampedTarget : smoothedSpeed;
    }

    private static double clamp(double speed) {
        return Mth.clamp(speed, MIN_SPEED, MAX_SPEED);
    }
}
