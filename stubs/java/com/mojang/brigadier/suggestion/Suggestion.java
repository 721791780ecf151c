// Stand-in for the command library (com.mojang.brigadier); the real one is not served here.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() { return text; }
}
