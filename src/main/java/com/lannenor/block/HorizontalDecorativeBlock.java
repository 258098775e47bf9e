/*
 * Places a small decorative block that turns to face whoever placed it, with its hit shape turned
 * to match. The constructor turns the single north-facing shape into one shape for each horizontal
 * facing and stores them in a map, so getShape is only a lookup on the FACING value. A flag chosen
 * at construction decides whether landing on the block uses a harsher fall-damage call.
 */
package com.lannenor.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small decorative block (horns, figurines) that faces the player who placed it. The shape is
 * given for NORTH and turned for the other facings.
 */
public class HorizontalDecorativeBlock extends Block {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	/**
	 * Filled once in the constructor for the four horizontal directions, which are the only values
	 * FACING can take.
	 */
	private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
	private final boolean damagesFallingEntities;

	public HorizontalDecorativeBlock(BlockBehaviour.Properties properties, VoxelShape northShape, boolean damagesFallingEntities) {
		super(properties);
		this.damagesFallingEntities = damagesFallingEntities;
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			shapes.put(direction, rotate(northShape, direction));
		}
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	public HorizontalDecorativeBlock(BlockBehaviour.Properties properties, VoxelShape northShape) {
		// Blocks made without the flag take ordinary fall damage.
		this(properties, northShape, false);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// A player looking north gets a block facing south, toward them.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return shapes.get(state.getValue(FACING));
	}

	/** A sharp horn hurts what lands on it twice as hard as the ground would; a figurine does not. */
	@Override
	public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
		if (damagesFallingEntities) {
			// The fall distance gains 2 and the multiplier is 2, with the stalagmite damage
			// source; super is skipped, so the vanilla fall-damage call does not also run.
			// Example: a 4-block fall here is passed on as a distance of 6.
			entity.causeFallDamage(fallDistance + 2.0F, 2.0F, level.damageSources().stalagmite());
		} else {
			super.fallOn(level, state, pos, entity, fallDistance);
		}
	}

	/** Turns each box of a north-facing shape clockwise about the block's vertical centre line. */
	private static VoxelShape rotate(VoxelShape northShape, Direction facing) {
		VoxelShape rotated = Shapes.empty();
		for (AABB box : northShape.toAabbs()) {
			AABB turned = switch (facing) {
				// Example for EAST, in block units: a box spanning x 0.1 to 0.3 and z 0 to 0.2
				// becomes x 0.8 to 1.0 and z 0.1 to 0.3, so the north edge ends up on the east
				// edge.
				case EAST -> new AABB(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX);
				case SOUTH -> new AABB(1 - box.maxX, box.minY, 1 - box.maxZ, 1 - box.minX, box.maxY, 1 - box.minZ);
				case WEST -> new AABB(box.minZ, box.minY, 1 - box.maxX, box.maxZ, box.maxY, 1 - box.minX);
				// NORTH keeps each box as given.
				default -> box;
			};
			rotated = Shapes.or(rotated, Shapes.create(turned));
		}
		return rotated;
	}
}
