// Stand-in for net.minecraft.ChatFormatting: the text formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
