/*
 * Chooses adult or calf geometry and animations for the rhinoceros and takes its texture from the
 * renderer. After the keyframe pass it sets horn visibility, then rotates head_look toward the
 * entity's gaze within clamped, scaled limits. Horn visibility is set before the suppression
 * check, so it updates even while head tracking is off.
 */
package com.lannenor.client.model;

import com.lannenor.client.renderer.RhinocerosRenderer;
import com.lannenor.entity.Rhinoceros;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class RhinocerosGeoModel extends GeoModel<Rhinoceros> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/rhinoceros.geo.json");
    private static final ResourceLocation BABY_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/rhinoceros_calf.geo.json");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/rhinoceros.animation.json");
    private static final ResourceLocation BABY_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/rhinoceros_calf.animation.json");
    private static final float HEAD_YAW_FACTOR = 0.35f;
    private static final float HEAD_PITCH_FACTOR = 0.25f;
    private static final float MAX_HEAD_YAW = 35.0f;
    private static final float MAX_HEAD_PITCH = 20.0f;

    @Override
    public ResourceLocation getModelResource(Rhinoceros rhinoceros) { return rhinoceros.isBaby() ? BABY_MODEL : MODEL; }

    @Override
    public ResourceLocation getTextureResource(Rhinoceros rhinoceros) { return RhinocerosRenderer.getTexture(rhinoceros); }

    @Override
    public ResourceLocation getAnimationResource(Rhinoceros rhinoceros) { return rhinoceros.isBaby() ? BABY_ANIMATIONS : ANIMATIONS; }

    @Override
    public void setCustomAnimations(Rhinoceros rhinoceros, long instanceId, AnimationState<Rhinoceros> animationState) {
        super.setCustomAnimations(rhinoceros, instanceId, animationState);
        GeoBone horn = getAnimationProcessor().getBone("horn");
        // A missing horn bone is skipped. Otherwise the horn is hidden whenever hasHorn is false.
        if (horn != null) {
            horn.setHidden(!rhinoceros.hasHorn());
        }
        // Suppression returns without touching head_look, which keeps the rotation from the
        // animation pass.
        if (rhinoceros.shouldSuppressHeadTracking()) return;
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        GeoBone headLook = getAnimationProcessor().getBone("head_look");
        if (headLook == null || entityData == null) return;
        // wrapDegrees first folds the yaw into the range -180 to 180, so 200 becomes -160 and then
        // clamps to -35. At the limits the bone turns 12.25 degrees (about 0.214 radians) of yaw
        // and 5 degrees (about 0.087 radians) of pitch.
        float clampedYaw = Mth.clamp(Mth.wrapDegrees(entityData.netHeadYaw()), -MAX_HEAD_YAW, MAX_HEAD_YAW);
        float clampedPitch = Mth.clamp(entityData.headPitch(), -MAX_HEAD_PITCH, MAX_HEAD_PITCH);
        headLook.setRotY(clampedYaw * Mth.DEG_TO_RAD * HEAD_YAW_FACTOR);
        headLook.setRotX(clampedPitch * Mth.DEG_TO_RAD * HEAD_PITCH_FACTOR);
    }
}
