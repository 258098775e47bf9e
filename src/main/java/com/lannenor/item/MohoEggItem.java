/*
 * Lets a player place Moho eggs as blocks or add them to an existing clutch, carrying each egg's
 * hatch time between the item and the block. useOn first checks the clicked block and the block
 * above it for an egg block, and if it finds one it routes to addEggToClutch. Otherwise
 * resolvePlacePos picks a spot, a new egg block is set there and it is given the egg. The hatch
 * time comes from the stack's custom data when createEggStack wrote it, or else from the current
 * game time plus the hatch delay.
 */
package com.lannenor.item;

import com.lannenor.block.MohoEggBlock;
import com.lannenor.block.entity.MohoEggBlockEntity;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class MohoEggItem extends Item {
	public MohoEggItem(Properties properties) {
		// Limited to one item per stack, so each stack holds a single stored hatch time.
		super(properties.stacksTo(1));
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		ItemStack stack = context.getItemInHand();
		BlockPos clickedPos = context.getClickedPos();

		if (level.getBlockState(clickedPos).is(ModBlocks.MOHO_EGG.get())) {
			return addEggToClutch(context, clickedPos);
		}
		// Clicking the block under a clutch also joins that clutch instead of placing a second egg
		// block.
		if (level.getBlockState(clickedPos.above()).is(ModBlocks.MOHO_EGG.get())) {
			return addEggToClutch(context, clickedPos.above());
		}

		BlockPos placePos = resolvePlacePos(context, level);
		// The spot is checked again here because resolvePlacePos's fallback, the neighbour on the
		// clicked face, has not yet been tested for space or support.
		if (!level.isEmptyBlock(placePos) || !MohoEggBlock.hasSturdySupport(level, placePos)) {
			return InteractionResult.FAIL;
		}
		if (level.isClientSide) {
			return InteractionResult.SUCCESS;
		}

		level.setBlock(placePos, ModBlocks.MOHO_EGG.get().defaultBlockState(), Block.UPDATE_ALL);
		// If no egg block entity appears, or it refuses the egg, the block that was just placed is
		// removed so no empty clutch is left behind.
		if (!(level.getBlockEntity(placePos) instanceof MohoEggBlockEntity eggBlockEntity)
			|| !eggBlockEntity.addEgg(readHatchGameTime(stack, level))) {
			level.removeBlock(placePos, false);
			return InteractionResult.FAIL;
		}

		consumeOne(context, stack);
		level.playSound(null, placePos, SoundEvents.TURTLE_EGG_CRACK, SoundSource.BLOCKS, 0.8F, 1.0F);
		return InteractionResult.SUCCESS;
	}

	private InteractionResult addEggToClutch(UseOnContext context, BlockPos clutchPos) {
		Level level = context.getLevel();
		if (level.isClientSide) {
			return InteractionResult.SUCCESS;
		}
		// A full clutch (eggCount at MAX_EGGS) fails before addEgg is called, and no item is
		// consumed.
		if (!(level.getBlockEntity(clutchPos) instanceof MohoEggBlockEntity eggBlockEntity)
			|| eggBlockEntity.eggCount() >= MohoEggBlockEntity.MAX_EGGS
			|| !eggBlockEntity.addEgg(readHatchGameTime(context.getItemInHand(), level))) {
			return InteractionResult.FAIL;
		}
		consumeOne(context, context.getItemInHand());
		level.playSound(null, clutchPos, SoundEvents.TURTLE_EGG_CRACK, SoundSource.BLOCKS, 0.8F, 1.0F);
		return InteractionResult.SUCCESS;
	}

	public static ItemStack createEggStack(long hatchGameTime) {
		ItemStack stack = new ItemStack(ModItems.MOHO_EGG.get());
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong("MohoEggHatchGameTime", hatchGameTime));
		return stack;
	}

	private static long readHatchGameTime(ItemStack stack, Level level) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		if (tag.contains("MohoEggHatchGameTime")) {
			return tag.getLong("MohoEggHatchGameTime");
		}
		// Eggs with no stored time start fresh: at game time 1000 they hatch at 1000 +
		// HATCH_TIME_TICKS.
		return level.getGameTime() + MohoEggBlock.HATCH_TIME_TICKS;
	}

	private static BlockPos resolvePlacePos(UseOnContext context, Level level) {
		BlockPos aboveClicked = context.getClickedPos().above();
		if (level.isEmptyBlock(aboveClicked) && MohoEggBlock.hasSturdySupport(level, aboveClicked)) {
			return aboveClicked;
		}
		return context.getClickedPos().relative(context.getClickedFace());
	}

	private static void consumeOne(UseOnContext context, ItemStack stack) {
		// Creative players keep the item, and so do uses that have no player.
		if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) {
			stack.shrink(1);
		}
	}
}
