// Stand-in for the config-screen library (Cloth Config); the real one is not served here.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** One tab of the config screen: a title and its entries in order. */
public final class ConfigCategory {
    final Component title;
    final List<ConfigEntry> entries = new ArrayList<>();

    ConfigCategory(Component title) {
        this.title = title;
    }

    public void addEntry(ConfigEntry entry) {
        entries.add(entry);
    }
}
