// Stand-in for net.minecraft.world.item.TooltipFlag: skeleton, members added as the mod calls them.
package net.minecraft.world.item;

public interface TooltipFlag {
}
