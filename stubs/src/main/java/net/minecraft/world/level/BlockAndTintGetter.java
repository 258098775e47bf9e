// Stand-in for net.minecraft.world.level.BlockAndTintGetter: a block getter that renderers read (light, tint).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
    /** Light at a position, 0..15; the stand-in's levels are lit at 15 everywhere. */
    default int getRawBrightness(net.minecraft.core.BlockPos pos, int skyDarken) {
        return Math.max(0, 15 - skyDarken);
    }
}
