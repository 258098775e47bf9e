// Stand-in facade (the stand-in's own, no host class): starts the server with the mod loaded, joins players, ticks.
package standin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class Host {
    private Host() {
    }

    /** Loads the mod (once per JVM) and makes a server with one empty overworld at game time 0. */
    public static MinecraftServer startServer() {
        ModLoader.load();
        return new MinecraftServer();
    }

    /** A survival player with op level 2, logged in. */
    public static ServerPlayer joinPlayer(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        server.getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }
}
