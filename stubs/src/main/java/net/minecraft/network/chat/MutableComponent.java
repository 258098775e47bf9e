// Stand-in for net.minecraft.network.chat.MutableComponent: a text with its formatting; a translation key reads as itself.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<ChatFormatting> formatting = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        // Unlike Minecraft, which looks up the translated string, this stub's getString gives a
        // translatable text's key itself.
        return text;
    }

    public boolean isTranslatable() {
        return translatable;
    }

    public MutableComponent withStyle(ChatFormatting... styles) {
        formatting.addAll(List.of(styles));
        return this;
    }

    public List<ChatFormatting> getFormatting() {
        return formatting;
    }

    @Override
    public String toString() {
        return text;
    }
}
