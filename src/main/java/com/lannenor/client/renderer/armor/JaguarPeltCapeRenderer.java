/*
 * Renders the jaguar pelt cape armor with GeckoLib's armor renderer, using a
 * JaguarPeltCapeGeoModel created once for each renderer.
 */
package com.lannenor.client.renderer.armor;

import com.lannenor.client.model.JaguarPeltCapeGeoModel;
import com.lannenor.item.JaguarPeltCapeItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class JaguarPeltCapeRenderer extends GeoArmorRenderer<JaguarPeltCapeItem> {

    public JaguarPeltCapeRenderer() {
        super(new JaguarPeltCapeGeoModel());
    }
}
