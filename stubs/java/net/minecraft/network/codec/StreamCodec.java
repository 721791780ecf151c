// Stand-in for the game's stream codec; the real game is not served here.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    /** Writes nothing and always decodes to the same value. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            public void encode(B buf, V v) {
                if (v != value) {
                    throw new IllegalStateException("Can't encode " + v + ", expected " + value);
                }
            }

            public V decode(B buf) {
                return value;
            }
        };
    }

    /** A value made of one field. */
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec, Function<C, T1> getter,
                                                  Function<T1, C> factory) {
        return new StreamCodec<>() {
            public void encode(B buf, C value) {
                codec.encode(buf, getter.apply(value));
            }

            public C decode(B buf) {
                return factory.apply(codec.decode(buf));
            }
        };
    }
}
