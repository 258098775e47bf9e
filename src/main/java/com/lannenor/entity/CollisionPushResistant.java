package com.lannenor.entity;

/**
 * Entities that can opt into reduced self-displacement during entity collisions.
 *
 * <p>The score is clamped to [0, 1]:
 * 0 = no push resistance, 1 = full push suppression for this entity's own motion.</p>
 */
public interface CollisionPushResistant {
    /**
     * Values outside [0, 1] are clamped; zero or below disables resistance.
     */
    double getCollisionPushResistance();
}
