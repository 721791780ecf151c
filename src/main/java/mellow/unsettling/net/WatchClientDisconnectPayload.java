/*
 * Empty server-to-client signal asking the client to disconnect; it matches the crash payload in
 * shape, so a receiver tells the two apart only by channel name.
 */
package mellow.unsettling.net;

import mellow.unsettling.WatchMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server to client: the crash mimic tells the client to disconnect. Carries nothing. */
public record WatchClientDisconnectPayload() implements CustomPacketPayload {
	public static final WatchClientDisconnectPayload INSTANCE = new WatchClientDisconnectPayload();
	public static final Type<WatchClientDisconnectPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(WatchMod.MOD_ID, "client_disconnect"));
	/**
	 * Unit codec: nothing goes on the wire, and decoding yields the shared INSTANCE each time, so
	 * equality checks on it hold.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WatchClientDisconnectPayload> CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<WatchClientDisconnectPayload> type() {
		return TYPE;
	}
}
