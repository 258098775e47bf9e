// Stand-in for net.minecraft.world.level.block.state.properties.Half: the upper or lower half of a cell.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    BOTTOM, TOP
}
