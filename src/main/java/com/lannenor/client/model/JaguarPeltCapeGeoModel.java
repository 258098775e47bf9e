/*
 * Gives the jaguar pelt cape item fixed geometry, texture and animation files, returning the same
 * three resources for every item instance.
 */
package com.lannenor.client.model;

import com.lannenor.item.JaguarPeltCapeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class JaguarPeltCapeGeoModel extends GeoModel<JaguarPeltCapeItem> {
    /**
     * The model and texture are read from armor subfolders of the animalia namespace.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/armor/jaguar_pelt_cape.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("animalia", "textures/armor/jaguar_pelt_cape.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("animalia", "animations/jaguar_pelt_cape.animation.json");

    @Override
    public ResourceLocation getModelResource(JaguarPeltCapeItem item) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JaguarPeltCapeItem item) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(JaguarPeltCapeItem item) {
        return ANIMATION;
    }
}
