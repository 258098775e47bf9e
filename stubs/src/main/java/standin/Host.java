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

    /**
     * Starts a client on the server's overworld: registers the client listeners, fires the client start events,
     * copies the level (the first player joined is this client's) and ticks the client after each server tick.
     */
    public static net.minecraft.client.Minecraft startClient(MinecraftServer server) {
        ModLoader loader = ModLoader.load();
        loader.startClient();
        net.minecraft.client.Minecraft minecraft = new net.minecraft.client.Minecraft();
        loader.modBus().post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers());
        loader.modBus().post(new net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent(minecraft.particleEngine));
        loader.modBus().post(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent());
        minecraft.reloadRenderers();
        new net.minecraft.client.multiplayer.ClientPacketListener(minecraft, server.overworld());
        NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.tick.LevelTickEvent.Post.class, event -> {
            if (event.getLevel() == server.overworld() && net.minecraft.client.Minecraft.getInstance() == minecraft) {
                minecraft.tick();
            }
        });
        return minecraft;
    }

    /** One frame halfway between two ticks. */
    public static void renderFrame(net.minecraft.client.Minecraft minecraft) {
        minecraft.gameRenderer.renderLevel(new net.minecraft.client.DeltaTracker.DefaultValue(0.5F));
    }
}
