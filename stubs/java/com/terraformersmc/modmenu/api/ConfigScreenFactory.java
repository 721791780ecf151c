// Stand-in for the mod-list library (Mod Menu); the real one is not served here.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** Makes a mod's config screen, given the screen to return to. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
