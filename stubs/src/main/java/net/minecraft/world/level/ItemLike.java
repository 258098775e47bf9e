// Stand-in for net.minecraft.world.level.ItemLike: anything that names an item.
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item asItem();
}
