// Stand-in for net.minecraft.server.level.ServerPlayer: a player on the server, with its advancements and permission.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final net.minecraft.server.MinecraftServer server;
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    /**
     * Built from a plain name, whereas Minecraft takes a game profile and client settings.
     */
    public ServerPlayer(net.minecraft.server.MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public net.minecraft.server.PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
