/*
 * Sends the server's config as JSON so the client's config screen opens already filled in; the
 * screen's save travels back as WatchApplyConfigPayload with the same one-string layout.
 */
package mellow.unsettling.net;

import mellow.unsettling.WatchMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server to client: the server's config, as JSON, to fill the config screen. */
public record WatchOpenConfigPayload(String json) implements CustomPacketPayload {
	public static final Type<WatchOpenConfigPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(WatchMod.MOD_ID, "open_config"));
	/**
	 * A single UTF-8 string in both directions, the same layout as the apply payload, so the JSON
	 * can make the round trip unchanged in form.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WatchOpenConfigPayload> CODEC =
			StreamCodec.composite(ByteBufCodecs.STRING_UTF8, WatchOpenConfigPayload::json, WatchOpenConfigPayload::new);

	@Override
	public Type<WatchOpenConfigPayload> type() {
		return TYPE;
	}
}
