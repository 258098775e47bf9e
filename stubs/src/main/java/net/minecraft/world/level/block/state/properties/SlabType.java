// Stand-in for net.minecraft.world.level.block.state.properties.SlabType: which half of the cell a slab fills.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    BOTTOM, TOP, DOUBLE
}
