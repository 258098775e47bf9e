/*
 * Kinds of remembered food target: land food, seagrass, or a pacifying melon.
 */
package com.lannenor.entity.hippo;

public enum HippoFoodTargetType {
    LAND,
    SEAGRASS,
    PACIFY_MELON
}
