// Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType: a whole number within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * Takes a whole word, where Brigadier reads from a StringReader; an empty word fails here as
     * invalid, but in Brigadier as an expected integer.
     */
    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(new LiteralMessage("Invalid integer '" + word + "'"));
        }
        if (value < minimum) {
            throw new CommandSyntaxException(new LiteralMessage("Integer must not be less than " + minimum + ", found " + value));
        }
        if (value > maximum) {
            throw new CommandSyntaxException(new LiteralMessage("Integer must not be more than " + maximum + ", found " + value));
        }
        return value;
    }
}
