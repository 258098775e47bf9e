/*
 * Renders hippos with a GeckoLib model, picking the calf texture for babies and the adult texture
 * otherwise.
 */
package com.lannenor.client.renderer;

import com.lannenor.client.model.HippoGeoModel;
import com.lannenor.entity.Hippo;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class HippoRenderer extends AgeScaledGeoEntityRenderer<Hippo> {
    private static final ResourceLocation HIPPO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/hippopotamus.png");
    private static final ResourceLocation BABY_HIPPO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/hippopotamus_calf.png");

    public HippoRenderer(EntityRendererProvider.Context context) {
        super(context, new HippoGeoModel());
        // Full-size value, which the parent scales down by age.
        this.shadowRadius = 1.25F;
    }

    @Override
    public ResourceLocation getTextureLocation(Hippo animatable) {
        return getTexture(animatable);
    }

    /**
     * Static lookup shared with the instance override, based only on isBaby.
     */
    public static ResourceLocation getTexture(Hippo hippo) {
        return hippo.isBaby() ? BABY_HIPPO_TEXTURE : HIPPO_TEXTURE;
    }
}
