// Stand-in for net.minecraft.world.item.ArmorMaterial: skeleton, members added as the mod calls them.
package net.minecraft.world.item;

public record ArmorMaterial(java.util.Map<ArmorItem.Type, Integer> defense, int enchantmentValue, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound, java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> repairIngredient, java.util.List<Layer> layers, float toughness, float knockbackResistance) {
    public record Layer(net.minecraft.resources.ResourceLocation assetName) {
    }
}
