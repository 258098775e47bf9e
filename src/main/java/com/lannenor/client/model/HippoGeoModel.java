/*
 * Chooses adult or calf geometry and animations for the hippo and takes its texture from the
 * renderer. After the keyframe pass it rotates head_look toward the entity's gaze within clamped,
 * scaled limits.
 */
package com.lannenor.client.model;

import com.lannenor.client.renderer.HippoRenderer;
import com.lannenor.entity.Hippo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class HippoGeoModel extends GeoModel<Hippo> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/hippo.geo.json");
    private static final ResourceLocation BABY_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/hippopotamus_calf.geo.json");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/hippo.animation.json");
    private static final ResourceLocation BABY_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/hippopotamus_calf.animation.json");
    private static final float HEAD_YAW_FACTOR = 0.35f;
    private static final float HEAD_PITCH_FACTOR = 0.25f;
    private static final float MAX_HEAD_YAW = 35.0f;
    private static final float MAX_HEAD_PITCH = 20.0f;

    @Override
    public ResourceLocation getModelResource(Hippo hippo) { return hippo.isBaby() ? BABY_MODEL : MODEL; }

    @Override
    public ResourceLocation getTextureResource(Hippo hippo) { return HippoRenderer.getTexture(hippo); }

    @Override
    public ResourceLocation getAnimationResource(Hippo hippo) { return hippo.isBaby() ? BABY_ANIMATIONS : ANIMATIONS; }

    @Override
    public void setCustomAnimations(Hippo hippo, long instanceId, AnimationState<Hippo> animationState) {
        super.setCustomAnimations(hippo, instanceId, animationState);
        // When tracking is suppressed, the method returns without touching head_look, so the bone
        // keeps the rotation the animation pass gave it.
        if (hippo.shouldSuppressHeadTracking()) return;
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        GeoBone headLook = getAnimationProcessor().getBone("head_look");
        // If either the bone or the model data is missing, the pass ends with no head-look change.
        if (headLook == null || entityData == null) return;
        // wrapDegrees first folds the yaw into the range -180 to 180. At the limits the bone turns
        // 35 × 0.35 = 12.25 degrees (about 0.214 radians) of yaw and 20 × 0.25 = 5 degrees (about
        // 0.087 radians) of pitch.
        float clampedYaw = Mth.clamp(Mth.wrapDegrees(entityData.netHeadYaw()), -MAX_HEAD_YAW, MAX_HEAD_YAW);
        float clampedPitch = Mth.clamp(entityData.headPitch(), -MAX_HEAD_PITCH, MAX_HEAD_PITCH);
        headLook.setRotY(clampedYaw * Mth.DEG_TO_RAD * HEAD_YAW_FACTOR);
        headLook.setRotX(clampedPitch * Mth.DEG_TO_RAD * HEAD_PITCH_FACTOR);
    }
}
