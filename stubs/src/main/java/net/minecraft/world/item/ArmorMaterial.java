// Stand-in for net.minecraft.world.item.ArmorMaterial: an armour material: defence per piece, enchantability, sounds, repair item.
package net.minecraft.world.item;

public record ArmorMaterial(java.util.Map<ArmorItem.Type, Integer> defense, int enchantmentValue, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound, java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> repairIngredient, java.util.List<Layer> layers, float toughness, float knockbackResistance) {
    public record Layer(net.minecraft.resources.ResourceLocation assetName) {
    }
}
