// Stand-in for the config-screen library (Cloth Config); the real one is not served here.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The built config screen. Nothing is drawn: describe() lists the entries, set() edits one by its
 * number, and save() does what the Save button does.
 */
public class ConfigScreen extends Screen {
    private final Screen parent;
    private final Runnable savingRunnable;
    private final List<ConfigCategory> categories;

    ConfigScreen(Component title, Screen parent, Runnable savingRunnable, Collection<ConfigCategory> categories) {
        super(title);
        this.parent = parent;
        this.savingRunnable = savingRunnable;
        this.categories = new ArrayList<>(categories);
    }

    public Screen getParentScreen() {
        return parent;
    }

    /** Title, then each category and its entries; editable entries are numbered from 1 across the screen. */
    @Override
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add(getTitle().getString());
        int n = 0;
        for (ConfigCategory category : categories) {
            lines.add("== " + category.title.getString() + " ==");
            for (ConfigEntry entry : category.entries) {
                lines.add(entry.line(entry.kind == ConfigEntry.Kind.TEXT ? 0 : ++n));
            }
        }
        return lines;
    }

    /** Sets entry n from text; returns null on success, else an error message. */
    public String set(int n, String value) {
        List<ConfigEntry> numbered = new ArrayList<>();
        for (ConfigEntry entry : allEntries()) {
            if (entry.kind != ConfigEntry.Kind.TEXT) {
                numbered.add(entry);
            }
        }
        if (n < 1 || n > numbered.size()) {
            return "no entry " + n;
        }
        return numbered.get(n - 1).set(n, value);
    }

    /**
     * Refuses while a number is out of bounds. Otherwise runs every save consumer in screen order,
     * then the saving runnable, and returns null.
     */
    public String save() {
        List<ConfigEntry> entries = allEntries();
        for (ConfigEntry entry : entries) {
            if (entry.outOfBounds()) {
                return "Save disabled: " + entry.title.getString() + " out of bounds";
            }
        }
        for (ConfigEntry entry : entries) {
            if (entry.saveConsumer != null) {
                entry.saveConsumer.accept(entry.value);
            }
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
        return null;
    }

    private List<ConfigEntry> allEntries() {
        List<ConfigEntry> all = new ArrayList<>();
        for (ConfigCategory category : categories) {
            all.addAll(category.entries);
        }
        return all;
    }
}
