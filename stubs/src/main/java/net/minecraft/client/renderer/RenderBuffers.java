// Stand-in for net.minecraft.client.renderer.RenderBuffers: the client's main buffer source, drawn at the end of each frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786_432));

    public MultiBufferSource.BufferSource bufferSource() {
        return this.bufferSource;
    }
}
