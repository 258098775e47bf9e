// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer: draws one kind of entity; has a shadow radius and a texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
    protected final EntityRendererProvider.Context context;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.context = context;
    }

    protected float getShadowRadius(T entity) {
        return this.shadowRadius;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    // The base draws nothing of its own (the game draws the name tag here).
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }
}
