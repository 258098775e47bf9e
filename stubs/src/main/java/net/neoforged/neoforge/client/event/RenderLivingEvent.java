// Stand-in for net.neoforged.neoforge.client.event.RenderLivingEvent: fired around drawing a living entity, with the frame's pose stack.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends net.neoforged.bus.api.Event {
    private final T entity;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final float partialTick;
    private final int packedLight;

    /**
     * Takes no renderer, so there is no getRenderer(), unlike NeoForge's event, which carries the
     * entity's renderer.
     */
    protected RenderLivingEvent(T entity, PoseStack poseStack, MultiBufferSource multiBufferSource, float partialTick, int packedLight) {
        this.entity = entity;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.partialTick = partialTick;
        this.packedLight = packedLight;
    }

    public T getEntity() {
        return this.entity;
    }

    public PoseStack getPoseStack() {
        return this.poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return this.multiBufferSource;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    public int getPackedLight() {
        return this.packedLight;
    }

    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> implements ICancellableEvent {
        public Pre(T entity, PoseStack poseStack, MultiBufferSource multiBufferSource, float partialTick, int packedLight) {
            super(entity, poseStack, multiBufferSource, partialTick, packedLight);
        }
    }

    public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Post(T entity, PoseStack poseStack, MultiBufferSource multiBufferSource, float partialTick, int packedLight) {
            super(entity, poseStack, multiBufferSource, partialTick, packedLight);
        }
    }
}
