/*
 * Declares block tag keys in the animalia namespace for other code to test blocks against; which
 * blocks each tag holds comes from data pack tag files, not from this class.
 */
package com.lannenor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ModBlockTags {
	public static final TagKey<Block> CROCODILE_SPAWNABLE_ON = create("crocodile_spawnable_on");
	public static final TagKey<Block> ELEPHANT_SPAWNABLE_ON = create("elephant_spawnable_on");
	public static final TagKey<Block> ELEPHANT_BREAKABLE = create("elephant_breakable");
	public static final TagKey<Block> RHINOCEROS_BREAKABLE = create("rhinoceros_breakable");

	private ModBlockTags() {
	}

	/**
	 * Example: create("elephant_breakable") yields the key animalia:elephant_breakable in the
	 * block registry.
	 */
	private static TagKey<Block> create(String name) {
		return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("animalia", name));
	}
}
