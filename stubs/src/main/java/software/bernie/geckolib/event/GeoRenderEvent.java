// Stand-in for software.bernie.geckolib.event.GeoRenderEvent: events fired on the game bus around drawing a GeckoLib model.
package software.bernie.geckolib.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public interface GeoRenderEvent {
    PoseStack getPoseStack();

    float getPartialTick();

    abstract class Entity extends Event implements GeoRenderEvent {
        private final GeoEntityRenderer<?> renderer;
        private final PoseStack poseStack;
        private final float partialTick;
        private final MultiBufferSource bufferSource;
        private final int packedLight;

        protected Entity(GeoEntityRenderer<?> renderer, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight) {
            this.renderer = renderer;
            this.poseStack = poseStack;
            this.partialTick = partialTick;
            this.bufferSource = bufferSource;
            this.packedLight = packedLight;
        }

        public GeoEntityRenderer<?> getRenderer() {
            return this.renderer;
        }

        public net.minecraft.world.entity.Entity getEntity() {
            return this.renderer.getAnimatable();
        }

        @Override
        public PoseStack getPoseStack() {
            return this.poseStack;
        }

        @Override
        public float getPartialTick() {
            return this.partialTick;
        }

        public MultiBufferSource getBufferSource() {
            return this.bufferSource;
        }

        public int getPackedLight() {
            return this.packedLight;
        }

        // Cancelling skips drawing the entity.
        public static class Pre extends Entity implements ICancellableEvent {
            public Pre(GeoEntityRenderer<?> renderer, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight) {
                super(renderer, poseStack, partialTick, bufferSource, packedLight);
            }
        }

        public static class Post extends Entity {
            public Post(GeoEntityRenderer<?> renderer, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight) {
                super(renderer, poseStack, partialTick, bufferSource, packedLight);
            }
        }
    }
}
