// Stand-in for net.minecraft.network.syncher.EntityDataSerializer: the value kind of a synced entry; copies a value for a client copy.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
