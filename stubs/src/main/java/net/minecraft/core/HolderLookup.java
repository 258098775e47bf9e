// Stand-in for net.minecraft.core.HolderLookup: looks up registry holders; Provider hands out lookups per registry.
package net.minecraft.core;

public interface HolderLookup<T> {
    java.util.Optional<Holder.Reference<T>> get(net.minecraft.resources.ResourceKey<T> key);

    default Holder.Reference<T> getOrThrow(net.minecraft.resources.ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
        net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        /** The built-in registry with this key, as a lookup. */
        default <T> RegistryLookup<T> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> registryKey) {
            // Every Provider in this stub resolves keys against the built-in registries only, and
            // an unknown registry fails with IllegalArgumentException from byKey, where the game
            // throws IllegalStateException.
            @SuppressWarnings("unchecked")
            Registry<T> registry = net.minecraft.core.registries.BuiltInRegistries.byKey(
                    (net.minecraft.resources.ResourceKey<? extends Registry<T>>) (Object) registryKey);
            return new RegistryLookup<T>() {
                @Override
                public net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key() {
                    return registryKey;
                }

                @Override
                public java.util.Optional<Holder.Reference<T>> get(net.minecraft.resources.ResourceKey<T> key) {
                    return registry.getHolder(key);
                }
            };
        }
    }
}
