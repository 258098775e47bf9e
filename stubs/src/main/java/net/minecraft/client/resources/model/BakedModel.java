// Stand-in for net.minecraft.client.resources.model.BakedModel: a block's baked model; here a unit cube drawn with its render types.
package net.minecraft.client.resources.model;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data);

    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }
}
