// Stand-in for net.minecraft.world.level.block.StairBlock: skeleton, members added as the mod calls them.
package net.minecraft.world.level.block;

public class StairBlock extends Block {
    private final net.minecraft.world.level.block.state.BlockState baseState;

    public StairBlock(net.minecraft.world.level.block.state.BlockState baseState, net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
        this.baseState = baseState;
    }
}
