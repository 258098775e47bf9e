// Stand-in for net.minecraft.commands.arguments.EntityArgument: one entity named by a player name or a UUID.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument entity() {
        return new EntityArgument();
    }

    @Override
    public String parse(String word) {
        return word;
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Only a player name, then a UUID in this level, is tried; Minecraft also parses target
        // selectors such as @e.
        Entity found = source.getServer().getPlayerByName(selector);
        if (found == null) {
            try {
                found = source.getLevel().getEntity(UUID.fromString(selector));
            } catch (IllegalArgumentException notUuid) {
                found = null;
            }
        }
        if (found == null) {
            throw new CommandSyntaxException(new LiteralMessage("No entity was found"));
        }
        return found;
    }
}
