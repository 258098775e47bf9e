/*
 * Behavior states an elephant can be in; byId maps a stored ordinal back, returning IDLE for any
 * id outside the range.
 */
package com.lannenor.entity.elephant;

public enum ElephantBehaviorState {
    IDLE,
    WANDER,
    FOLLOW_ADULT,
    SWIM,
    WARNING,
    CHASE,
    FLEE,
    SEEK_HAY,
    BOTTOM_WALK,
    BREED,
    SEEK_FOOD;

    private static final ElephantBehaviorState[] VALUES = values();

    public static ElephantBehaviorState byId(int id) {
        if (id < 0 || id >= VALUES.length) {
            return IDLE;
        }
        return VALUES[id];
    }
}
