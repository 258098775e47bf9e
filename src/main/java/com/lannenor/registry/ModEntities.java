/*
 * Registers the six animal entity types with their hitbox sizes, mob categories and client
 * tracking ranges. Each type is built inside its supplier, which runs only after register has
 * attached the deferred register to the mod event bus and the registry event fires.
 */
package com.lannenor.registry;

import com.lannenor.entity.Crocodile;
import com.lannenor.entity.Elephant;
import com.lannenor.entity.Hippo;
import com.lannenor.entity.Jaguar;
import com.lannenor.entity.Moho;
import com.lannenor.entity.Rhinoceros;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
	private static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "animalia");

	/**
	 * sized takes width, then height, in blocks. clientTrackingRange is in chunks, so 8 lets
	 * clients track a jaguar up to 128 blocks away, against 160 blocks for the range-10 animals.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<Jaguar>> JAGUAR =
			ENTITIES.register("jaguar", () ->
					EntityType.Builder.of(Jaguar::new, MobCategory.CREATURE)
							.sized(0.95F, 1.38F)
							.clientTrackingRange(8)
							.build("jaguar"));

	public static final DeferredHolder<EntityType<?>, EntityType<Crocodile>> CROCODILE =
			ENTITIES.register("crocodile", () ->
					EntityType.Builder.of(Crocodile::new, MobCategory.CREATURE)
							.sized(1.95F, 0.80F)
							.clientTrackingRange(10)
							.build("crocodile"));

	/**
	 * Registered under the id hippopotamus although the field is named HIPPO; data files and
	 * commands use the id.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<Hippo>> HIPPO =
			ENTITIES.register("hippopotamus", () ->
					EntityType.Builder.of(Hippo::new, MobCategory.CREATURE)
							.sized(2.76F, 2.04F)
							.clientTrackingRange(10)
							.build("hippopotamus"));

	public static final DeferredHolder<EntityType<?>, EntityType<Rhinoceros>> RHINOCEROS =
			ENTITIES.register("rhinoceros", () ->
					EntityType.Builder.of(Rhinoceros::new, MobCategory.CREATURE)
							.sized(2.7F, 2.35F)
							.clientTrackingRange(10)
							.build("rhinoceros"));

	public static final DeferredHolder<EntityType<?>, EntityType<Elephant>> ELEPHANT =
			ENTITIES.register("elephant", () ->
					EntityType.Builder.of(Elephant::new, MobCategory.CREATURE)
							.sized(3.2F, 3.9F)
							.clientTrackingRange(10)
							.build("elephant"));

	/**
	 * The only AMBIENT entry, so moho count toward a different spawn cap than the CREATURE
	 * animals; updateInterval(3) sends their movement updates every third tick.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<Moho>> MOHO =
			ENTITIES.register("moho", () ->
					EntityType.Builder.of(Moho::new, MobCategory.AMBIENT)
							.sized(0.6F, 0.9F)
							.clientTrackingRange(8)
							.updateInterval(3)
							.build("moho"));

	private ModEntities() {
	}

	public static void register(IEventBus eventBus) {
		ENTITIES.register(eventBus);
	}
}
