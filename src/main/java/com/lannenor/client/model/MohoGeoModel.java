/*
 * Picks chick or adult geometry and animations from the moho's baby flag and leaves the texture
 * choice to the renderer. There is no custom bone handling, so keyframe animations alone pose the
 * model.
 */
package com.lannenor.client.model;

import com.lannenor.client.renderer.MohoRenderer;
import com.lannenor.entity.Moho;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MohoGeoModel extends GeoModel<Moho> {
    private static final ResourceLocation ADULT_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/moho.geo.json");
    private static final ResourceLocation CHICK_MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/moho_chick.geo.json");
    private static final ResourceLocation ADULT_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/moho.animation.json");
    private static final ResourceLocation CHICK_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/moho_chick.animation.json");

    @Override
    public ResourceLocation getModelResource(Moho moho) {
        // Age is read on every call, and the animation getter uses the same isBaby test, so model
        // and animation set always switch together.
        return moho.isBaby() ? CHICK_MODEL : ADULT_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(Moho moho) {
        return MohoRenderer.getTexture(moho);
    }

    @Override
    public ResourceLocation getAnimationResource(Moho moho) {
        return moho.isBaby() ? CHICK_ANIMATIONS : ADULT_ANIMATIONS;
    }
}
