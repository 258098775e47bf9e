/*
 * Keeps a crocodile egg clutch in the world as a block whose state records which of four corner
 * slots hold an egg, while its block entity holds the eggs themselves. Placement checks and
 * survival both go through hasSturdySupport, and a neighbour update that fails it turns the block
 * into air. Hatching is driven two ways: by the server-side ticker from getTicker and by
 * randomTick, which adds bonus progress. Stepping on, falling on or sneak-breaking the clutch
 * reaches into the block entity to crack every egg or to drop each one as an item.
 */
package com.lannenor.block;

import com.lannenor.block.entity.CrocodileEggBlockEntity;
import com.lannenor.block.entity.CrocodileEggData;
import com.lannenor.entity.Crocodile;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModBlockEntities;
import com.lannenor.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block for a clutch of up to four crocodile eggs. Each EGG_n property marks an occupied slot;
 * the eggs' data, damage and hatching live in CrocodileEggBlockEntity, which GeckoLib draws.
 */
public final class CrocodileEggBlock extends BaseEntityBlock {
    /**
     * The codec ignores the properties it is given and always builds the fixed block, since the
     * constructor sets its own properties.
     */
    public static final MapCodec<CrocodileEggBlock> CODEC = simpleCodec(properties -> new CrocodileEggBlock());
    public static final BooleanProperty EGG_1 = BooleanProperty.create("egg1");
    public static final BooleanProperty EGG_2 = BooleanProperty.create("egg2");
    public static final BooleanProperty EGG_3 = BooleanProperty.create("egg3");
    public static final BooleanProperty EGG_4 = BooleanProperty.create("egg4");
    /** Crack stage of the clutch; the block entity keeps the per-egg stages and holds this at 0. */
    public static final IntegerProperty HATCH = IntegerProperty.create("hatch", 0, CrocodileEggBlockEntity.MAX_DAMAGE_STAGE);
    /**
     * Slot index n pairs EGG_PROPERTIES.get(n) with EGG_SHAPES[n]; getShape relies on both lists
     * having four entries in the same order.
     */
    private static final List<BooleanProperty> EGG_PROPERTIES = List.of(EGG_1, EGG_2, EGG_3, EGG_4);
    // One shape per egg slot, in the same order as EGG_PROPERTIES.
    private static final VoxelShape[] EGG_SHAPES = new VoxelShape[] {
            Block.box(3.0, 0.0, 3.0, 7.0, 5.0, 7.0),
            Block.box(9.0, 0.0, 3.0, 13.0, 5.0, 7.0),
            Block.box(3.0, 0.0, 9.0, 7.0, 5.0, 13.0),
            Block.box(9.0, 0.0, 9.0, 13.0, 5.0, 13.0)
    };

