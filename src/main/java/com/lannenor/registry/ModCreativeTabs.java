/*
 * Registers one creative mode tab, "animalia", with the translation key itemGroup.animalia as its
 * title and the mod's logo item as its icon. Both the icon and the item list are lambdas, so the
 * ModItems holders are resolved only when the game builds the tab, not when this class loads. The
 * tab shows exactly the items passed to output.accept, in the order they are accepted.
 */
package com.lannenor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
	private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "animalia");

	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ANIMALIA = CREATIVE_TABS.register("animalia", () ->
			CreativeModeTab.builder()
					.title(Component.translatable("itemGroup.animalia"))
					.icon(() -> ModItems.ANIMALIA_LOGO.get().getDefaultInstance())
					.displayItems((parameters, output) -> {
						output.accept(ModItems.JAGUAR_PELT.get());
						output.accept(ModItems.JAGUAR_PELT_CAPE.get());
						output.accept(ModItems.JAGUAR_PELT_CARPET.get());
						output.accept(ModItems.CROCODILE_TOOTH.get());
						output.accept(ModItems.WATER_DAGGER.get());
						output.accept(ModItems.CROCODILE_EGG.get());
						output.accept(ModItems.THICK_HIPPOPOTAMUS_PELT.get());
						output.accept(ModItems.HIPPOPOTAMUS_PELT_BOOTS.get());
						output.accept(ModItems.HIPPOPOTAMUS_SWEAT_BOTTLE.get());
						output.accept(ModItems.RHINOCEROS_HORN.get());
						output.accept(ModItems.DECORATED_RHINOCEROS_HORN.get());
						output.accept(ModItems.RHINOCEROS_FIGURINE.get());
						output.accept(ModItems.ELEPHANT_FIGURINE.get());
						output.accept(ModItems.IVORY.get());
						output.accept(ModItems.MOHO_EGG.get());
						output.accept(ModItems.IVORY_BLOCK.get());
						output.accept(ModItems.SMOOTH_IVORY_BLOCK.get());
						output.accept(ModItems.SMOOTH_IVORY_STAIRS.get());
						output.accept(ModItems.SMOOTH_IVORY_SLAB.get());
						output.accept(ModItems.SMOOTH_IVORY_WALL.get());
						output.accept(ModItems.POLISHED_IVORY_BLOCK.get());
						output.accept(ModItems.POLISHED_IVORY_STAIRS.get());
						output.accept(ModItems.POLISHED_IVORY_SLAB.get());
						output.accept(ModItems.IVORY_BRICKS.get());
						output.accept(ModItems.IVORY_BRICK_STAIRS.get());
						output.accept(ModItems.IVORY_BRICK_SLAB.get());
						output.accept(ModItems.IVORY_BRICK_WALL.get());
						output.accept(ModItems.IVORY_PILLAR.get());
						output.accept(ModItems.CHISELED_IVORY_BLOCK.get());
						output.accept(ModItems.JAGUAR_SPAWN_EGG.get());
						output.accept(ModItems.CROCODILE_SPAWN_EGG.get());
						output.accept(ModItems.HIPPO_SPAWN_EGG.get());
						output.accept(ModItems.RHINOCEROS_SPAWN_EGG.get());
						output.accept(ModItems.ELEPHANT_SPAWN_EGG.get());
						output.accept(ModItems.MOHO_SPAWN_EGG.get());
					})
					.build()
	);

	private ModCreativeTabs() {
	}

	/**
	 * Must be called with the mod event bus; without this call the tab is never registered.
	 */
	public static void register(IEventBus eventBus) {
		CREATIVE_TABS.register(eventBus);
	}
}
