package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;

import net.minecraft.world.entity.ai.control.MoveControl;

public final class ElephantMoveControl extends MoveControl {
    /**
     * Squared horizontal distance (0.6 blocks) within which a bottom-walk target counts as
     * reached and movement stops.
     */
    private static final double BOTTOM_HORIZONTAL_DEADZONE_SQR = 0.36D;
    /**
     * Much smaller squared deadzone (0.05 blocks) used while a shore transition is active, so the
     * small remaining approach toward the shore is not cancelled.
     */
    private static final double WATER_EXIT_HORIZONTAL_DEADZONE_SQR = 0.0025D;
    
    private final Elephant elephant;

    public ElephantMoveControl(Elephant elephant) {
        super(elephant);
        this.elephant = elephant;
    }

    /**
     * Lets vanilla movement resolve the approach horizontally, but snaps the target height onto the
     * safe shallow-water floor while bottom-walking, and stops once the target is within the
     * horizontal deadzone.
     */
    @Override
    public void tick() {
        // Outside bottom-walking in water, vanilla movement runs unchanged.
        if (this.operation == Operation.MOVE_TO && this.elephant.isBottomWalkingInWater()) {
            double projectedFloorY = this.elephant.getSafeWadingFloorYAt(this.wantedX, this.wantedY, this.wantedZ);
            if (Double.isFinite(projectedFloorY)) {
                // The target height is pinned to the floor at the destination so the elephant
                // follows the bottom.
                this.wantedY = projectedFloorY;
            } else if (this.elephant.hasActiveWaterShoreTransition() && this.wantedY - this.elephant.getY() > this.elephant.maxUpStep()) {
                this.wantedY = this.elephant.getY();
            }
            double dx = this.wantedX - this.elephant.getX();
            double dz = this.wantedZ - this.elephant.getZ();
            double deadzoneSqr = this.elephant.hasActiveWaterShoreTransition()
                    ? WATER_EXIT_HORIZONTAL_DEADZONE_SQR
                    : BOTTOM_HORIZONTAL_DEADZONE_SQR;
            // Example: a target 0.5 blocks away gives 0.25, which is within 0.36, so movement
            // stops. During a shore transition the target must be within 0.05 blocks.
            if (dx * dx + dz * dz <= deadzoneSqr) {
                this.operation = Operation.WAIT;
                // Clears speed and the strafe and forward inputs so no motion carries over, then
                // returns before vanilla movement runs.
                this.elephant.setSpeed(0.0F);
                this.elephant.setXxa(0.0F);
                this.elephant.setZza(0.0F);
                return;
            }
        }
        super.tick();
    }
}
