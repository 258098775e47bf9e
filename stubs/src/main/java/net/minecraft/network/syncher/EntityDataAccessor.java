// Stand-in for net.minecraft.network.syncher.EntityDataAccessor: skeleton, members added as the mod calls them.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
