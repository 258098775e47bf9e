package com.lannenor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * These are keys only. Item membership comes from data pack files under data/animalia/tags/item,
 * and a missing or empty tag matches no item.
 */
public final class ModItemTags {
	public static final TagKey<Item> RAW_MEAT = create("raw_meat");
	public static final TagKey<Item> MOHO_FOOD = create("moho_food");
	public static final TagKey<Item> RHINOCEROS_FOOD = create("rhinoceros_food");

	private ModItemTags() {
	}

	private static TagKey<Item> create(String name) {
		return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("animalia", name));
	}
}
