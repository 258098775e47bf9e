// Stand-in for net.minecraft.client.particle.SingleQuadParticle: a particle drawn as one camera-relative square.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    // Four corners in the plane facing along the camera's yaw, at the interpolated position.
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        float cx = (float) (Mth.lerp(partialTick, this.xo, this.x) - cam.x);
        float cy = (float) (Mth.lerp(partialTick, this.yo, this.y) - cam.y);
        float cz = (float) (Mth.lerp(partialTick, this.zo, this.z) - cam.z);
        // Only yaw turns the square, and its UVs span 0 to 1; the game uses the full camera
        // rotation and the sprite's UVs.
        float yaw = camera.getYRot() * Mth.DEG_TO_RAD;
        float rx = Mth.cos(yaw) * this.quadSize;
        float rz = Mth.sin(yaw) * this.quadSize;
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (float[] c : corners) {
            consumer.addVertex(cx + c[0] * rx, cy + c[1] * this.quadSize, cz + c[0] * rz)
                    .setUv(c[0] < 0 ? 0 : 1, c[1] < 0 ? 1 : 0).setColor(-1).setLight(0xF000F0);
        }
    }
}
