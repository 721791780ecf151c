// Stand-in for the game's client settings of a player; the real game is not served here.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}
