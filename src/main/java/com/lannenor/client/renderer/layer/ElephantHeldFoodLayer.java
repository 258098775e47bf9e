/*
 * Draws the food an elephant holds at the tip of its trunk, either as an item or a block, and
 * shrinks it as the food is eaten. GeckoLib's BlockAndItemGeoLayer asks the two bone lookups about
 * each bone, and only the trunk3 bone gets a stack or block back. Before handing off to the base
 * rendering, each render override moves the pose to the trunk's gripping face and scales it. The
 * scale eases from 1.35 down to 0.30 along a smoothstep of the elephant's consume progress.
 */
package com.lannenor.client.renderer.layer;

import com.lannenor.entity.Elephant;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public final class ElephantHeldFoodLayer extends BlockAndItemGeoLayer<Elephant> {

    /**
     * Must match the bone name in the elephant model exactly, or no held food is drawn on any
     * bone.
     */
    private static final String TRUNK_TIP_BONE = "trunk3";

    // Local Y/Z position of the trunk tip's gripping face, per life stage.
    private static final double ADULT_GRIP_FACE_Y = -0.437581875;
    private static final double ADULT_GRIP_FACE_Z = 0.365506875;
    private static final double CALF_GRIP_FACE_Y = 0.06250;
    private static final double CALF_GRIP_FACE_Z = 0.13125;

    /**
     * Scale at consume progress 0; the food starts larger than its normal FIXED size.
     */
    private static final float BLOCK_START_SCALE = 1.35F;
    private static final float BLOCK_END_SCALE = 0.30F;

    public ElephantHeldFoodLayer(GeoRenderer<Elephant> renderer) {
        super(renderer);
    }

    @Override
    protected ItemStack getStackForBone(GeoBone bone, Elephant object) {
        // Every other bone gets null, so food appears only on the trunk tip.
        return TRUNK_TIP_BONE.equals(bone.getName()) ? object.getHeldFoodItem() : null;
    }

    @Override
    protected BlockState getBlockForBone(GeoBone bone, Elephant object) {
        return TRUNK_TIP_BONE.equals(bone.getName()) ? object.getHeldFoodBlock() : null;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, Elephant object) {
        // Every held stack uses FIXED, and the 0.25 half-size used in moveItemToGripSurface
        // depends on that transform.
        return ItemDisplayContext.FIXED;
    }

    @Override
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, Elephant object, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        // One scale value feeds both the offset and the scaling, so the near face lines up with
        // the size actually drawn.
        final float scale = getFoodScale(object, partialTick);
        // The translate runs before scale(), so the offset is in unscaled bone units.
        moveItemToGripSurface(poseStack, object, scale);
        poseStack.scale(scale, scale, scale);
        super.renderStackForBone(poseStack, bone, stack, object, bufferSource, partialTick, packedLight, packedOverlay);
    }

    @Override
    protected void renderBlockForBone(PoseStack poseStack, GeoBone bone, BlockState state, Elephant object, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        final float scale = getFoodScale(object, partialTick);
        // Blocks take no life stage, so a calf's held block is placed at the adult grip face.
        moveBlockToGripSurface(poseStack, scale);
        poseStack.scale(scale, scale, scale);
        super.renderBlockForBone(poseStack, bone, state, object, bufferSource, partialTick, packedLight, packedOverlay);
    }

    private void moveItemToGripSurface(PoseStack poseStack, Elephant object, float scale) {
        final double gripFaceY = object.isBaby() ? CALF_GRIP_FACE_Y : ADULT_GRIP_FACE_Y;
        final double gripFaceZ = object.isBaby() ? CALF_GRIP_FACE_Z : ADULT_GRIP_FACE_Z;
        // Minecraft's FIXED flat-item transform spans 0.5 block in local Y/Z.
        // Offset the item bone by the rendered scaled half-size so the near face,
        // rather than the item's center, starts against the trunk's front end.
        final double renderedItemHalfSize = scale * 0.25D;
        poseStack.translate(0.0D, gripFaceY + renderedItemHalfSize, gripFaceZ);
    }

    private void moveBlockToGripSurface(PoseStack poseStack, float scale) {
        // Blocks use the same rendered half-size as FIXED flat items, so the
        // bottom face rests against the trunk's gripping face.
        final double renderedBlockHalfSize = scale * 0.25D;
        poseStack.translate(0.0D, ADULT_GRIP_FACE_Y + renderedBlockHalfSize, ADULT_GRIP_FACE_Z);
    }

    private float getFoodScale(Elephant object, float partialTick) {
        // At progress 0.5, smoothStep gives 0.5, so the scale is 1.35 + (0.30 - 1.35) * 0.5 =
        // 0.825.
        final float progress = smoothStep(object.getHeldFoodConsumeProgress(partialTick));
        return BLOCK_START_SCALE + (BLOCK_END_SCALE - BLOCK_START_SCALE) * progress;
    }

    /**
     * The input is not clamped. On 0..1 it maps 0 to 0 and 1 to 1, and for example 0.25 to
     * 0.15625, which eases both ends.
     */
    private static float smoothStep(float progress) {
        return progress * progress * (3.0F - 2.0F * progress);
    }
}
