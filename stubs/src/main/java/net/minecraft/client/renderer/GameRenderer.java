// Stand-in for net.minecraft.client.renderer.GameRenderer: draws a frame from the local player's eyes: camera angles, frustum, entities, block entities, particles, level stage events.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private static final int FULL_BRIGHT = 0xF000F0;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return this.mainCamera;
    }

    // First person: the local player's own body is not drawn. Everything is drawn relative to the camera position.
    public void renderLevel(DeltaTracker deltaTracker) {
        ClientLevel level = this.minecraft.level;
        if (level == null || this.minecraft.player == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        MultiBufferSource.BufferSource.drawn().clear();
        MultiBufferSource.BufferSource buffers = this.minecraft.renderBuffers().bufferSource();
        Camera camera = this.mainCamera;
        camera.setup(level, this.minecraft.player, false, false, partialTick);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F));
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        Vec3 cam = camera.getPosition();
        Vec3 look = Vec3.directionFromRotation(camera.getXRot(), camera.getYRot());
        Matrix4f view = new Matrix4f().rotateZ(camera.getRoll() * Mth.DEG_TO_RAD).lookAlong((float) look.x, (float) look.y, (float) look.z, 0.0F, 1.0F, 0.0F);
        // Field of view and aspect are fixed at 70 degrees and 16:9, where the game takes them
        // from the options and the window.
        Frustum frustum = new Frustum(view, new Matrix4f().perspective(70.0F * Mth.DEG_TO_RAD, 16.0F / 9.0F, 0.05F, 512.0F));
        frustum.prepare(cam.x, cam.y, cam.z);
        PoseStack poseStack = new PoseStack();
        // Nothing is drawn for the sky or the terrain, so these two stages fire back to back; the
        // game draws both before them.
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, deltaTracker, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, deltaTracker, frustum);
        // Every entity but the camera's is drawn, at full brightness and with no frustum test; the
        // game culls by the frustum and lights each from its position.
        for (Entity entity : level.entitiesForRendering()) {
            if (entity != camera.getEntity()) {
                this.minecraft.getEntityRenderDispatcher().render(entity, Mth.lerp(partialTick, entity.xo, entity.getX()) - cam.x,
                        Mth.lerp(partialTick, entity.yo, entity.getY()) - cam.y, Mth.lerp(partialTick, entity.zo, entity.getZ()) - cam.z,
                        entity.getViewYRot(partialTick), partialTick, poseStack, buffers, FULL_BRIGHT);
            }
        }
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, deltaTracker, frustum);
        for (BlockEntity blockEntity : level.blockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = this.minecraft.getBlockEntityRenderDispatcher().getRenderer(blockEntity);
            if (renderer != null) {
                poseStack.pushPose();
                poseStack.translate(blockEntity.getBlockPos().getX() - cam.x, blockEntity.getBlockPos().getY() - cam.y, blockEntity.getBlockPos().getZ() - cam.z);
                renderer.render(blockEntity, partialTick, poseStack, buffers, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                poseStack.popPose();
            }
        }
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, deltaTracker, frustum);
        for (Particle particle : this.minecraft.particleEngine.getParticles()) {
            if (particle instanceof SingleQuadParticle quad) {
                quad.render(buffers.getBuffer(RenderType.translucent()), camera, partialTick);
            }
        }
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, deltaTracker, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, deltaTracker, frustum);
        buffers.endBatch();
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, DeltaTracker deltaTracker, Frustum frustum) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, deltaTracker, this.mainCamera, frustum));
    }
}
