/*
 * The three locomotion modes. byId gives LAND for any out-of-range index.
 */
package com.lannenor.entity.elephant;

public enum ElephantLocomotionMode {
    LAND,
    WADING,
    SWIMMING;

    private static final ElephantLocomotionMode[] VALUES = values();

    public static ElephantLocomotionMode byId(int id) {
        if (id < 0 || id >= VALUES.length) {
            return LAND;
        }
        return VALUES[id];
    }
}
