// Stand-in for software.bernie.geckolib.renderer.GeoRenderer: draws a GeckoLib model bone by bone (one vertex at each visible bone's pivot), then its layers per bone.
package software.bernie.geckolib.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    T getAnimatable();

    ResourceLocation getTextureLocation(T animatable);

    List<GeoRenderLayer<T>> getRenderLayers();

    // Called before the model is drawn, with the pose stack ready for it; a hook for transforms.
    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
            boolean isReRender, float partialTick, int packedLight, int packedOverlay, int renderColor) {
    }

    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, long instanceId,
            AnimationState<T> animationState, float partialTick, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        GeoModel<T> geoModel = getGeoModel();
        BakedGeoModel model = geoModel.getBakedModel(geoModel.getModelResource(animatable));
        RenderType renderType = RenderType.entityCutoutNoCull(getTextureLocation(animatable));
        VertexConsumer buffer = bufferSource.getBuffer(renderType);
        // The render colour is fixed at opaque white (-1) here. GeckoLib passes the renderer's own
        // colour.
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, -1);
        geoModel.handleAnimations(animatable, instanceId, animationState, partialTick);
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }

    // Pivot and rotation in model units (1/16 block); a hidden bone hides its children too.
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
            VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        if (bone.isHidden()) {
            return;
        }
        poseStack.pushPose();
        float px = bone.getPivotX() / 16.0F;
        float py = bone.getPivotY() / 16.0F;
        float pz = bone.getPivotZ() / 16.0F;
        poseStack.translate(px, py, pz);
        // Only rotation about the pivot is applied here. GeckoLib also moves each bone by its
        // position offset and scales it.
        poseStack.mulPose(Axis.ZP.rotation(bone.getRotZ()));
        poseStack.mulPose(Axis.YP.rotation(bone.getRotY()));
        poseStack.mulPose(Axis.XP.rotation(bone.getRotX()));
        poseStack.translate(-px, -py, -pz);
        buffer.addVertex(poseStack.last(), px, py, pz).setColor(-1).setOverlay(packedOverlay).setLight(packedLight);
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            poseStack.pushPose();
            poseStack.translate(px, py, pz);
            layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
            poseStack.popPose();
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }
}
