// Stand-in for net.minecraft.network.protocol.Packet: skeleton, members added as the mod calls them.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
