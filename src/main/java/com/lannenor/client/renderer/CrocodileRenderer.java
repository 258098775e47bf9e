/*
 * Renders crocodiles with a GeckoLib model, choosing one of six textures from age and variant. It
 * also nudges babies upward while they are in water or a bubble column.
 */
package com.lannenor.client.renderer;

import com.lannenor.client.model.CrocodileGeoModel;
import com.lannenor.entity.Crocodile;
import com.lannenor.entity.crocodile.CrocodileVariant;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class CrocodileRenderer extends AgeScaledGeoEntityRenderer<Crocodile> {
    /**
     * Lift equals one eighth of the bounding box height. For example, a height of 0.4 lifts the
     * model by 0.05 blocks.
     */
    private static final double BABY_WATER_RENDER_HEIGHT_FACTOR = 0.125;
    private static final ResourceLocation CROCODILE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/crocodile.png");
    private static final ResourceLocation CROCODILE_DESERT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/crocodile_desert.png");
    private static final ResourceLocation CROCODILE_SEA_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/crocodile_sea.png");
    private static final ResourceLocation BABY_CROCODILE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/baby_crocodile.png");
    private static final ResourceLocation BABY_CROCODILE_DESERT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/baby_crocodile_desert.png");
    private static final ResourceLocation BABY_CROCODILE_SEA_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/baby_crocodile_sea.png");

    public CrocodileRenderer(EntityRendererProvider.Context context) {
        super(context, new CrocodileGeoModel());
        // Full-size shadow radius, which the parent class scales down by age.
        this.shadowRadius = 0.9F;
    }

    @Override
    public void preRender(
            PoseStack poseStack,
            Crocodile animatable,
            BakedGeoModel model,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            boolean isReRender,
            float partialTick,
            int packedLight,
            int packedOverlay,
            int renderColor
    ) {
        // Raise baby crocodiles slightly while they are in water.
        if (animatable.isBaby() && animatable.isInWaterOrBubble()) {
            // The translation is applied before super.preRender so that it shifts the whole model
            // for this frame.
            poseStack.translate(0.0, animatable.getBbHeight() * BABY_WATER_RENDER_HEIGHT_FACTOR, 0.0);
        }

        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, renderColor);
    }

    @Override
    public ResourceLocation getTextureLocation(Crocodile animatable) {
        return getTexture(animatable);
    }

    /**
     * Static so other code can get the same texture without a renderer instance. Age is checked
     * first, so a baby never gets an adult texture.
     */
    public static ResourceLocation getTexture(Crocodile crocodile) {
        CrocodileVariant variant = crocodile.getVariant();

        if (crocodile.isBaby()) {
            return switch (variant) {
                case DESERT -> BABY_CROCODILE_DESERT_TEXTURE;
                case SEA -> BABY_CROCODILE_SEA_TEXTURE;
                // Any variant other than DESERT or SEA, including ones added later, falls back to
                // the base texture.
                default -> BABY_CROCODILE_TEXTURE;
            };
        }

        return switch (variant) {
            case DESERT -> CROCODILE_DESERT_TEXTURE;
            case SEA -> CROCODILE_SEA_TEXTURE;
            // Adults use the same variant mapping with the adult textures.
            default -> CROCODILE_TEXTURE;
        };
    }
}
