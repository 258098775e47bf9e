/*
 * Defines the boots' armor material as a direct holder: one armor point for boots only,
 * enchantability 12, the chain equip sound, one texture layer, and zero toughness and knockback
 * resistance.
 */
package com.lannenor.item;

import com.lannenor.registry.ModItems;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/// Armor material for the hippopotamus pelt boots, repaired with thick hippopotamus pelt.
public final class HippopotamusPeltArmorMaterial {
    /**
     * The boots' constructor multiplies this by the boot type's base durability to set their
     * maximum damage.
     */
    public static final int DURABILITY_MULTIPLIER = 15;

    /**
     * A direct holder wraps the material without a registry entry.
     */
    public static final Holder<ArmorMaterial> INSTANCE = Holder.direct(new ArmorMaterial(
            Map.of(
                    // Boots give one armor point.
                    ArmorItem.Type.BOOTS, 1
            ),
            12,
            SoundEvents.ARMOR_EQUIP_CHAIN,
            () -> Ingredient.of(new ItemLike[]{ModItems.THICK_HIPPOPOTAMUS_PELT.get()}),
            List.of(new ArmorMaterial.Layer(
                    ResourceLocation.fromNamespaceAndPath("animalia", "hippopotamus_pelt")
            )),
            0.0F,
            0.0F
    ));

    private HippopotamusPeltArmorMaterial() {
    }
}
