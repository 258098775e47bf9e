/*
 * Enumerates the rhinoceros behavior states; byId maps an index back to a state and falls back to
 * IDLE when it is out of range, and isActionState flags four of them.
 */
package com.lannenor.entity.rhinoceros;

public enum RhinocerosBehaviorState {
    IDLE,
    WANDER,
    SWIM,
    PREPARATION,
    CHASE,
    ATTACK,
    RAM,
    COMEDOWN;

    private static final RhinocerosBehaviorState[] VALUES = values();

    public static RhinocerosBehaviorState byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE;
    }

    public boolean isActionState() {
        return this == PREPARATION || this == ATTACK || this == RAM || this == COMEDOWN;
    }
}
