// Stand-in for net.minecraft.world.level.block.WallBlock: a wall block.
package net.minecraft.world.level.block;

public class WallBlock extends Block {
    public WallBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
