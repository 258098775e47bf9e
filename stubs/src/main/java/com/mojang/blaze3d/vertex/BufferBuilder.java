// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder: records every vertex it is given, in order.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    /**
     * The buffer is ignored and vertices are kept in a list, unlike Minecraft's builder, which
     * writes them into that buffer's memory.
     */
    public BufferBuilder(ByteBufferBuilder buffer) {
    }

    public List<Vertex> vertices() {
        return this.vertices;
    }

    private Vertex current() {
        if (this.vertices.isEmpty()) {
            throw new IllegalStateException("Not building a vertex");
        }
        return this.vertices.get(this.vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        this.vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        current().color = argb;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int packedOverlay) {
        current().overlay = packedOverlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        current().light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().nx = x;
        current().ny = y;
        current().nz = z;
        return this;
    }

    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = -1, overlay, light;
    }
}
