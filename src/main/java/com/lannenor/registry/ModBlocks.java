/*
 * Registers the mod's blocks: two egg blocks, a jaguar pelt carpet, a family of ivory building
 * blocks, and decorative horn and figurine blocks whose shapes are built here from boxes. Each
 * entry is a supplier that runs only once register has attached the deferred register to the mod
 * event bus and the block registry event fires, so the static fields hold holders, not blocks. The
 * ivory blocks share one property set, and the stairs read their base block's default state, which
 * ties each of them to an entry declared above it.
 */
package com.lannenor.registry;

import com.lannenor.block.CrocodileEggBlock;
import com.lannenor.block.HorizontalDecorativeBlock;
import com.lannenor.block.MohoEggBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
	/**
	 * Measured in Block.box pixel units, 16 per block, so a thinX box is 0.5 pixel, or 1/32 of a
	 * block, thick.
	 */
	private static final double COLLISION_PLANE_HALF_THICKNESS = 0.25D;

	private static final DeferredRegister<Block> BLOCKS =
			DeferredRegister.create(Registries.BLOCK, "animalia");

	/**
	 * The constructor reference means CrocodileEggBlock sets its own properties in a no-argument
	 * constructor.
	 */
	public static final DeferredHolder<Block, Block> CROCODILE_EGG =
			BLOCKS.register("crocodile_egg", CrocodileEggBlock::new);

	/**
	 * noOcclusion stops the game from treating the egg as a full cube that hides its neighbours'
	 * faces.
	 */
	public static final DeferredHolder<Block, Block> MOHO_EGG =
			BLOCKS.register("moho_egg", () ->
					new MohoEggBlock(BlockBehaviour.Properties.of().strength(0.25F).sound(SoundType.METAL).noOcclusion()));

	public static final DeferredHolder<Block, Block> JAGUAR_PELT_CARPET =
			BLOCKS.register("jaguar_pelt_carpet", () ->
					new CarpetBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.YELLOW_CARPET).mapColor(MapColor.COLOR_BROWN)));

	public static final DeferredHolder<Block, Block> IVORY_BLOCK =
			BLOCKS.register("ivory_block", () -> new RotatedPillarBlock(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> SMOOTH_IVORY_BLOCK =
			BLOCKS.register("smooth_ivory_block", () -> new Block(ivoryBlockProperties()));
	/**
	 * SMOOTH_IVORY_BLOCK.get() runs inside the supplier, so the base block must be registered
	 * first; it is declared above, and the deferred register adds entries in declaration order. If
	 * this entry were moved above its base block, get() would run on an unbound holder.
	 */
	public static final DeferredHolder<Block, Block> SMOOTH_IVORY_STAIRS =
			BLOCKS.register("smooth_ivory_stairs", () -> new StairBlock(SMOOTH_IVORY_BLOCK.get().defaultBlockState(), ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> SMOOTH_IVORY_SLAB =
			BLOCKS.register("smooth_ivory_slab", () -> new SlabBlock(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> SMOOTH_IVORY_WALL =
			BLOCKS.register("smooth_ivory_wall", () -> new WallBlock(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> POLISHED_IVORY_BLOCK =
			BLOCKS.register("polished_ivory_block", () -> new Block(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> POLISHED_IVORY_STAIRS =
			BLOCKS.register("polished_ivory_stairs", () -> new StairBlock(POLISHED_IVORY_BLOCK.get().defaultBlockState(), ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> POLISHED_IVORY_SLAB =
			BLOCKS.register("polished_ivory_slab", () -> new SlabBlock(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> IVORY_BRICKS =
			BLOCKS.register("ivory_bricks", () -> new Block(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> IVORY_BRICK_STAIRS =
			BLOCKS.register("ivory_brick_stairs", () -> new StairBlock(IVORY_BRICKS.get().defaultBlockState(), ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> IVORY_BRICK_SLAB =
			BLOCKS.register("ivory_brick_slab", () -> new SlabBlock(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> IVORY_BRICK_WALL =
			BLOCKS.register("ivory_brick_wall", () -> new WallBlock(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> IVORY_PILLAR =
			BLOCKS.register("ivory_pillar", () -> new RotatedPillarBlock(ivoryBlockProperties()));
	public static final DeferredHolder<Block, Block> CHISELED_IVORY_BLOCK =
			BLOCKS.register("chiseled_ivory_block", () -> new Block(ivoryBlockProperties()));
	/**
	 * Uses the ivory property set plus noOcclusion, unlike the horn and rhinoceros figurine, which
	 * use the lighter decorativeBlock properties.
	 */
	public static final DeferredHolder<Block, Block> ELEPHANT_FIGURINE =
			BLOCKS.register("elephant_figurine", () -> ivoryDecorativeBlock(elephantFigurineShape()));

	/**
	 * The true flag is passed to HorizontalDecorativeBlock as damagesFallingEntities; the
	 * rhinoceros figurine passes false.
	 */
	public static final DeferredHolder<Block, Block> RHINOCEROS_HORN =
			BLOCKS.register("rhinoceros_horn", () -> decorativeBlock(rhinocerosHornShape(), true));
	public static final DeferredHolder<Block, Block> DECORATED_RHINOCEROS_HORN =
			BLOCKS.register("decorated_rhinoceros_horn", () -> decorativeBlock(decoratedRhinocerosHornShape(), true));
	public static final DeferredHolder<Block, Block> RHINOCEROS_FIGURINE =
			BLOCKS.register("rhinoceros_figurine", () -> decorativeBlock(rhinocerosFigurineShape(), false));

	private ModBlocks() {
	}

	public static void register(IEventBus eventBus) {
		BLOCKS.register(eventBus);
	}

	/**
	 * Each call builds a new Properties object, so ivoryDecorativeBlock can add noOcclusion
	 * without affecting the other ivory blocks. strength(1.75, 4.5) sets hardness and blast
	 * resistance, and requiresCorrectToolForDrops makes breaking without the right tool drop
	 * nothing.
	 */
	private static BlockBehaviour.Properties ivoryBlockProperties() {
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.SAND)
				.strength(1.75F, 4.5F)
				.sound(SoundType.BONE_BLOCK)
				.requiresCorrectToolForDrops();
	}

	/**
	 * strength(0.5F) sets both hardness and resistance to 0.5; the shape and the falling-damage
	 * flag pass straight to HorizontalDecorativeBlock.
	 */
	private static Block decorativeBlock(VoxelShape shape, boolean damagesFallingEntities) {
		return new HorizontalDecorativeBlock(BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.BONE_BLOCK).noOcclusion(), shape, damagesFallingEntities);
	}

	/**
	 * Uses the two-argument HorizontalDecorativeBlock constructor, so no falling-damage flag is
	 * passed here.
	 */
	private static Block ivoryDecorativeBlock(VoxelShape shape) {
		return new HorizontalDecorativeBlock(ivoryBlockProperties().noOcclusion(), shape);
	}

	/**
	 * The fourteen boxes use Block.box pixel coordinates from 0 to 16 and are merged into one
	 * shape by combine.
	 */
	private static VoxelShape elephantFigurineShape() {
		return combine(
				Block.box(4.0D, 0.0D, 5.0D, 7.0D, 6.0D, 8.0D),
				Block.box(4.0D, 6.0D, 5.0D, 12.0D, 13.0D, 16.0D),
				Block.box(5.5D, 8.0D, 1.0D, 10.5D, 14.0D, 5.0D),
				Block.box(5.5D, 13.0D, 5.0D, 10.5D, 14.0D, 6.0D),
				Block.box(1.5D, 9.0D, 3.0D, 5.5D, 14.0D, 4.0D),
				Block.box(5.5D, 5.0D, 0.0D, 6.5D, 6.0D, 2.0D),
				Block.box(5.5D, 6.0D, 1.0D, 6.5D, 8.0D, 2.0D),
				Block.box(7.0D, 3.0D, 0.0D, 9.0D, 10.0D, 2.0D),
				Block.box(4.0D, 0.0D, 13.0D, 7.0D, 6.0D, 16.0D),
				Block.box(9.0D, 0.0D, 13.0D, 12.0D, 6.0D, 16.0D),
				Block.box(9.0D, 0.0D, 5.0D, 12.0D, 6.0D, 8.0D),
				Block.box(9.5D, 5.0D, 0.0D, 10.5D, 6.0D, 2.0D),
				Block.box(9.5D, 6.0D, 1.0D, 10.5D, 8.0D, 2.0D),
				Block.box(10.5D, 9.0D, 3.0D, 14.5D, 14.0D, 4.0D)
		);
	}

	/**
	 * Mixes full boxes with thinX slabs centred on x = 8. The first slab starts at z = -0.5, so
	 * this unrotated shape reaches half a pixel past the z = 0 face of the cell.
	 */
	private static VoxelShape rhinocerosHornShape() {
		return combine(
				thinX(8.0D, 5.0D, -0.5D, 9.0D, 0.5D),
				thinX(8.0D, 3.0D, 0.5D, 7.0D, 2.5D),
				Block.box(6.0D, 0.0D, 8.5D, 10.0D, 5.0D, 13.5D),
				thinX(8.0D, 3.0D, 2.5D, 6.0D, 4.5D),
				thinX(8.0D, 1.0D, 3.5D, 2.0D, 6.5D),
				thinX(8.0D, 0.0D, 6.5D, 2.0D, 8.5D),
				Block.box(7.0D, 1.5D, 3.0D, 9.0D, 5.5D, 12.0D),
				thinX(8.0D, 2.0D, 1.5D, 3.0D, 3.5D)
		);
	}

	/**
	 * Adds one more slab to the plain horn shape; it ends at z = 16.5, half a pixel beyond the
	 * opposite face of the cell.
	 */
	private static VoxelShape decoratedRhinocerosHornShape() {
		return combine(
				rhinocerosHornShape(),
				thinX(8.0D, 1.0D, 13.5D, 4.0D, 16.5D)
		);
	}

	private static VoxelShape rhinocerosFigurineShape() {
		return combine(
				Block.box(8.5D, 0.0D, 5.0D, 10.5D, 4.0D, 7.0D),
				Block.box(8.5D, 0.0D, 11.0D, 10.5D, 3.0D, 13.0D),
				Block.box(5.5D, 0.0D, 11.0D, 7.5D, 3.0D, 13.0D),
				Block.box(5.5D, 0.0D, 5.0D, 7.5D, 4.0D, 7.0D),
				Block.box(5.5D, 3.0D, 8.0D, 10.5D, 8.0D, 13.0D),
				Block.box(5.5D, 4.0D, 5.0D, 10.5D, 9.0D, 8.0D),
				Block.box(7.5D, 9.0D, 0.2D, 8.5D, 10.0D, 2.2D),
				Block.box(7.5D, 8.0D, 0.5D, 8.5D, 9.0D, 2.5D),
				Block.box(7.5D, 7.0D, 0.9D, 8.5D, 8.0D, 2.9D),
				Block.box(7.5D, 7.5D, 3.4D, 8.5D, 8.5D, 4.4D),
				Block.box(6.5D, 3.5D, 0.4D, 9.5D, 7.5D, 5.4D)
		);
	}

	private static VoxelShape legacyRhinocerosFigurineShape() {
		return combine(
				Block.box(8.5D, 0.0D, 5.0D, 10.5D, 4.0D, 7.0D),
				Block.box(5.5D, 3.0D, 8.0D, 10.5D, 8.0D, 13.0D),
				Block.box(5.5D, 4.0D, 5.0D, 10.5D, 9.0D, 8.0D),
				Block.box(6.5D, 3.25D, 0.25D, 9.5D, 8.0D, 6.25D),
				Block.box(7.5D, 6.4D, 0.1D, 8.5D, 10.1D, 3.2D),
				Block.box(7.5D, 7.4D, 3.2D, 8.5D, 8.75D, 4.55D),
				Block.box(8.5D, 0.0D, 11.0D, 10.5D, 3.0D, 13.0D),
				Block.box(5.5D, 0.0D, 11.0D, 7.5D, 3.0D, 13.0D),
				Block.box(5.5D, 0.0D, 5.0D, 7.5D, 4.0D, 7.0D)
		);
	}

	/**
	 * Folds the parts with Shapes.or starting from the empty shape, so an empty argument list
	 * yields an empty shape and overlapping boxes merge. optimize runs once on the finished union,
	 * not after each step.
	 */
	private static VoxelShape combine(VoxelShape... parts) {
		VoxelShape result = Shapes.empty();
		for (VoxelShape part : parts) {
			result = Shapes.or(result, part);
		}
		return result.optimize();
	}

	// A thin box centred on x, used for flat parts of the horn shapes.
	private static VoxelShape thinX(double x, double minY, double minZ, double maxY, double maxZ) {
		// Example: thinX(8, 5, -0.5, 9, 0.5) gives Block.box(7.75, 5, -0.5, 8.25, 9, 0.5).
		return Block.box(x - COLLISION_PLANE_HALF_THICKNESS, minY, minZ, x + COLLISION_PLANE_HALF_THICKNESS, maxY, maxZ);
	}
}
