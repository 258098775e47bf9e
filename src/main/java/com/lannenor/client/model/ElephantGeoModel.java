/*
 * Chooses adult or calf geometry and animations and takes the texture from the renderer. After
 * each keyframe pass it layers three adjustments onto the bones. Tusk segment bones are shown or
 * hidden one by one. An adult reaching for food has its head and three trunk bones blended toward
 * a pose that ElephantTrunkKinematics solves for the target block. Last, head_look follows the
 * gaze within clamped, scaled limits. The tusk and food-reach steps run before head_look is
 * null-checked, so they still apply when the model has no head_look bone.
 */
package com.lannenor.client.model;

import com.lannenor.client.renderer.ElephantRenderer;
import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantTrunkKinematics;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class ElephantGeoModel extends GeoModel<Elephant> {
    private static final ResourceLocation ADULT_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/elephant.geo.json");
    private static final ResourceLocation CALF_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/elephant_calf.geo.json");
    private static final ResourceLocation ADULT_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/elephant.animation.json");
    private static final ResourceLocation CALF_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/elephant_calf.animation.json");

    private static final float HEAD_YAW_FACTOR = 0.35f;
    private static final float HEAD_PITCH_FACTOR = 0.25f;
    private static final float MAX_HEAD_YAW = 35.0f;
    private static final float MAX_HEAD_PITCH = 20.0f;
    /**
     * Degrees of extra tip rotation at full grip. A grip progress of 1 gives 8 degrees, about 0.14
     * radians, which is passed to withTipXOffset; a progress of 0.5 gives 4 degrees.
     */
    private static final float TRUNK_TIP_GRIP_DEGREES = 8.0f;

    @Override
    public ResourceLocation getModelResource(Elephant elephant) {
        return elephant.isBaby() ? CALF_MODEL : ADULT_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(Elephant elephant) {
        return ElephantRenderer.getTexture(elephant);
    }

    @Override
    public ResourceLocation getAnimationResource(Elephant elephant) {
        return elephant.isBaby() ? CALF_ANIMATIONS : ADULT_ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(Elephant elephant, long instanceId, AnimationState<Elephant> animationState) {
        super.setCustomAnimations(elephant, instanceId, animationState);

        GeoBone headLook = getAnimationProcessor().getBone("head_look");

        // Bones piece0 to piece5 map to tusk segment indices 0 to 5. A segment the elephant lacks
        // is hidden, and a bone missing from the geo file is skipped.
        for (int segment = 0; segment < 6; segment++) {
            GeoBone tuskPiece = getAnimationProcessor().getBone("piece" + segment);
            if (tuskPiece != null) {
                tuskPiece.setHidden(!elephant.hasTuskSegment(segment));
            }
        }
        applyFoodReachPose(elephant, animationState);

        if (headLook == null) {
            return;
        }

        // Suppression zeroes only X and Y on head_look. The tusk and food-reach changes made above
        // stay in place.
        if (elephant.shouldSuppressHeadTracking()) {
            headLook.setRotX(0.0f);
            headLook.setRotY(0.0f);
            return;
        }

        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        if (entityData == null) {
            return;
        }

        // At the limits the bone turns 35 × 0.35 = 12.25 degrees (about 0.214 radians) of yaw and
        // 20 × 0.25 = 5 degrees (about 0.087 radians) of pitch.
        float clampedYaw = Mth.clamp(Mth.wrapDegrees(entityData.netHeadYaw()), -MAX_HEAD_YAW, MAX_HEAD_YAW);
        float clampedPitch = Mth.clamp(entityData.headPitch(), -MAX_HEAD_PITCH, MAX_HEAD_PITCH);
        headLook.setRotY(clampedYaw * Mth.DEG_TO_RAD * HEAD_YAW_FACTOR);
        headLook.setRotX(clampedPitch * Mth.DEG_TO_RAD * HEAD_PITCH_FACTOR);
    }

    private void applyFoodReachPose(Elephant elephant, AnimationState<Elephant> animationState) {
        if (elephant.isBaby()) {
            return;
        }

        float partialTick = animationState.getPartialTick();
        float headExtension = elephant.getFoodReachHeadProgress(partialTick);
        float trunk1Extension = elephant.getFoodReachJointProgress(partialTick, 0);
        float trunk2Extension = elephant.getFoodReachJointProgress(partialTick, 1);
        float trunk3Extension = elephant.getFoodReachJointProgress(partialTick, 2);
        BlockPos target = elephant.getFoodReachTargetPos();
        // The pose is skipped when no trunk joint has positive progress or there is no target
        // block, so the solver runs only during an active reach.
        if ((trunk1Extension <= 0.0f && trunk2Extension <= 0.0f && trunk3Extension <= 0.0f) || target == null) {
            return;
        }

        GeoBone head = getAnimationProcessor().getBone("head");
        GeoBone trunk1 = getAnimationProcessor().getBone("trunk1");
        GeoBone trunk2 = getAnimationProcessor().getBone("trunk2");
        GeoBone trunk3 = getAnimationProcessor().getBone("trunk3");
        // All four bones must exist; otherwise the whole reach pose is skipped rather than applied
        // in part.
        if (head == null || trunk1 == null || trunk2 == null || trunk3 == null) {
            return;
        }

        ElephantTrunkKinematics.Pose pose = ElephantTrunkKinematics.solve(
            elephant.getX(),
            elephant.getY(),
            elephant.getZ(),
            elephant.getYRot(),
            target,
            elephant.getFoodReachType()
        ).pose().withTipXOffset(
            elephant.getFoodReachGripProgress(partialTick) * TRUNK_TIP_GRIP_DEGREES * Mth.DEG_TO_RAD
        );

        // Each rotation is lerped from its current keyframe value toward the solved target by its
        // own progress. A progress of 0 keeps the animation and 1 takes the pose; for example,
        // current 0, target 0.4 and progress 0.5 give 0.2. The head only receives an X rotation.
        head.setRotX(Mth.lerp(headExtension, head.getRotX(), pose.headX()));
        blendBoneRotation(trunk1, trunk1Extension, pose.x(0), pose.z(0));
        blendBoneRotation(trunk2, trunk2Extension, pose.x(1), pose.z(1));
        blendBoneRotation(trunk3, trunk3Extension, pose.x(2), pose.z(2));
    }

    /**
     * Only X and Z are blended, so the bone's Y rotation keeps its animated value.
     */
    private static void blendBoneRotation(GeoBone bone, float blend, float targetXRadians, float targetZRadians) {
        bone.setRotX(Mth.lerp(blend, bone.getRotX(), targetXRadians));
        bone.setRotZ(Mth.lerp(blend, bone.getRotZ(), targetZRadians));
    }
}
