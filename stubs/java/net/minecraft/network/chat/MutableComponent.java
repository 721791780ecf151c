// Stand-in for the game's editable chat text; the real game is not served here.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        styles.addAll(List.of(formats));
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // The game prints a debug form here, with style, while this stub gives only the plain
        // text.
        return getString();
    }
}
