// Stand-in for net.minecraft.client.Camera: the view's entity, eye position and angles.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private float roll;

    // First person only: the eye of the entity (at 0.85 of its height), looking where it looks.
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        this.position = entity.position().add(0.0, entity.getBbHeight() * 0.85, 0.0);
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.roll = 0.0F;
    }

    // The angles the frame finally uses (after ViewportEvent.ComputeCameraAngles).
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public float getRoll() {
        return this.roll;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public float getXRot() {
        return this.xRot;
    }

    public float getYRot() {
        return this.yRot;
    }
}
