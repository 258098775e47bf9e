// Stand-in for net.minecraft.network.syncher.EntityDataAccessor: the key of one synced entity data value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
