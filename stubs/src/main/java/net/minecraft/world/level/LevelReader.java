// Stand-in for net.minecraft.world.level.LevelReader: a readable level: loaded area, sea level, block collision boxes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockAndTintGetter {
    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos);

    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default int getSeaLevel() {
        return 63;
    }

    /** Y above the highest block at a column that is not air (and, except for WORLD_SURFACE, has collision or fluid). */
    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (!state.isAir() && (type == Heightmap.Types.WORLD_SURFACE || !state.getCollisionShape(this, pos).isEmpty()
                    || !state.getFluidState().isEmpty())) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /** The block collision boxes, in world coordinates, that touch the box. */
    default List<AABB> collisionBoxes(@Nullable Entity entity, AABB box) {
        List<AABB> result = new ArrayList<>();
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX - 1.0E-7) , Mth.floor(box.minY - 1.0E-7) - 1,
                Mth.floor(box.minZ - 1.0E-7), Mth.floor(box.maxX + 1.0E-7), Mth.floor(box.maxY + 1.0E-7), Mth.floor(box.maxZ + 1.0E-7))) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            for (AABB part : state.getCollisionShape(this, pos, context).toAabbs()) {
                AABB placed = part.move(pos);
                if (placed.intersects(box)) {
                    result.add(placed);
                }
            }
        }
        return result;
    }

    /** Each block collision box that touches the box, as a shape in world coordinates. */
    default Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (AABB placed : collisionBoxes(entity, box.deflate(1.0E-7))) {
            shapes.add(new VoxelShape(List.of(placed)));
        }
        return shapes;
    }

    /** True when no block collision box overlaps the box. */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        return collisionBoxes(entity, box.deflate(1.0E-7)).isEmpty();
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }
}
