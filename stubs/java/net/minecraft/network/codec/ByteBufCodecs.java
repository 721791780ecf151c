// Stand-in for the game's basic stream codecs; the real game is not served here.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        public void encode(FriendlyByteBuf buf, String value) {
            buf.writeUtf(value);
        }

        public String decode(FriendlyByteBuf buf) {
            return buf.readUtf();
        }
    };

    private ByteBufCodecs() {}
}
