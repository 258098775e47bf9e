/*
 * Lists the hippo's action states; byId turns an index back into a constant, returning NONE for
 * any out-of-range index.
 */
package com.lannenor.entity.hippo;

public enum HippoActionState {
    NONE,
    BITE,
    STOMP,
    EAT_LAND,
    EAT_SEAGRASS,
    WARNING_OPEN,
    WARNING_HOLD,
    WARNING_CLOSE;

    private static final HippoActionState[] VALUES = values();

    public static HippoActionState byId(int id) {
        if (id < 0 || id >= VALUES.length) {
            return NONE;
        }
        return VALUES[id];
    }
}
