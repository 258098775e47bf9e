// Stand-in for net.neoforged.neoforge.client.RenderTypeHelper: maps chunk render types to ones drawable through a buffer source.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class RenderTypeHelper {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private RenderTypeHelper() {
    }

    public static RenderType getMovingBlockRenderType(RenderType chunkRenderType) {
        return chunkRenderType.equals(RenderType.translucent())
                ? RenderType.entityTranslucent(BLOCK_ATLAS)
                : chunkRenderType;
    }
}
