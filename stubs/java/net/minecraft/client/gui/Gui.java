// Stand-in for the game client's screen holder; the real game is not served here.
package net.minecraft.client.gui;

import host.Console;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen getScreen() { return screen; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        Console.print(screen == null ? "[screen] closed" : "[screen] opened: " + screen.getTitle().getString());
    }
}
