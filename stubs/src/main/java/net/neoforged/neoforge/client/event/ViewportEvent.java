// Stand-in for net.neoforged.neoforge.client.event.ViewportEvent: events of the frame's viewport, with its camera and partial tick.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;

public abstract class ViewportEvent extends net.neoforged.bus.api.Event {
    private final Camera camera;
    private final double partialTick;

    /**
     * No GameRenderer here, so there is no getRenderer(), unlike NeoForge's event.
     */
    protected ViewportEvent(Camera camera, double partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public double getPartialTick() {
        return this.partialTick;
    }

    // Listeners may change the camera's angles (degrees) before the view is set up.
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return this.yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return this.pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return this.roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
