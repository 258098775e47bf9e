/*
 * Renders elephants with a GeckoLib model, a calf or adult texture, and an extra layer for food
 * held by the elephant.
 */
package com.lannenor.client.renderer;

import com.lannenor.client.model.ElephantGeoModel;
import com.lannenor.client.renderer.layer.ElephantHeldFoodLayer;
import com.lannenor.entity.Elephant;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ElephantRenderer extends AgeScaledGeoEntityRenderer<Elephant> {
    private static final ResourceLocation ADULT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/elephant.png");
    private static final ResourceLocation CALF_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/elephant_calf.png");

    public ElephantRenderer(EntityRendererProvider.Context context) {
        super(context, new ElephantGeoModel());
        this.shadowRadius = 1.5F;
        // The layer receives this renderer, so it draws on top of the same model and pose.
        this.addRenderLayer(new ElephantHeldFoodLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Elephant animatable) {
        return getTexture(animatable);
    }

    /**
     * Static so other code can pick the texture from the entity alone. Only the baby flag matters.
     */
    public static ResourceLocation getTexture(Elephant elephant) {
        return elephant.isBaby() ? CALF_TEXTURE : ADULT_TEXTURE;
    }
}
