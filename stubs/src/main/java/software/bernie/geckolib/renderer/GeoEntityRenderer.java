// Stand-in for software.bernie.geckolib.renderer.GeoEntityRenderer: draws a GeckoLib entity: render events, body yaw, animation state with head-look data, bones, layers.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends net.minecraft.client.renderer.entity.EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return this.model.getTextureResource(animatable);
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        poseStack.pushPose();
        if (NeoForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Pre(this, poseStack, partialTick, bufferSource, packedLight)).isCanceled()) {
            poseStack.popPose();
            return;
        }
        float bodyYaw = entityYaw;
        float headYaw = entityYaw;
        float headPitch = 0.0F;
        boolean child = false;
        if (entity instanceof LivingEntity living) {
            bodyYaw = Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
            headYaw = Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot);
            headPitch = Mth.lerp(partialTick, living.xRotO, living.getXRot());
            child = living.isBaby();
        }
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        // Limb swing from the horizontal speed, in blocks per tick.
        float limbSwingAmount = Math.min(1.0F, (float) Math.sqrt(entity.getDeltaMovement().horizontalDistanceSqr()) * 4.0F);
        boolean moving = limbSwingAmount > 0.015F;
        // The tick count stands in for limb swing here, and the amount comes from the movement
        // vector. GeckoLib uses the living entity's walk animation position and speed.
        AnimationState<T> state = new AnimationState<>(entity, entity.tickCount + partialTick, limbSwingAmount, partialTick, moving);
        state.setData(DataTickets.ENTITY_MODEL_DATA,
                new EntityModelData(entity.isPassenger(), child, Mth.wrapDegrees(headYaw - bodyYaw), headPitch));
        // The overlay is fixed to none here, so hurt entities get no red tint. GeckoLib packs a
        // hurt overlay.
        defaultRender(poseStack, entity, bufferSource, entity.getId(), state, partialTick, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        NeoForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Post(this, poseStack, partialTick, bufferSource, packedLight));
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
