/*
 * Handles right-clicking with a single crocodile egg. It first reads the egg's data from the
 * stack, either saved custom data or a freshly rolled wild egg. It then adds that egg to an
 * existing clutch block at or directly above the clicked block, or places a new clutch block on a
 * supported empty spot and seeds it with the egg. Validation runs on both sides, but the block
 * change, the egg insertion and the stack shrink happen only on the server.
 */
package com.lannenor.item;

import com.lannenor.block.CrocodileEggBlock;
import com.lannenor.block.entity.CrocodileEggBlockEntity;
import com.lannenor.block.entity.CrocodileEggData;
import com.lannenor.registry.ModBlocks;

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
import net.minecraft.world.level.block.state.BlockState;

/// Item form of a crocodile egg. Using it on a sturdy surface places it; using it on a clutch adds it there.
public class CrocodileEggItem extends Item {
    public CrocodileEggItem(Properties properties) {
        // Limits stacks to one item, so the custom data read from a stack describes exactly the
        // one egg that is placed.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();
        BlockPos clickedPos = context.getClickedPos();
        // Read before choosing a branch, so the same egg data goes into whichever clutch receives
        // it.
        CrocodileEggData eggData = readEggData(stack, level);
        if (level.getBlockState(clickedPos).is(ModBlocks.CROCODILE_EGG.get())) {
            return addEggToClutch(context, level, stack, clickedPos, eggData);
        }
        // Clicking the block a clutch sits on counts as clicking the clutch itself; for example,
        // clicking the sand under an egg block at y=65 adds to the clutch at y=65.
        if (level.getBlockState(clickedPos.above()).is(ModBlocks.CROCODILE_EGG.get())) {
            return addEggToClutch(context, level, stack, clickedPos.above(), eggData);
        }

        BlockPos placePos = resolvePlacePos(context, level);
        // Fails when the chosen spot is occupied or has no sturdy support beneath it. This is
        // needed because the face-neighbour fallback from resolvePlacePos was not checked there.
        if (!level.isEmptyBlock(placePos) || !canPlayerPlaceEgg(level, placePos)) {
            return InteractionResult.FAIL;
        }
        // The client reports success after validation and leaves placement to the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!level.isClientSide) {
            BlockState state = ModBlocks.CROCODILE_EGG.get().defaultBlockState();
            // The block must exist first, so that its block entity is created and can receive the
            // egg.
            level.setBlock(placePos, state, Block.UPDATE_ALL);
            if (level.getBlockEntity(placePos) instanceof CrocodileEggBlockEntity eggBlockEntity) {
                eggBlockEntity.addEgg(eggData);
            }
            // When there is no player, or the player is in creative mode, the stack is left
            // untouched.
            if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // With a null player, the sound is sent to every nearby client, including the user's own.
        level.playSound(null, placePos, SoundEvents.TURTLE_EGG_CRACK, SoundSource.BLOCKS, 0.8F, 1.0F);
        // Only the server reaches this line, so the result is the non-client form of sidedSuccess.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static InteractionResult addEggToClutch(
            UseOnContext context,
            Level level,
            ItemStack stack,
            BlockPos clutchPos,
            CrocodileEggData eggData
    ) {
        // The client predicts success without checking capacity; the server checks below decide
        // the real outcome.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(clutchPos) instanceof CrocodileEggBlockEntity eggBlockEntity) {
            // A full clutch rejects the egg before addEgg is tried. addEgg can still refuse on its
            // own, and in either case the stack is not consumed.
            if (eggBlockEntity.eggCount() >= CrocodileEggBlockEntity.MAX_EGGS) {
                return InteractionResult.FAIL;
            }
            if (!eggBlockEntity.addEgg(eggData)) {
                return InteractionResult.FAIL;
            }
            if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) {
                stack.shrink(1);
            }
            level.playSound(null, clutchPos, SoundEvents.TURTLE_EGG_CRACK, SoundSource.BLOCKS, 0.8F, 1.0F);
            return InteractionResult.SUCCESS;
        }
        // Reached when the egg block at clutchPos has no egg block entity.
        return InteractionResult.FAIL;
    }

    /**
     * Prefers the block above the clicked one when it is empty and supported, whatever face was
     * hit. Otherwise it falls back to the neighbour on the clicked face, which useOn then
     * validates.
     */
    private static BlockPos resolvePlacePos(UseOnContext context, Level level) {
        BlockPos clickedPos = context.getClickedPos();
        BlockPos aboveClicked = clickedPos.above();
        if (level.isEmptyBlock(aboveClicked) && canPlayerPlaceEgg(level, aboveClicked)) {
            return aboveClicked;
        }
        return clickedPos.relative(context.getClickedFace());
    }

    private static boolean canPlayerPlaceEgg(Level level, BlockPos pos) {
        return CrocodileEggBlock.hasSturdySupport(level, pos);
    }

    private static CrocodileEggData readEggData(ItemStack stack, Level level) {
        // A stack with no custom data falls back to the empty component, so it reads as a fresh
        // wild egg below.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("CrocodileEgg")) {
            // Both paths receive the current game time; a wild egg also draws from the level's
            // random source.
            return CrocodileEggData.load(tag.getCompound("CrocodileEgg"), level.getGameTime());
        }
        return CrocodileEggData.randomWild(level.getGameTime(), level.random);
    }
}
