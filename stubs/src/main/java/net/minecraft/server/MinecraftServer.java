// Stand-in for net.minecraft.server.MinecraftServer: one overworld, its players, commands and advancements, ticked on call.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands;
    private int tickCount;
    private net.minecraft.world.item.crafting.RecipeManager recipes;

    public MinecraftServer() {
        standin.BiomeModifierData.applyAll();
        overworld = new ServerLevel(this);
        commands = new Commands();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Only the overworld exists here, unlike Minecraft, which also lists the Nether, the End
        // and other loaded dimensions.
        return List.of(overworld);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getScoreboardName().equals(name)).findFirst().orElse(null);
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** Read from the data files when first asked for. */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipes == null) {
            recipes = new net.minecraft.world.item.crafting.RecipeManager();
        }
        return recipes;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
        overworld.tick();
    }

    public void stopServer() {
        // Stopping here only posts ServerStoppedEvent, with none of the saving or closing of
        // levels and players that Minecraft does.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
