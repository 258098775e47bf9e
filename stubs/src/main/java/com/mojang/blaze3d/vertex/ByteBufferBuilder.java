// Stand-in for com.mojang.blaze3d.vertex.ByteBufferBuilder: the memory behind buffers; here only its size is kept.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return this.capacity;
    }
}
