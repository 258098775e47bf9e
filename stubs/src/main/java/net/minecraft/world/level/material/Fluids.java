// Stand-in for net.minecraft.world.level.material.Fluids: the vanilla fluids: none and water.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, there is no flowing water, lava or flowing lava here.
 */
public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
    });
    public static final Fluid WATER = register("water", new Fluid() {
    });

    private static Fluid register(String id, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }
}
