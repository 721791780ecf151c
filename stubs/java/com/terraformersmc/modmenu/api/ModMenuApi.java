// Stand-in for the mod-list library (Mod Menu); the real one is not served here.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** A mod's entry point for the mod list. */
public interface ModMenuApi {
    /** By default a mod has no config screen: the factory returns null. */
    default ConfigScreenFactory<? extends Screen> getModConfigScreenFactory() {
        return parent -> null;
    }
}
