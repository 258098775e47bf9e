// Stand-in for net.minecraft.stats.Stats: the statistics the mod awards (custom stats are plain ids).
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final ResourceLocation ANIMALS_BRED = ResourceLocation.withDefaultNamespace("animals_bred");
    public static final StatType<Item> ITEM_USED = new StatType<>("used");

    private Stats() {
    }
}
