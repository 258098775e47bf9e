// Stand-in for net.neoforged.neoforge.client.ChunkRenderTypeSet: the chunk render types a block model is drawn with.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final List<RenderType> types;

    private ChunkRenderTypeSet(List<RenderType> types) {
        this.types = types;
    }

    /**
     * Keeps the given order and repeats, while NeoForge yields each layer once, in layer order.
     */
    public static ChunkRenderTypeSet of(RenderType... types) {
        return new ChunkRenderTypeSet(List.of(types));
    }

    public boolean contains(RenderType type) {
        return this.types.contains(type);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return this.types.iterator();
    }
}
