// Stand-in for net.minecraft.world.item.enchantment.Enchantment: an enchantment, by name.
package net.minecraft.world.item.enchantment;

public record Enchantment(String name) {
}
