// Stand-in for net.minecraft.world.level.block.state.BlockState: a block with property values; one shared instance per combination.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final int FACE_SAMPLES = 8;
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    // A per-position seed for model variation: a mix of the packed position.
    public long getSeed(BlockPos pos) {
        // The real state uses Mth.getSeed, a different mix, so seeds here will not match the
        // game's for the same position.
        long hash = pos.asLong() * 0x9E3779B97F4A7C15L;
        return hash ^ (hash >>> 32);
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    /** Whether placing a block here may replace this one (air, plants, fluids). */
    /** Whether a block placed with this context may go into this cell (a slab may take its other half). */
    public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) {
        return getBlock().canBeReplaced(this, context);
    }

    /**
     * The real state reads a replaceable flag from the block's Properties; here air and every
     * block without collision count instead.
     */
    public boolean canBeReplaced() {
        return isAir() || !getBlock().hasCollision;
    }

    public boolean isAir() {
        // Only Blocks.AIR counts here, where the game also treats cave air and void air as air.
        return owner == Blocks.AIR;
    }

    public net.minecraft.world.level.material.FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return owner.getStateDefinition().stateFor(changed);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    /** True when the collision shape covers the whole given face of the cell. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return coversFace(getCollisionShape(level, pos), face);
    }

    public boolean entityCanStandOn(BlockGetter level, BlockPos pos, Entity entity) {
        return coversFace(getCollisionShape(level, pos, CollisionContext.of(entity)), Direction.UP);
    }

    public boolean canSurvive(net.minecraft.world.level.LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    /** This block's state after its neighbour on the given side changed to neighborState. */
    public BlockState updateShape(Direction direction, BlockState neighborState, net.minecraft.world.level.LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    /** A scheduled tick for this block at the position. */
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    /** The block's hardness from its Properties; negative means unbreakable. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties.destroyTime;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    /**
     * The real check tests exact full coverage; this one samples an 8 by 8 grid at 1/16, 3/16 up
     * to 15/16 with inclusive bounds, so a box spanning 0.0625 to 0.9375 on both face axes passes
     * here though the face's edges stay uncovered.
     */
    private static boolean coversFace(VoxelShape shape, Direction face) {
        Direction.Axis axis = face.getAxis();
        double plane = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1.0 : 0.0;
        for (int i = 0; i < FACE_SAMPLES; i++) {
            for (int j = 0; j < FACE_SAMPLES; j++) {
                double u = (i + 0.5) / FACE_SAMPLES;
                double v = (j + 0.5) / FACE_SAMPLES;
                boolean covered = false;
                for (AABB box : shape.toAabbs()) {
                    covered |= touches(box, axis, plane, u, v);
                }
                if (!covered) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean touches(AABB box, Direction.Axis axis, double plane, double u, double v) {
        return switch (axis) {
            case X -> (plane == 1.0 ? box.maxX >= 1.0 : box.minX <= 0.0) && within(box.minY, box.maxY, u) && within(box.minZ, box.maxZ, v);
            case Y -> (plane == 1.0 ? box.maxY >= 1.0 : box.minY <= 0.0) && within(box.minX, box.maxX, u) && within(box.minZ, box.maxZ, v);
            case Z -> (plane == 1.0 ? box.maxZ >= 1.0 : box.minZ <= 0.0) && within(box.minX, box.maxX, u) && within(box.minY, box.maxY, v);
        };
    }

    private static boolean within(double min, double max, double value) {
        return value >= min && value <= max;
    }

    @Override
    public String toString() {
        return "BlockState{" + BuiltInRegistries.BLOCK.getKey(owner) + values + "}";
    }
}
