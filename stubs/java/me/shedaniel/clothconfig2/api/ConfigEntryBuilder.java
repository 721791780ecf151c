// Stand-in for the config-screen library (Cloth Config); the real one is not served here.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Starts entries. Each entry starts at the value given here; setDefaultValue only records the default. */
public final class ConfigEntryBuilder {

    /**
     * Package-private in this stub, so entries can only be started through
     * ConfigBuilder.entryBuilder(); Cloth Config also offers a public static
     * ConfigEntryBuilder.create().
     */
    ConfigEntryBuilder() {
    }

    /**
     * Returns a generic builder here, where Cloth Config returns BooleanToggleBuilder; the other
     * start methods likewise return IntFieldBuilder, EnumSelectorBuilder and similar there.
     */
    public SimpleFieldBuilder<Boolean> startBooleanToggle(Component title, boolean value) {
        return new SimpleFieldBuilder<>(new ConfigEntry(ConfigEntry.Kind.BOOLEAN, title, value));
    }

    public TextDescriptionBuilder startTextDescription(Component text) {
        return new TextDescriptionBuilder(new ConfigEntry(ConfigEntry.Kind.TEXT, text, null));
    }

    public <T extends Enum<T>> EnumSelectorBuilder<T> startEnumSelector(Component title, Class<T> type, T value) {
        ConfigEntry entry = new ConfigEntry(ConfigEntry.Kind.ENUM, title, value);
        entry.enumClass = type;
        return new EnumSelectorBuilder<>(entry);
    }

    public NumberFieldBuilder<Integer> startIntField(Component title, int value) {
        return new NumberFieldBuilder<>(new ConfigEntry(ConfigEntry.Kind.INT, title, value));
    }

    public NumberFieldBuilder<Float> startFloatField(Component title, float value) {
        return new NumberFieldBuilder<>(new ConfigEntry(ConfigEntry.Kind.FLOAT, title, value));
    }

    public NumberFieldBuilder<Double> startDoubleField(Component title, double value) {
        return new NumberFieldBuilder<>(new ConfigEntry(ConfigEntry.Kind.DOUBLE, title, value));
    }

    public SimpleFieldBuilder<List<String>> startStrList(Component title, List<String> value) {
        return new SimpleFieldBuilder<>(new ConfigEntry(ConfigEntry.Kind.STR_LIST, title, new ArrayList<>(value)));
    }

    /** Shared setters; B is the concrete builder so chained calls keep its extra setters. */
    public abstract static class FieldBuilder<T, B extends FieldBuilder<T, B>> {
        final ConfigEntry entry;

        FieldBuilder(ConfigEntry entry) {
            this.entry = entry;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setDefaultValue(T value) {
            entry.defaultValue = value;
            return self();
        }

        /**
         * Takes a single line here, unlike Cloth Config, whose setTooltip accepts any number of
         * Components.
         */
        public B setTooltip(Component tooltip) {
            entry.tooltip = tooltip;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setSaveConsumer(Consumer<T> save) {
            entry.saveConsumer = value -> save.accept((T) value);
            return self();
        }

        public ConfigEntry build() {
            return entry;
        }
    }

    /** Booleans and string lists. */
    public static final class SimpleFieldBuilder<T> extends FieldBuilder<T, SimpleFieldBuilder<T>> {
        SimpleFieldBuilder(ConfigEntry entry) {
            super(entry);
        }
    }

    public static final class NumberFieldBuilder<T extends Number> extends FieldBuilder<T, NumberFieldBuilder<T>> {
        NumberFieldBuilder(ConfigEntry entry) {
            super(entry);
        }

        public NumberFieldBuilder<T> setMin(T min) {
            entry.min = min;
            return this;
        }

        public NumberFieldBuilder<T> setMax(T max) {
            entry.max = max;
            return this;
        }
    }

    public static final class EnumSelectorBuilder<T extends Enum<T>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
        EnumSelectorBuilder(ConfigEntry entry) {
            super(entry);
        }

        @SuppressWarnings("rawtypes")
        public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum, Component> names) {
            entry.nameProvider = names;
            return this;
        }
    }

    /** A line of text with no value. */
    public static final class TextDescriptionBuilder {
        private final ConfigEntry entry;

        TextDescriptionBuilder(ConfigEntry entry) {
            this.entry = entry;
        }

        public ConfigEntry build() {
            return entry;
        }
    }
}
