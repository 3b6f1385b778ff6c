/* Part of the device-SDK stand-in (see README, stubs/): the IR hub (20433), which keeps the remotes downloaded to it
   and sends their keys. Its frames: 5a 5a a5 a5 | checksum (0xBEAF + sum of the other bytes, high byte first) |
   cmd 00 05 | length (2, high byte first) | data [op][..]. Ops: 07 state, 06 [number] delete, 03 [number type version
   method zip keyCount(2)] start a download, 04 [key(2) len src]* keys of it, 05 finish it (the remote replaces one of
   the same number), 01 [number 00 02 key(2)] send a stored key, 02 [zip src] send a code to test. It answers
   [op][01] when done, else [op][00]; the state reply is [07][01][count][number type version method]*. Every code
   sent out is recorded in "sent" (hex). */
package stubs.lan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonObject;

public class IrHub extends Device {
    /** A stored remote: number, type (07 AC, 02 TV ...), version, method, zip and its keys (key number -> hex). */
    public static class Stored {
        public int number, type, version, method, zip;
        public final Map<Integer, String> keys = new LinkedHashMap<Integer, String>();
    }

    public final Map<Integer, Stored> remotes = new TreeMap<Integer, Stored>();
    private Stored loading;
    public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    IrHub(JsonObject o) {
        super(o);
    }

    private static int be16(Bytes b) {
        return b.u8() << 8 | b.u8();
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        if (p.length < 11 || (p[0] & 0xFF) != 0x5a || (p[1] & 0xFF) != 0x5a || (p[2] & 0xFF) != 0xa5) return null;
        Bytes b = new Bytes(p, 11);
        int op = p[10];
        boolean done = true;
        Bytes r = new Bytes().u8(op);
        if (op == 7) {
            r.u8(1).u8(remotes.size());
            for (Stored s : remotes.values()) r.u8(s.number).u8(s.type).u8(s.version).u8(s.method);
            return frame(r.bytes());
        } else if (op == 6) {
            done = remotes.remove(b.u8()) != null;
        } else if (op == 3) {
            loading = new Stored();
            loading.number = b.u8(); loading.type = b.u8(); loading.version = b.u8(); loading.method = b.u8();
            loading.zip = b.u8();
        } else if (op == 4 && loading != null) {
            while (b.more()) {
                int key = be16(b), len = b.u8();
                if (len > 0) loading.keys.put(key, Bytes.hex(b.raw(len)));
            }
        } else if (op == 5 && loading != null) {
            remotes.put(loading.number, loading);
            loading = null;
        } else if (op == 1) {
            Stored s = remotes.get(b.u8());
            b.u16();
            String code = s == null ? null : s.keys.get(be16(b));
            if (done = code != null) sent.add(code);
        } else if (op == 2 && p.length > 12) {
            sent.add(Bytes.hex(p).substring(24));
        } else {
            done = false;
        }
        return frame(r.u8(done ? 1 : 0).bytes());
    }

    private static byte[] frame(byte[] data) {
        byte[] f = new Bytes().u8(0x5a).u8(0x5a).u8(0xa5).u8(0xa5).u16(0).u8(0).u8(5).u8(data.length >> 8)
                .u8(data.length).raw(data).bytes();
        int sum = 0xBEAF;
        for (int i = 0; i < f.length; i++) if (i != 4 && i != 5) sum += f[i] & 0xFF;
        f[4] = (byte) (sum >> 8);
        f[5] = (byte) sum;
        return f;
    }
}
