// Stand-in for net.minecraft.world.item.context.BlockPlaceContext: an item use that places a block, in the clicked cell or beside it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private boolean replaceClicked = true;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        replaceClicked = getLevel().getBlockState(super.getClickedPos()).canBeReplaced(this);
    }

    /** The clicked cell itself takes the block, rather than the one on the clicked face. */
    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }
}
