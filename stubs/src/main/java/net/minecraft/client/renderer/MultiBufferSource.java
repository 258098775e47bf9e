// Stand-in for net.minecraft.client.renderer.MultiBufferSource: hands out one recording consumer per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    // Open buffers record vertices; endBatch moves them to the screen's drawn list (shared by all sources), as a draw call would.
    class BufferSource implements MultiBufferSource {
        private static final List<Map.Entry<RenderType, BufferBuilder>> DRAWN = new ArrayList<>();
        protected final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) {
            this.sharedBuffer = sharedBuffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return this.building.computeIfAbsent(renderType, type -> new BufferBuilder(this.sharedBuffer));
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = this.building.remove(renderType);
            if (builder != null) {
                DRAWN.add(Map.entry(renderType, builder));
            }
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(this.building.keySet())) {
                endBatch(type);
            }
        }

        // Every batch drawn since the frame began, in order.
        public static List<Map.Entry<RenderType, BufferBuilder>> drawn() {
            return DRAWN;
        }
    }
}
