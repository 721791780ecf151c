/*
 * Empty server-to-client signal for the crash mimic's crash; because it has no fields, the one
 * shared INSTANCE stands for every send and every decode.
 */
package mellow.unsettling.net;

import mellow.unsettling.WatchMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server to client: the crash mimic tells the client to crash. Carries nothing. */
public record WatchClientCrashPayload() implements CustomPacketPayload {
	public static final WatchClientCrashPayload INSTANCE = new WatchClientCrashPayload();
	public static final Type<WatchClientCrashPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(WatchMod.MOD_ID, "client_crash"));
	/**
	 * StreamCodec.unit writes no bytes and always decodes to INSTANCE, so the two sides need only
	 * agree on the channel type.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WatchClientCrashPayload> CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<WatchClientCrashPayload> type() {
		return TYPE;
	}
}
