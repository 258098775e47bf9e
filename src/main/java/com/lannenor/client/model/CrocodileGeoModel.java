/*
 * Picks adult or baby geometry and animations from the crocodile's age and takes its texture from
 * the renderer. After the keyframe pass it turns the head_look bone toward where the entity is
 * looking. Yaw and pitch are clamped to small ranges and then scaled down. When the entity
 * switches tracking off, the bone is zeroed on all three axes.
 */
package com.lannenor.client.model;

import com.lannenor.client.renderer.CrocodileRenderer;
import com.lannenor.entity.Crocodile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class CrocodileGeoModel extends GeoModel<Crocodile> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/crocodile.geo.json");
    private static final ResourceLocation BABY_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/baby_crocodile.geo.json");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/crocodile.animation.json");
    private static final ResourceLocation BABY_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/baby_crocodile.animation.json");
    /**
     * These are the fractions of the clamped angle that are actually applied. At the 30 degree yaw
     * limit the bone turns 30 × 0.32 = 9.6 degrees, about 0.168 radians. At the 18 degree pitch
     * limit it tilts 18 × 0.22 = 3.96 degrees, about 0.069 radians.
     */
    private static final float HEAD_LOOK_YAW_FACTOR = 0.32f;
    private static final float HEAD_LOOK_PITCH_FACTOR = 0.22f;
    private static final float MAX_HEAD_LOOK_YAW = 30.0f;
    private static final float MAX_HEAD_LOOK_PITCH = 18.0f;

    @Override
    public ResourceLocation getModelResource(Crocodile crocodile) {
        return crocodile.isBaby() ? BABY_MODEL : MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(Crocodile crocodile) {
        return CrocodileRenderer.getTexture(crocodile);
    }

    @Override
    public ResourceLocation getAnimationResource(Crocodile crocodile) {
        return crocodile.isBaby() ? BABY_ANIMATIONS : ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(Crocodile crocodile, long instanceId, AnimationState<Crocodile> animationState) {
        super.setCustomAnimations(crocodile, instanceId, animationState);
        GeoBone headLook = getAnimationProcessor().getBone("head_look");
        // When tracking is suppressed the bone is zeroed rather than left alone. resetBone
        // tolerates a missing bone, so this check can run before the null test below.
        if (crocodile.shouldSuppressNeckTracking()) {
            resetBone(headLook);
            return;
        }

        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        if (headLook != null && entityData != null) {
            // wrapDegrees first folds the yaw into the range -180 to 180, so 200 becomes -160 and
            // then clamps to -30.
            float clampedYaw = Mth.clamp(Mth.wrapDegrees(entityData.netHeadYaw()), -MAX_HEAD_LOOK_YAW, MAX_HEAD_LOOK_YAW);
            float clampedPitch = Mth.clamp(entityData.headPitch(), -MAX_HEAD_LOOK_PITCH, MAX_HEAD_LOOK_PITCH);
            headLook.setRotY(clampedYaw * Mth.DEG_TO_RAD * HEAD_LOOK_YAW_FACTOR);
            headLook.setRotX(clampedPitch * Mth.DEG_TO_RAD * HEAD_LOOK_PITCH_FACTOR);
        }
    }

    private void resetBone(GeoBone bone) {
        if (bone == null) {
            return;
        }
        bone.setRotX(0.0f);
        bone.setRotY(0.0f);
        bone.setRotZ(0.0f);
    }
}
