// Stand-in for the config-screen library (Cloth Config); the real one is not served here.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** One row of the config screen: its kind, title, current value and settings. */
public final class ConfigEntry {
    /**
     * Cloth Config has no single entry class covering every kind; there each kind is its own
     * list-entry widget that draws itself, while this one only holds the value and formats it as
     * text.
     */
    enum Kind { BOOLEAN, INT, FLOAT, DOUBLE, ENUM, STR_LIST, TEXT }

    final Kind kind;
    final Component title;
    Object value;
    Object defaultValue;
    Number min;
    Number max;
    Component tooltip;
    Consumer<Object> saveConsumer;
    Class<?> enumClass;
    @SuppressWarnings("rawtypes")
    Function<Enum, Component> nameProvider;

    ConfigEntry(Kind kind, Component title, Object value) {
        this.kind = kind;
        this.title = title;
        this.value = value;
    }

    boolean isNumber() {
        return kind == Kind.INT || kind == Kind.FLOAT || kind == Kind.DOUBLE;
    }

    boolean outOfBounds() {
        if (!isNumber()) {
            return false;
        }
        double v = ((Number) value).doubleValue();
        return (min != null && v < min.doubleValue()) || (max != null && v > max.doubleValue());
    }

    /** The screen line for this entry; n is its number (unused for text). */
    String line(int n) {
        if (kind == Kind.TEXT) {
            return "   " + title.getString();
        }
        StringBuilder sb = new StringBuilder(n + ". " + title.getString() + " = " + show(value));
        if (min != null || max != null) {
            sb.append(" (").append(Objects.toString(min, "")).append("..").append(Objects.toString(max, "")).append(')');
        }
        if (defaultValue != null) {
            sb.append(" default ").append(show(defaultValue));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private String show(Object v) {
        if (kind == Kind.ENUM) {
            return label((Enum<?>) v);
        }
        if (kind == Kind.STR_LIST) {
            return String.join(" | ", (List<String>) v);
        }
        return String.valueOf(v);
    }

    private String label(Enum<?> e) {
        return nameProvider != null ? nameProvider.apply(e).getString() : e.name();
    }

    /** Parses and stores text for this entry (number n); returns null, or an error message. */
    String set(int n, String text) {
        String t = text.trim();
        switch (kind) {
            case TEXT -> {
                return "entry " + n + " is not editable";
            }
            case BOOLEAN -> {
                if (!t.equalsIgnoreCase("true") && !t.equalsIgnoreCase("false")) {
                    return "not a boolean: " + text;
                }
                value = Boolean.parseBoolean(t);
            }
            case INT, FLOAT, DOUBLE -> {
                Number v;
                try {
                    if (kind == Kind.INT) {
                        v = Integer.parseInt(t);
                    } else if (kind == Kind.FLOAT) {
                        v = Float.parseFloat(t);
                    } else {
                        v = Double.parseDouble(t);
                    }
                } catch (NumberFormatException ex) {
                    return "not a number: " + text;
                }
                if (!Double.isFinite(v.doubleValue())) {
                    return "not a number: " + text;
                }
                // Out-of-bounds values are kept; they only block Save.
                value = v;
            }
            // A choice is picked by typing its constant name or its label, ignoring case, whereas
            // Cloth Config's enum selector is a button that cycles through the constants.
            case ENUM -> {
                for (Object c : enumClass.getEnumConstants()) {
                    Enum<?> e = (Enum<?>) c;
                    if (e.name().equalsIgnoreCase(t) || label(e).equalsIgnoreCase(t)) {
                        value = e;
                        return null;
                    }
                }
                return "unknown choice: " + text;
            }
            case STR_LIST -> {
                List<String> items = new ArrayList<>();
                for (String part : text.split("\\|")) {
                    if (!part.isBlank()) {
                        items.add(part.trim());
                    }
                }
                value = items;
            }
        }
        return null;
    }
}
