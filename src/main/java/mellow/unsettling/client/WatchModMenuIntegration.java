/*
 * Hands Mod Menu a factory so the config screen opens from its mod list.
 */
package mellow.unsettling.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

/** Lets Mod Menu open the Unsettling config screen. */
public final class WatchModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<? extends Screen> getModConfigScreenFactory() {
        // Mod Menu passes its parent screen to create.
        return UnsettlingConfigScreen::create;
    }
}
