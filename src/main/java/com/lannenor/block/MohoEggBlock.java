/*
 * Holds a clutch of up to five eggs, with one boolean state property per egg slot and the egg data
 * kept in a MohoEggBlockEntity. The block survives only on a sturdy upward face with no fluid in
 * its own space. A neighbour change that breaks that rule turns it into air. Its outline and
 * collision shape is the union of the boxes of the slots that are filled. A scheduled tick hands
 * hatching to the block entity. A living non-Moho entity landing on the block destroys the whole
 * clutch with no drops, and a sneaking player breaking it gets one egg item per stored egg.
 */
package com.lannenor.block;

import com.lannenor.block.entity.MohoEggBlockEntity;
import com.lannenor.entity.Moho;
import com.lannenor.item.MohoEggItem;
import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class MohoEggBlock extends BaseEntityBlock implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties; codec() returns this instance.
     */
    public static final MapCodec<MohoEggBlock> CODEC = simpleCodec(MohoEggBlock::new);
    public static final BooleanProperty EGG_1 = BooleanProperty.create("egg1");
    public static final BooleanProperty EGG_2 = BooleanProperty.create("egg2");
    public static final BooleanProperty EGG_3 = BooleanProperty.create("egg3");
    public static final BooleanProperty EGG_4 = BooleanProperty.create("egg4");
    public static final BooleanProperty EGG_5 = BooleanProperty.create("egg5");
    public static final int HATCH_TIME_TICKS = 36000;
    /**
     * The index in this list is the slot number, matching EGG_SHAPES; getShape and eggCount both
     * walk it in this order.
     */
    public static final List<BooleanProperty> EGG_PROPERTIES = List.of(EGG_1, EGG_2, EGG_3, EGG_4, EGG_5);

    // One shape per egg slot, in the same order as EGG_PROPERTIES.
    private static final VoxelShape[] EGG_SHAPES = new VoxelShape[] {
            Block.box(5.0, 0.0, 10.0, 8.0, 3.0, 13.0),
            Block.box(2.0, 0.0, 6.0, 5.0, 4.0, 9.0),
            Block.box(5.0, 0.0, 2.0, 8.0, 4.0, 5.0),
            Block.box(9.0, 0.0, 4.0, 12.0, 3.0, 7.0),
            Block.box(10.0, 0.0, 9.0, 13.0, 4.0, 12.0)
    };

    public MohoEggBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only slot one starts filled, so a block placed in its default state shows a single egg.
        registerDefaultState(stateDefinition.any().setValue(EGG_1, true).setValue(
                EGG_2, false).setValue(EGG_3, false).setValue(EGG_4, false).setValue(EGG_5, false));
    }

    @Override
    protected MapCodec<MohoEggBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All five flags must be registered here, otherwise the setValue calls in the constructor
        // fail on an unknown property.
        builder.add(EGG_1, EGG_2, EGG_3, EGG_4, EGG_5);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MohoEggBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Returns MODEL because BaseEntityBlock otherwise renders nothing from the block model.
        return RenderShape.MODEL;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return hasSturdySupport(level, pos);
    }

    @Override
    public BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighborState,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighborPos) {
        // Losing the support below, or fluid entering the space, replaces the block with air
        // during the neighbour update, and no items drop.
        if (!canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }

        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick that arrives after the block was swapped out, or after it lost support, just
        // clears the position.
        if (!state.is(this) || !canSurvive(state, level, pos)) {
            level.removeBlock(pos, false);
            return;
        }

        // Hatching is left entirely to the block entity; a block with no matching block entity is
        // removed instead of being kept empty.
        if (level.getBlockEntity(pos) instanceof MohoEggBlockEntity eggBlockEntity) {
            eggBlockEntity.hatchDueEggs();
        } else {
            level.removeBlock(pos, false);
        }
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // Any living entity except a Moho that lands with a positive fall distance breaks every
        // egg at once, server side only; super.fallOn still applies the normal fall handling.
        if (!level.isClientSide && entity instanceof LivingEntity && !(entity instanceof Moho) && fallDistance > 0.0F) {
            breakClutch(level, pos, state);
        }

        super.fallOn(level, state, pos, entity, fallDistance);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide
                && player.isShiftKeyDown()
                && level.getBlockEntity(pos) instanceof MohoEggBlockEntity eggBlockEntity) {
            // Sneak-breaking drops one item per stored egg, each carrying that egg's hatch game
            // time, and then empties the block entity's list. Without sneaking, this code drops no
            // egg items.
            for (MohoEggBlockEntity.EggEntry egg : eggBlockEntity.eggs()) {
                popResource(level, pos, MohoEggItem.createEggStack(egg.hatchGameTime()));
            }
            eggBlockEntity.clearEggs();
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Example: with egg1 and egg3 set, the result is the union of EGG_SHAPES[0] and
        // EGG_SHAPES[2]; with no flags set it stays empty.
        VoxelShape result = Shapes.empty();
        for (int slot = 0; slot < EGG_PROPERTIES.size(); slot++) {
            if (state.getValue(EGG_PROPERTIES.get(slot))) {
                result = Shapes.or(result, EGG_SHAPES[slot]);
            }
        }
        return result.optimize();
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same union, so entities rest on top of the egg boxes, at most four
        // pixels high.
        return getShape(state, level, pos, context);
    }

    public static boolean isValidNestPosition(BlockGetter level, BlockPos pos) {
        // A nest spot must be air now and also meet the same support rule that canSurvive uses.
        return level.getBlockState(pos).isAir() && hasSturdySupport(level, pos);
    }

    public static boolean hasSturdySupport(BlockGetter level, BlockPos pos) {
        // The support is the block directly below; any fluid in the nest position itself rejects
        // it, whatever lies beneath.
        BlockPos support = pos.below();
        return level.getFluidState(pos).isEmpty()
                && level.getBlockState(support).isFaceSturdy(level, support, Direction.UP);
    }

    public void breakFromExactLanding(Level level, BlockPos pos, BlockState state) {
        breakClutch(level, pos, state);
    }

    /**
     * The effects use the state the caller passed in, but nothing happens once the block at pos is
     * no longer this block, so a second call on an already broken clutch is silent.
     */
    private void breakClutch(Level level, BlockPos pos, BlockState expectedState) {
        if (!level.getBlockState(pos).is(this)) {
            return;
        }

        level.playSound(
                null,
                pos,
                SoundEvents.TURTLE_EGG_BREAK,
                SoundSource.BLOCKS,
                0.8F,
                0.9F + level.random.nextFloat() * 0.2F);
        if (level instanceof ServerLevel serverLevel) {
            // Particle count scales with the clutch: one egg gives max(8, 6) = 8, three give 18
            // and five give 30.
            serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, expectedState),
                    pos.getX() + 0.5,
                    pos.getY() + 0.2,
                    pos.getZ() + 0.5,
                    Math.max(8, eggCount(expectedState) * 6),
                    0.3,
                    0.16,
                    0.3,
                    0.035);
        }
        level.levelEvent(2001, pos, Block.getId(expectedState));
        // The false flag means destroying the block drops nothing, so the eggs are lost.
        level.destroyBlock(pos, false);
    }

    /**
     * Counts the set egg flags, from 0 to 5.
     */
    private int eggCount(BlockState state) {
        int count = 0;
        for (BooleanProperty eggProperty : EGG_PROPERTIES) {
            if (state.getValue(eggProperty)) {
                count++;
            }
        }
        return count;
    }
}
