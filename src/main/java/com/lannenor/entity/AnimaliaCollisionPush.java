/*
 * Scales down the horizontal velocity that a collision push adds to a resistant entity, and leaves
 * vertical motion unchanged. Callers record the delta movement before a push and pass it to
 * applyResistance afterward; pushOther does this when an animal pushes another entity.
 */
package com.lannenor.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AnimaliaCollisionPush {
    private AnimaliaCollisionPush() {
    }

    public static void applyResistance(Entity entity, Vec3 movementBeforePush) {
        if (!(entity instanceof CollisionPushResistant resistant)) {
            return;
        }

        double resistance = resistant.getCollisionPushResistance();
        if (Mth.clamp(resistance, 0.0D, 1.0D) <= 0.0D) {
            return;
        }

        Vec3 movementAfterPush = entity.getDeltaMovement();
        double addedX = movementAfterPush.x - movementBeforePush.x;
        double addedZ = movementAfterPush.z - movementBeforePush.z;
        if (addedX * addedX + addedZ * addedZ <= 1.0E-12D) {
            return;
        }

        // Example: with resistance 0.75, a push that added 0.4 to x keeps 0.4 * 0.25 = 0.1 of it.
        double retainedPush = 1.0D - Mth.clamp(resistance, 0.0D, 1.0D);
        entity.setDeltaMovement(
            movementBeforePush.x + addedX * retainedPush,
            movementAfterPush.y,
            movementBeforePush.z + addedZ * retainedPush);
    }

    public static void pushOther(Entity animal, Entity other) {
        // When the other entity is resistant, the animal's own recoil from this push is not
        // reduced.
        if (other instanceof CollisionPushResistant) {
            other.push(animal);
            return;
        }

        Vec3 animalMovement = animal.getDeltaMovement();
        other.push(animal);
        applyResistance(animal, animalMovement);
    }
}
