// Stand-in for net.minecraft.client.player.RemotePlayer: another player, as this client sees it.
package net.minecraft.client.player;

public class RemotePlayer extends net.minecraft.world.entity.player.Player {
    public RemotePlayer(net.minecraft.client.multiplayer.ClientLevel level, String name) {
        super(level, name);
    }
}
