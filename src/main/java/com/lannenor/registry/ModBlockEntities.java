/*
 * Registers block entity types for the two egg blocks, each bound to a single block from
 * ModBlocks. Both types are built inside suppliers that run only after register has attached the
 * deferred register to the mod event bus and the registry event fires.
 */
package com.lannenor.registry;

import com.lannenor.block.entity.CrocodileEggBlockEntity;
import com.lannenor.block.entity.MohoEggBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "animalia");

	/**
	 * The supplier calls ModBlocks.CROCODILE_EGG.get(), so that block must already be registered
	 * when it runs. The resulting type accepts block entities on that one block only.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrocodileEggBlockEntity>> CROCODILE_EGG =
			BLOCK_ENTITIES.register("crocodile_egg", () ->
					BlockEntityType.Builder.of(CrocodileEggBlockEntity::new, new Block[]{ModBlocks.CROCODILE_EGG.get()}).build(null));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MohoEggBlockEntity>> MOHO_EGG =
			BLOCK_ENTITIES.register("moho_egg", () ->
					BlockEntityType.Builder.of(MohoEggBlockEntity::new, new Block[]{ModBlocks.MOHO_EGG.get()}).build(null));

	private ModBlockEntities() {
	}

	public static void register(IEventBus eventBus) {
		BLOCK_ENTITIES.register(eventBus);
	}
}
