/*
 * Scales the base shadow radius of GeckoLib entity renderers by the entity's age scale, so smaller
 * or younger animals cast proportionally smaller shadows.
 */
package com.lannenor.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public abstract class AgeScaledGeoEntityRenderer<T extends LivingEntity & GeoAnimatable> extends GeoEntityRenderer<T> {
    protected AgeScaledGeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context, model);
    }

    @Override
    protected float getShadowRadius(T entity) {
        // The renderer's base radius is multiplied here, so subclasses set only the full-size
        // value.
        return super.getShadowRadius(entity) * entity.getAgeScale();
    }
}
