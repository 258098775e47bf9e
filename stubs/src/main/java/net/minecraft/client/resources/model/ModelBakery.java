// Stand-in for net.minecraft.client.resources.model.ModelBakery: holds the ten block-breaking (crumbling) render types.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub bakes no models, unlike the game's ModelBakery.
 */
public class ModelBakery {
    public static final List<RenderType> DESTROY_TYPES = destroyTypes();

    private static List<RenderType> destroyTypes() {
        List<RenderType> types = new ArrayList<>();
        for (int stage = 0; stage < 10; stage++) {
            types.add(RenderType.crumbling(ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_" + stage + ".png")));
        }
        return List.copyOf(types);
    }
}
