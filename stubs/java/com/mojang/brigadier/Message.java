// Stand-in for the command library (com.mojang.brigadier); the real one is not served here.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
