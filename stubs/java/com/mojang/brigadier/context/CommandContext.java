// Stand-in for the command library (com.mojang.brigadier); the real one is not served here.
// What a command sees when it runs: source, input and parsed arguments.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = new LinkedHashMap<>(arguments);
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        if (value != null && !clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is not of type " + clazz.getName());
        }
        return clazz.cast(value);
    }
}
