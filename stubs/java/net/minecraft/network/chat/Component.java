// Stand-in for the game's chat text; the real game is not served here.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
