// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderer of each entity type (vanilla living ones share one), and drawing with it.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private static final ResourceLocation SHADOW_TEXTURE = ResourceLocation.withDefaultNamespace("textures/misc/shadow.png");
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private LivingEntityRenderer<LivingEntity, ?> livingRenderer;

    public void createRenderers(EntityRendererProvider.Context context) {
        this.renderers = EntityRenderers.createEntityRenderers(context);
        this.livingRenderer = new LivingEntityRenderer<>(context);
    }

    // A registered renderer, else the vanilla one for a living entity; none for other entities.
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityRenderer<?> renderer = this.renderers.get(entity.getType());
        if (renderer == null && entity instanceof LivingEntity) {
            renderer = this.livingRenderer;
        }
        return (EntityRenderer<? super T>) renderer;
    }

    // Draws the entity with its renderer, moved to (x, y, z) relative to the camera, and its shadow (a square of the renderer's radius).
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, bufferSource, packedLight);
        float radius = renderer.getShadowRadius(entity);
        if (radius > 0.0F) {
            VertexConsumer shadow = bufferSource.getBuffer(RenderType.entityShadow(SHADOW_TEXTURE));
            float[][] corners = {{-radius, -radius}, {-radius, radius}, {radius, radius}, {radius, -radius}};
            for (float[] corner : corners) {
                shadow.addVertex(poseStack.last(), corner[0], 0.0F, corner[1]).setColor(-1).setLight(packedLight);
            }
        }
        poseStack.popPose();
    }
}
