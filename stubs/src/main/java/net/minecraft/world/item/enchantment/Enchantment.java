// Stand-in for net.minecraft.world.item.enchantment.Enchantment: skeleton, members added as the mod calls them.
package net.minecraft.world.item.enchantment;

public record Enchantment(String name) {
}
