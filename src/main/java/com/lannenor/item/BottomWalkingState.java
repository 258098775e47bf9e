package com.lannenor.item;

/// Player state telling whether bottom walking with the hippopotamus pelt boots is temporarily released.
public interface BottomWalkingState {
    /**
     * True suspends bottom walking even while every other bottom-walking condition still holds.
     */
    boolean animalia$isBottomWalkingTemporarilyReleased();
}
