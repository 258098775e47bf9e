// Stand-in for net.minecraft.world.level.material.Fluid: a kind of fluid (water, or none) with its source state.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public abstract class Fluid {
    private final FluidState source = new FluidState(this, 8);

    public FluidState defaultFluidState() {
        return source;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }
}
