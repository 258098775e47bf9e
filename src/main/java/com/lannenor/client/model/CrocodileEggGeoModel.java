/*
 * Supplies the GeckoLib geometry, texture and animation files for the crocodile egg block entity.
 * On each animation pass it shows or hides four egg bones to match which of the block entity's
 * four slots hold an egg. Every resource is fixed, so the egg's look changes only through bone
 * visibility.
 */
package com.lannenor.client.model;

import com.lannenor.block.entity.CrocodileEggBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class CrocodileEggGeoModel extends GeoModel<CrocodileEggBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("animalia", "geo/crocodile_egg.geo.json");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("animalia", "animations/crocodile_egg.animation.json");
    private static final ResourceLocation BASE_TEXTURE = ResourceLocation.fromNamespaceAndPath("animalia", "textures/block/crocodile_egg_0.png");

    @Override
    public ResourceLocation getModelResource(CrocodileEggBlockEntity eggBlockEntity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CrocodileEggBlockEntity eggBlockEntity) {
        // The same texture is returned no matter how many eggs are present.
        return BASE_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(CrocodileEggBlockEntity eggBlockEntity) {
        return ANIMATIONS;
    }

    @Override
    public void handleAnimations(CrocodileEggBlockEntity eggBlockEntity, long instanceId, AnimationState<CrocodileEggBlockEntity> animationState, float partialTick) {
        // Visibility is set after the base animation handling, so these flags have the last word
        // for this pass. Slot indices 0 to 3 map to bones egg1 to egg4.
        super.handleAnimations(eggBlockEntity, instanceId, animationState, partialTick);
        setBoneVisible("egg1", eggBlockEntity.hasEggInSlot(0));
        setBoneVisible("egg2", eggBlockEntity.hasEggInSlot(1));
        setBoneVisible("egg3", eggBlockEntity.hasEggInSlot(2));
        setBoneVisible("egg4", eggBlockEntity.hasEggInSlot(3));
    }

    private void setBoneVisible(String boneName, boolean visible) {
        // A bone absent from the geo file gives an empty Optional and is skipped. The hidden flag
        // is the inverse of the visible flag.
        getBone(boneName).ifPresent(bone -> bone.setHidden(!visible));
    }
}
