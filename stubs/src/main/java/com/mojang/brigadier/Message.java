// Stand-in for com.mojang.brigadier.Message: the text of a command reply or error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
