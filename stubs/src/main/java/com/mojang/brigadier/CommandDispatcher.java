// Stand-in for com.mojang.brigadier.CommandDispatcher: parses space-separated words against the node tree and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final Message UNKNOWN = new LiteralMessage("Unknown or incomplete command");
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Drops a leading slash, which Brigadier's dispatcher does not; in Minecraft the command
        // layer strips it before Brigadier sees the line.
        String line = input.startsWith("/") ? input.substring(1) : input;
        String[] words = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : words) {
            node = step(node, word, source, arguments);
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException argumentError = null;
        // Takes the first usable child that matches, in insertion order; Brigadier prefers a
        // matching literal over argument nodes.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.getType() == null) {
                if (child.getName().equals(word)) {
                    return child;
                }
                continue;
            }
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                argumentError = e;
            }
        }
        throw argumentError != null ? argumentError : new CommandSyntaxException(UNKNOWN);
    }
}
