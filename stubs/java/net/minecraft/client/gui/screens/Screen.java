// Stand-in for the game's GUI screen; the real game is not served here. Nothing is drawn: the
// host prints a screen's lines instead.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** The lines the host prints for this screen. */
    public List<String> describe() {
        return List.of(title.getString());
    }
}
