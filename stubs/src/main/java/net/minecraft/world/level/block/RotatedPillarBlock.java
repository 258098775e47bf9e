// Stand-in for net.minecraft.world.level.block.RotatedPillarBlock: skeleton, members added as the mod calls them.
package net.minecraft.world.level.block;

public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
