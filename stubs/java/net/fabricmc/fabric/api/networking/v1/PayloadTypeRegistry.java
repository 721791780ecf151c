// Stand-in for the loader API's payload type registry; the real one is not served here.
// A type must be registered, once, with its codec before it is sent or received.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> S2C = new PayloadTypeRegistry<>();

    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() { return C2S; }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() { return S2C; }

    public <T extends CustomPacketPayload> CustomPacketPayload.Type<T> register(CustomPacketPayload.Type<T> type,
                                                                               StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type.id())) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered!");
        }
        codecs.put(type.id(), codec);
        return type;
    }

    /** Encodes the payload with its registered codec and decodes it again, as a send does. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T roundTrip(T payload, B buf) {
        StreamCodec<? super B, T> codec = (StreamCodec<? super B, T>) codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        }
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    /** Forgets every type; the host calls it before loading the mod again. */
    public static void clearAll() {
        C2S.codecs.clear();
        S2C.codecs.clear();
    }
}
