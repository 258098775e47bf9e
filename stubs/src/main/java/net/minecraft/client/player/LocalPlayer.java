// Stand-in for net.minecraft.client.player.LocalPlayer: the player this client controls, living in its ClientLevel.
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, String name) {
        super(level, name);
    }
}
