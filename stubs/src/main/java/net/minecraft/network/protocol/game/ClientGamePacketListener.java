// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener: skeleton, members added as the mod calls them.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
