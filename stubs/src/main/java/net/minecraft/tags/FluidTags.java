// Stand-in for net.minecraft.tags.FluidTags: the vanilla fluid tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    public static final TagKey<net.minecraft.world.level.material.Fluid> WATER =
            TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("water"));

    private FluidTags() {
    }
}
