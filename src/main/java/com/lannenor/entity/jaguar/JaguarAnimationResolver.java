/*
 * Debounces a jaguar's movement animation state among idle, walk and run. Each tick derives a
 * desired state from the flags and the horizontal motion. A change is adopted only after the same
 * desired state is seen on consecutive ticks, and isRunning and isWalking report the adopted
 * state.
 */
package com.lannenor.entity.jaguar;

import net.minecraft.world.phys.Vec3;

public final class JaguarAnimationResolver {
    private static final double MOVEMENT_EPSILON_SQR = 1.0E-4D;
    private static final int STATE_DEBOUNCE_TICKS = 4;

    private MovementState state = MovementState.IDLE;
    private MovementState pendingState = MovementState.IDLE;
    private int transitionTicks;

    public void tick(boolean hunting, boolean roaring, boolean inWater, Vec3 movement) {
        MovementState desiredState = resolve(hunting, roaring, inWater, movement);
        if (desiredState == state) {
            pendingState = desiredState;
            transitionTicks = 0;
            return;
        }

        // A new candidate starts its count at 1, and each matching tick adds one until the count
        // reaches 4. The switch therefore lands on the fourth consecutive tick, and any
        // interruption restarts the count.
        if (desiredState != pendingState) {
            pendingState = desiredState;
            transitionTicks = 1;
            return;
        }

        transitionTicks++;
        if (transitionTicks >= STATE_DEBOUNCE_TICKS) {
            state = desiredState;
            transitionTicks = 0;
        }
    }

    public boolean isRunning() {
        return state == MovementState.RUN;
    }

    public boolean isWalking() {
        return state == MovementState.WALK;
    }

    private static MovementState resolve(boolean hunting, boolean roaring, boolean inWater, Vec3 movement) {
        if (roaring || inWater) {
            return MovementState.IDLE;
        }

        // The threshold of 1.0E-4 squared means 0.01 blocks per tick of horizontal speed. Vertical
        // motion is ignored.
        boolean movingHorizontally = movement.x * movement.x + movement.z * movement.z > MOVEMENT_EPSILON_SQR;
        if (!movingHorizontally) {
            return MovementState.IDLE;
        }

        return hunting ? MovementState.RUN : MovementState.WALK;
    }

    private enum MovementState {
        IDLE,
        WALK,
        RUN
    }
}
