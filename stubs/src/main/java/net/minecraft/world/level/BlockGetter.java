// Stand-in for net.minecraft.world.level.BlockGetter: reads block states, fluids and block entities by position.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Nullable
    default BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    /**
     * These are fixed at the overworld's -64 to 320, whereas vanilla takes them from each level's
     * dimension.
     */
    default int getMinBuildHeight() {
        return -64;
    }

    default int getMaxBuildHeight() {
        return 320;
    }
}
