// Stand-in for com.mojang.serialization.MapCodec: a codec that here only builds its value (no data formats).
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** The value this codec decodes to, built fresh each call. */
    public abstract A decode();

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public A decode() {
                return value.get();
            }
        };
    }
}
