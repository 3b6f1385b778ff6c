/* Part of the device-SDK stand-in (see README, stubs/): a little-endian byte writer/reader shared by the
   payload builders/parsers and the simulated devices, plus the V2 frame of the Honyar modules
   (a5 a5 5a 5a | checksum LE = 0xBEAF + sum of all other bytes | cmd LE16 | len LE16 | payload). */
package stubs.lan;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class Bytes {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    private byte[] buf;
    private int len;
    /** Read position. Reads past the end give 0, as a C parser reading a zeroed buffer would. */
    public int pos;

    public Bytes() {
        buf = new byte[64];
    }

    public Bytes(byte[] data, int start) {
        buf = data == null ? new byte[0] : data;
        len = buf.length;
        pos = start;
    }

    public Bytes u8(int v) {
        if (len == buf.length) buf = Arrays.copyOf(buf, buf.length * 2 + 8);
        buf[len++] = (byte) v;
        return this;
    }

    public Bytes u16(int v) {
        return u8(v).u8(v >> 8);
    }

    public Bytes u32(long v) {
        return u16((int) v).u16((int) (v >> 16));
    }

    public Bytes raw(byte[] d) {
        if (d != null) for (byte x : d) u8(x);
        return this;
    }

    /** Writes d cut or zero-padded to n bytes. */
    public Bytes fixed(byte[] d, int n) {
        for (int i = 0; i < n; i++) u8(d != null && i < d.length ? d[i] : 0);
        return this;
    }

    /** Seven day flags as one byte, bit i = weeks[i]. */
    public Bytes weeks(int[] w) {
        int m = 0;
        for (int i = 0; w != null && i < w.length && i < 8; i++) if (w[i] != 0) m |= 1 << i;
        return u8(m);
    }

    public byte[] bytes() {
        return Arrays.copyOf(buf, len);
    }

    public int size() {
        return len;
    }

    public int u8() {
        if (pos >= len) {
            pos++;
            return 0;
        }
        return buf[pos++] & 0xFF;
    }

    public int u16() {
        return u8() | u8() << 8;
    }

    public int u24() {
        return u16() | u8() << 16;
    }

    public int u32() {
        return u16() | u16() << 16;
    }

    public byte[] raw(int n) {
        byte[] r = new byte[Math.max(0, n)];
        for (int i = 0; i < r.length; i++) r[i] = (byte) u8();
        return r;
    }

    /** n bytes with the trailing zero padding removed. */
    public byte[] text(int n) {
        byte[] r = raw(n);
        int e = r.length;
        while (e > 0 && r[e - 1] == 0) e--;
        return Arrays.copyOf(r, e);
    }

    public int[] weeks() {
        int m = u8();
        int[] w = new int[7];
        for (int i = 0; i < 7; i++) w[i] = m >> i & 1;
        return w;
    }

    public boolean more() {
        return pos < len;
    }

    public static String hex(byte[] d) {
        StringBuilder s = new StringBuilder();
        if (d != null) for (byte x : d) s.append(String.format("%02x", x & 0xFF));
        return s.toString();
    }

    public static byte[] fromHex(String h) {
        byte[] r = new byte[h.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    // ---- V2 frame of the Honyar modules ----

    public static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new Bytes().u32(0x5a5aa5a5L).u16(0).u16(cmd).u16(payload.length).raw(payload).bytes();
        return checksum(f);
    }

    /** Writes the checksum (0xBEAF + sum of every byte but the two checksum bytes) into bytes 4-5. */
    public static byte[] checksum(byte[] f) {
        int sum = 0xBEAF;
        for (int i = 0; i < f.length; i++) if (i != 4 && i != 5) sum += f[i] & 0xFF;
        f[4] = (byte) sum;
        f[5] = (byte) (sum >> 8);
        return f;
    }

    public static boolean isFrame(byte[] f) {
        return f != null && f.length >= 10 && (f[0] & 0xFF) == 0xa5 && (f[1] & 0xFF) == 0xa5
                && f[2] == 0x5a && f[3] == 0x5a;
    }

    /** The payload of a V2 frame (bytes from offset 10 on; the length field is not trusted). */
    public static byte[] payload(byte[] f) {
        return Arrays.copyOfRange(f, 10, f.length);
    }

    public static int cmd(byte[] f) {
        return (f[6] & 0xFF) | (f[7] & 0xFF) << 8;
    }
}
