/*
 * Renders mohos with a GeckoLib model, using one chick texture for babies and a per-variant
 * texture for adults.
 */
package com.lannenor.client.renderer;

import com.lannenor.client.model.MohoGeoModel;
import com.lannenor.entity.Moho;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MohoRenderer extends AgeScaledGeoEntityRenderer<Moho> {
    private static final ResourceLocation KAUAI_TEXTURE = texture("moho");
    private static final ResourceLocation OAHU_TEXTURE = texture("oahu_moho");
    private static final ResourceLocation HAWAII_TEXTURE = texture("hawai_moho");
    private static final ResourceLocation BISHOP_TEXTURE = texture("bishop_moho");
    private static final ResourceLocation CHICK_TEXTURE = texture("moho_chick");

    public MohoRenderer(EntityRendererProvider.Context context) {
        super(context, new MohoGeoModel());
        this.shadowRadius = 0.3F;
    }

    @Override
    public ResourceLocation getTextureLocation(Moho animatable) {
        return getTexture(animatable);
    }

    /**
     * The switch covers each variant with no default, so a new variant needs a case here before
     * this compiles.
     */
    public static ResourceLocation getTexture(Moho moho) {
        if (moho.isBaby()) {
            return CHICK_TEXTURE;
        }
        return switch (moho.getVariant()) {
            case OAHU -> OAHU_TEXTURE;
            case HAWAII -> HAWAII_TEXTURE;
            case BISHOP -> BISHOP_TEXTURE;
            case KAUAI -> KAUAI_TEXTURE;
        };
    }

    /**
     * Builds a path of the form textures/entity/<name>.png under the animalia namespace.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/" + name + ".png");
    }
}
