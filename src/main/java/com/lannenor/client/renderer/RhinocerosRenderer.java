/*
 * Renders rhinoceroses with a GeckoLib model, using a calf texture for babies and one of two adult
 * textures chosen by the entity's black-variant flag.
 */
package com.lannenor.client.renderer;

import com.lannenor.client.model.RhinocerosGeoModel;
import com.lannenor.entity.Rhinoceros;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class RhinocerosRenderer extends AgeScaledGeoEntityRenderer<Rhinoceros> {
    private static final ResourceLocation RHINOCEROS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/rhinoceros.png");
    private static final ResourceLocation BLACK_RHINOCEROS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/black_rhinoceros.png");
    private static final ResourceLocation CALF_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/rhinoceros_calf.png");

    public RhinocerosRenderer(EntityRendererProvider.Context context) {
        super(context, new RhinocerosGeoModel());
        // Full-size shadow radius, which the parent scales by age.
        this.shadowRadius = 1.27F;
    }

    @Override
    public ResourceLocation getTextureLocation(Rhinoceros animatable) {
        return getTexture(animatable);
    }

    /**
     * Age wins over variant, so a black-variant calf still gets the shared calf texture.
     */
    public static ResourceLocation getTexture(Rhinoceros rhinoceros) {
        if (rhinoceros.isBaby()) {
            return CALF_TEXTURE;
        }

        return rhinoceros.isBlackVariant() ? BLACK_RHINOCEROS_TEXTURE : RHINOCEROS_TEXTURE;
    }
}