    public CrocodileEggBlock() {
        // randomTicks is what makes the game call randomTick at all, and noOcclusion keeps the
        // small egg shapes from hiding the faces of neighbouring blocks.
        super(BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.METAL).randomTicks().noOcclusion());
        // A fresh block shows one egg in slot 0, uncracked; the block entity syncs the rest.
        registerDefaultState(stateDefinition.any().setValue(EGG_1, true).setValue(EGG_2, false)
                .setValue(EGG_3, false).setValue(EGG_4, false).setValue(HATCH, 0));
    }

    @Override
    protected MapCodec<CrocodileEggBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property set in the constructor must be listed here, or setValue there throws for
        // an unknown property.
        builder.add(EGG_1, EGG_2, EGG_3, EGG_4, HATCH);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrocodileEggBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server counts down to hatching.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.CROCODILE_EGG.get(), CrocodileEggBlockEntity::serverTick);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With this render shape the block has no baked model of its own, and only the block
        // entity renderer draws it.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Survival reads only the position and the world, not the state, so a clutch of any size
        // survives on the same terms.
        return hasSturdySupport(level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The clutch is lost when its support goes or the cell floods.
        if (!canSurvive(state, level, pos)) {
            // This path never reaches playerWillDestroy, so it never drops the egg items that a
            // sneaking break gives.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getBlockEntity(pos) instanceof CrocodileEggBlockEntity eggBlockEntity) {
            // Each random tick adds RANDOM_TICK_HATCH_BONUS_TICKS of progress on top of the
            // ticker's count; the instanceof check skips a cell whose block entity is missing or
            // of another type.
            eggBlockEntity.advanceHatchProgress(CrocodileEggBlockEntity.RANDOM_TICK_HATCH_BONUS_TICKS);
        }
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Walking over the clutch cracks it now and then; a crocodile treads carefully.
        if (level.random.nextInt(100) == 0) {
            damageEggs(level, pos, entity);
        }
        super.stepOn(level, pos, state, entity);
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // Any positive fall distance, however short, cracks every egg; a distance of zero does
        // not.
        if (fallDistance > 0.0F) {
            damageEggs(level, pos, entity);
        }
        super.fallOn(level, state, pos, entity, fallDistance);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Sneaking while breaking takes every egg as an item carrying its data, then empties the
        // clutch before the normal break runs.
        if (!level.isClientSide && player.isShiftKeyDown()
                && level.getBlockEntity(pos) instanceof CrocodileEggBlockEntity eggBlockEntity
                && eggBlockEntity.eggCount() > 0) {
            // One item for each stored egg: a clutch of three drops three items, each carrying its
            // own egg's saved data under ITEM_EGG_DATA_TAG.
            for (CrocodileEggData egg : eggBlockEntity.eggs()) {
                ItemStack stack = new ItemStack(ModItems.CROCODILE_EGG.get());
                // CustomData.update edits a copy of the stack's custom data and writes it back, so
                // any data already on the stack is kept alongside the egg tag.
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(CrocodileEggBlockEntity.ITEM_EGG_DATA_TAG, egg.save()));
                popResource(level, pos, stack);
            }
            eggBlockEntity.clearEggs();
            // The advancement is granted only when the breaker is a server player; the eggs drop
            // either way.
            if (player instanceof ServerPlayer serverPlayer) {
                ForgeEventBusEvents.awardAnimaliaAdvancement(serverPlayer,
                        ForgeEventBusEvents.CAREFUL_CROCODILE_EGG_ADVANCEMENT, ForgeEventBusEvents.CAREFUL_CROCODILE_EGG_CRITERION);
            }
        }
        // The super call still runs after the clutch is emptied, so a sneaking break and a plain
        // break end in the same break handling.
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Starting from an empty shape means a state with no egg slot set gives an empty shape.
        // Example: egg1 and egg4 set gives the union of the two opposite corner boxes, each 4 by 5
        // by 4 pixels.
        VoxelShape result = Shapes.empty();
        for (int slot = 0; slot < EGG_PROPERTIES.size(); slot++) {
            if (state.getValue(EGG_PROPERTIES.get(slot))) {
                result = Shapes.or(result, EGG_SHAPES[slot]);
            }
        }
        // optimize merges the joined boxes into one simpler shape before it is returned.
        return result.optimize();
    }

    /** A clutch needs an air cell with the same support rule used for survival. */
    public static boolean isValidEggPosition(BlockGetter level, BlockPos pos) {
        // Used before a new clutch is placed; unlike canSurvive, it also demands that the cell
        // itself is air.
        return level.getBlockState(pos).isAir() && hasSturdySupport(level, pos);
    }

    /** A sturdy top face below and no fluid in the egg's own cell. */
    public static boolean hasSturdySupport(BlockGetter level, BlockPos pos) {
        // Example: a water-filled cell above stone fails, because the fluid check comes first, and
        // a dry cell above air fails the face check.
        BlockPos support = pos.below();
        return level.getFluidState(pos).isEmpty()
                && level.getBlockState(support).isFaceSturdy(level, support, Direction.UP);
    }

    private static void damageEggs(Level level, BlockPos pos, Entity entity) {
        // Server-side living entities other than crocodiles crack the clutch.
        if (!level.isClientSide && entity instanceof LivingEntity && !(entity instanceof Crocodile)
                && level.getBlockEntity(pos) instanceof CrocodileEggBlockEntity eggBlockEntity) {
            // Every egg is damaged at once, whatever the entity's size or speed.
            eggBlockEntity.damageAllEggs();
        }
    }
}
