// Stand-in example (the stand-in's own, no host class): starts the mod, shows its animals, then runs commands from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.lannenor.registry.ModEntities;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Throwable {
        if (Example.class.getClassLoader() != Launch.loader()) {
            // Runs again inside the launcher's class loader, so the mod's mixins apply.
            String[] relaunch = new String[args.length + 1];
            relaunch[0] = Example.class.getName();
            System.arraycopy(args, 0, relaunch, 1, args.length);
            Launch.main(relaunch);
            return;
        }
        MinecraftServer server = Host.startServer();
        System.out.println("Loaded mod " + ModLoader.load().container().getModId());
        ServerPlayer player = Host.joinPlayer(server, "Steve");
        ServerLevel level = server.overworld();
        for (BlockPos pos : BlockPos.betweenClosed(-24, 63, -24, 24, 63, 24)) {
            level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
        player.moveTo(0.5, 64, 0.5, 0, 0);
        List<EntityType<? extends Mob>> animals = List.of(ModEntities.JAGUAR.get(), ModEntities.CROCODILE.get(),
                ModEntities.HIPPO.get(), ModEntities.RHINOCEROS.get(), ModEntities.ELEPHANT.get(), ModEntities.MOHO.get());
        for (int i = 0; i < animals.size(); i++) {
            Mob animal = animals.get(i).create(level);
            animal.moveTo(-22 + i * 9 + 0.5, 64, 10.5, 0, 0);
            animal.finalizeSpawn(level, level.getCurrentDifficultyAt(animal.blockPosition()), MobSpawnType.COMMAND, null);
            level.addFreshEntity(animal);
        }
        Host.tick(server, 100);
        for (LivingEntity animal : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64), entity -> true)) {
            System.out.printf("%s at (%.1f, %.1f, %.1f) health %.1f%n", EntityType.getKey(animal.getType()),
                    animal.getX(), animal.getY(), animal.getZ(), animal.getHealth());
        }
        CommandSourceStack source = new CommandSourceStack(reply -> System.out.println(reply.getString()),
                player.position(), level, 2, player);
        System.out.println("Type a command (e.g. animalia jaguar reset_hunger), one a line:");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                server.getCommands().performPrefixedCommand(source, line.trim());
            }
        }
    }
}
