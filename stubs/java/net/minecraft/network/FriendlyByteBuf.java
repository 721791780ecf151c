// Stand-in for the game's packet buffer; the real game is not served here.
// Bytes written, then read back in order.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int readIndex;

    public void writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The length is a four-byte big-endian int with no size cap here, while the game writes a
        // VarInt and rejects overlong strings.
        writeInt(b.length);
        out.writeBytes(b);
    }

    public String readUtf() {
        int n = readInt();
        byte[] all = out.toByteArray();
        if (readIndex + n > all.length) {
            throw new IllegalStateException("Not enough bytes in buffer");
        }
        String s = new String(Arrays.copyOfRange(all, readIndex, readIndex + n), StandardCharsets.UTF_8);
        readIndex += n;
        return s;
    }

    private void writeInt(int v) {
        for (int i = 3; i >= 0; i--) {
            out.write(v >>> (i * 8));
        }
    }

    private int readInt() {
        byte[] all = out.toByteArray();
        if (readIndex + 4 > all.length) {
            throw new IllegalStateException("Not enough bytes in buffer");
        }
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 8) | (all[readIndex++] & 0xff);
        }
        return v;
    }
}
