// Stand-in for the command library (com.mojang.brigadier); the real one is not served here.
// A cursor over the command input.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    private boolean canRead() { return cursor < string.length(); }

    private char peek() { return string.charAt(cursor); }

    private void skip() { cursor++; }

    public String getRemaining() { return string.substring(cursor); }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            skip();
        }
        return string.substring(start, cursor);
    }
}
