// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher: gives block models and draws blocks and their breaking decal.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private static final BakedModel CUBE = (state, random, data) -> ChunkRenderTypeSet.of(RenderType.solid());
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BakedModel getBlockModel(BlockState state) {
        // Every state gets the same solid cube, whatever the block; Minecraft looks up the state's
        // own baked model.
        return CUBE;
    }

    public ModelBlockRenderer getModelRenderer() {
        return this.modelRenderer;
    }

    public void renderBreakingTexture(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
            VertexConsumer consumer, ModelData modelData) {
        // Draws a full-bright cube whatever the block and ignores the position and level;
        // Minecraft tesselates the block's own model.
        ModelBlockRenderer.renderCube(poseStack.last(), consumer, ModelBlockRenderer.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        for (RenderType type : getBlockModel(state).getRenderTypes(state, null, ModelData.EMPTY)) {
            ModelBlockRenderer.renderCube(poseStack.last(), bufferSource.getBuffer(type), packedLight, packedOverlay);
        }
    }
}
