package com.lannenor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import standin.Host;

/** Lays the ground of a scenario and runs a player's commands, as the tests' shared helper. */
final class TestWorld {
    private TestWorld() {
    }

    static void floor(ServerLevel level, int y, Block block) {
        fill(level, -20, y, -20, 20, y, 20, block);
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("animalia", path);
    }

    /** Ticks until the condition holds, at most maxTicks; returns whether it held. */
    static boolean tickUntil(MinecraftServer server, int maxTicks, BooleanSupplier condition) {
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
            Host.tick(server, 1);
        }
        return condition.getAsBoolean();
    }

    static void fill(ServerLevel level, int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(x1, y1, z1, x2, y2, z2)) {
            level.setBlock(pos.immutable(), block.defaultBlockState(), 3);
        }
    }

    static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T mob = type.create(level);
        mob.moveTo(x, y, z, 0, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Places an adult in a generation region, apart from the server's empty level, then lets up to 300 members of its
     * group come with it, each made for the server level and finalized in the region; returns whether one was a baby.
     */
    static <T extends Mob> boolean babyComesInChunkGeneration(EntityType<T> type) {
        MinecraftServer server = Host.startServer();
        ServerLevel region = new ServerLevel(server);
        spawn(region, type, 0.5, 64, 0.5);
        for (int i = 0; i < 300; i++) {
            T member = type.create(server.overworld());
            member.moveTo(6.5, 64, 0.5, 0, 0);
            member.finalizeSpawn(region, region.getCurrentDifficultyAt(member.blockPosition()), MobSpawnType.CHUNK_GENERATION, null);
            if (member.isBaby()) {
                return true;
            }
        }
        return false;
    }

    static List<String> run(MinecraftServer server, ServerPlayer player, int permission, String line) {
        List<String> replies = new ArrayList<>();
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(reply -> replies.add(reply.getString()), player.position(), player.serverLevel(), permission, player), line);
        return replies;
    }

}
