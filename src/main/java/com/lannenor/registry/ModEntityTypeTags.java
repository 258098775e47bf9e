/*
 * Declares entity type tag keys in the animalia namespace for other code to check entities
 * against. Which entity types each tag holds is set by data pack tag files, so a missing file
 * leaves that tag matching nothing.
 */
package com.lannenor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class ModEntityTypeTags {
	public static final TagKey<EntityType<?>> JAGUAR_PREY = create("jaguar_prey");
	public static final TagKey<EntityType<?>> HIPPO_IGNORED_HERBIVORES = create("hippo_ignored_herbivores");
	public static final TagKey<EntityType<?>> HIPPO_FEAR_IMMUNE = create("hippo_fear_immune");
	public static final TagKey<EntityType<?>> MOHO_FEAR_IGNORED = create("moho_fear_ignored");

	private ModEntityTypeTags() {
	}

	private static TagKey<EntityType<?>> create(String name) {
		return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("animalia", name));
	}
}
