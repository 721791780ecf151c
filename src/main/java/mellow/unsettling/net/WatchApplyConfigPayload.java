/*
 * Carries the config screen's edited JSON from client to server. TYPE names the apply_config
 * channel and CODEC turns the single string into bytes and back, so both must be registered before
 * the server's receiver can decode a save.
 */
package mellow.unsettling.net;

import mellow.unsettling.WatchMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client to server: the config screen's edited config, as JSON. */
public record WatchApplyConfigPayload(String json) implements CustomPacketPayload {
	public static final Type<WatchApplyConfigPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(WatchMod.MOD_ID, "apply_config"));
	/**
	 * The record's one component is written as a UTF-8 string and read back through the canonical
	 * constructor, so nothing else crosses the wire.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WatchApplyConfigPayload> CODEC =
			StreamCodec.composite(ByteBufCodecs.STRING_UTF8, WatchApplyConfigPayload::json, WatchApplyConfigPayload::new);

	@Override
	public Type<WatchApplyConfigPayload> type() {
		return TYPE;
	}
}
