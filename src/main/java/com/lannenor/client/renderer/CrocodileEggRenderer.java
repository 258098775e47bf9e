package com.lannenor.client.renderer;

import com.lannenor.block.entity.CrocodileEggBlockEntity;
import com.lannenor.client.model.CrocodileEggGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Block entity renderer of the crocodile egg block, drawing the shared egg model with one bone per
 * egg slot.
 */
public class CrocodileEggRenderer extends GeoBlockRenderer<CrocodileEggBlockEntity> {
    public CrocodileEggRenderer() {
        super(new CrocodileEggGeoModel());
    }
}
