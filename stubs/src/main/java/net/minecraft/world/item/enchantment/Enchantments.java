// Stand-in for net.minecraft.world.item.enchantment.Enchantments: keys of the vanilla enchantments the mod names (registered built in here).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = register("depth_strider");

    private static ResourceKey<Enchantment> register(String id) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        // Vanilla loads enchantments from data packs; here each key also gets a built-in,
        // name-only entry.
        Registry.register(BuiltInRegistries.ENCHANTMENT, location, new Enchantment(id));
        return ResourceKey.create(Registries.ENCHANTMENT, location);
    }
}
