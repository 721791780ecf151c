// Stand-in for the game's network packet; the real game is not served here. A packet's toString
// is what the host prints.
package net.minecraft.network.protocol;

public interface Packet {
}
