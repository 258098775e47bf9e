/*
 * Names the hippo's high-level behaviour states; byId turns an index into a constant, returning
 * IDLE for any index outside 0 to 13.
 */
package com.lannenor.entity.hippo;

public enum HippoBehaviorState {
    IDLE,
    WANDER,
    SURFACE_SWIM,
    SURFACE_FOR_AIR,
    BOTTOM_IDLE,
    BOTTOM_WALK,
    SEEK_FOOD,
    EAT_BLOCK,
    WARNING,
    CHASE_ATTACK,
    BITE_ATTACK,
    STOMP_ATTACK,
    PACIFIED,
    SEEK_MELON;

    private static final HippoBehaviorState[] VALUES = values();

    public static HippoBehaviorState byId(int id) {
        if (id < 0 || id >= VALUES.length) {
            return IDLE;
        }
        return VALUES[id];
    }
}
