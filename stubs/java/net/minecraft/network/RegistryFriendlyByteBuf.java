// Stand-in for the game's play-phase packet buffer; the real game is not served here.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
