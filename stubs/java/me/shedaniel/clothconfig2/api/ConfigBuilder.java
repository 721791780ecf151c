// Stand-in for the config-screen library (Cloth Config); the real one is not served here.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Collects categories and settings, then builds a {@link ConfigScreen}. */
public final class ConfigBuilder {
    private Component title = Component.empty();
    private Runnable savingRunnable;
    private Screen parent;
    /** Keyed by title text, in the order the categories were first asked for. */
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    /** Nothing is drawn here, so the background choice has no effect. */
    public ConfigBuilder setTransparentBackground(boolean transparent) {
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    /** The same title text always gives back the same category. */
    public ConfigCategory getOrCreateCategory(Component title) {
        return categories.computeIfAbsent(title.getString(), k -> new ConfigCategory(title));
    }

    public ConfigScreen build() {
        return new ConfigScreen(title, parent, savingRunnable, categories.values());
    }
}
