// Stand-in for net.minecraft.network.chat.Component: a chat text, literal or by translation key.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public interface Component extends com.mojang.brigadier.Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true);
    }
}
