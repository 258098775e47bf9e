/*
 * Selects adult or baby geometry and animations and takes the texture from the renderer. After the
 * keyframe pass it drives head_look from the entity's gaze and writes through the jaguar's debug
 * hook in both outcomes. Yaw and pitch are clamped and then scaled, and Z is forced to zero either
 * way. Whenever the bone exists, all three of its rotations are set by this method.
 */
package com.lannenor.client.model;

import com.lannenor.client.renderer.JaguarRenderer;
import com.lannenor.entity.Jaguar;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * GeckoLib model for the jaguar. Handles head-look overlay yaw/pitch from EntityModelData.
 */
public class JaguarGeoModel extends GeoModel<Jaguar> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/jaguar.geo.json");
    private static final ResourceLocation BABY_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/baby_jaguar.geo.json");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/jaguar.animation.json");
    private static final ResourceLocation BABY_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/baby_jaguar.animation.json");
    /**
     * At the limits the bone turns 45 × 0.45 = 20.25 degrees (about 0.353 radians) of yaw and 25 ×
     * 0.35 = 8.75 degrees (about 0.153 radians) of pitch.
     */
    private static final float HEAD_LOOK_YAW_FACTOR = 0.45f;
    private static final float HEAD_LOOK_PITCH_FACTOR = 0.35f;
    private static final float MAX_HEAD_LOOK_YAW = 45.0f;
    private static final float MAX_HEAD_LOOK_PITCH = 25.0f;

    @Override
    public ResourceLocation getModelResource(Jaguar jaguar) {
        return jaguar.isBaby() ? BABY_MODEL : MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(Jaguar jaguar) {
        return JaguarRenderer.getTexture(jaguar);
    }

    @Override
    public ResourceLocation getAnimationResource(Jaguar jaguar) {
        return jaguar.isBaby() ? BABY_ANIMATIONS : ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(Jaguar jaguar, long instanceId, AnimationState<Jaguar> animationState) {
        super.setCustomAnimations(jaguar, instanceId, animationState);
        GeoBone headLook = getAnimationProcessor().getBone("head_look");
        // With no head_look bone, nothing is reset or logged.
        if (headLook == null) {
            return;
        }
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Missing model data takes the same path as suppressed tracking. All three axes are
        // zeroed, and the same log reason is written in both cases.
        if (jaguar.shouldSuppressHeadTracking() || entityData == null) {
            headLook.setRotX(0.0f);
            headLook.setRotY(0.0f);
            headLook.setRotZ(0.0f);
            jaguar.debugJaguar("model.customAnimations.skip", "reason=head_tracking_suppressed");
            return;
        }

        float clampedYaw = Mth.clamp(Mth.wrapDegrees(entityData.netHeadYaw()), -MAX_HEAD_LOOK_YAW, MAX_HEAD_LOOK_YAW);
        float clampedPitch = Mth.clamp(entityData.headPitch(), -MAX_HEAD_LOOK_PITCH, MAX_HEAD_LOOK_PITCH);
        headLook.setRotY(clampedYaw * Mth.DEG_TO_RAD * HEAD_LOOK_YAW_FACTOR);
        headLook.setRotX(clampedPitch * Mth.DEG_TO_RAD * HEAD_LOOK_PITCH_FACTOR);
        headLook.setRotZ(0.0f);
        // The logged angles are the clamped values in degrees before scaling, not the radians
        // applied to the bone.
        jaguar.debugJaguar("model.customAnimations.headLookOverlay",
            "yaw=" + clampedYaw + " pitch=" + clampedPitch);
    }
}
