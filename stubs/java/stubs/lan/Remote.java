/* Part of the device-SDK stand-in (see README, stubs/): simulated learning remotes. RM1 (10027, V1 module: login
   with the password, study 0x66, read code 0x67, send 0x65) and RM2 (10002/10028 and others: refresh, study, send,
   timer tasks). A code is learned one second after study mode starts: the next code of the settings' "learn" list
   (the presses of the user's remote pointed at the device, in turn); without that list nothing is presented, so the
   study times out. Every code sent out (IR, or RF made by BLRFSwitch) is recorded in "sent". Temperature from the
   settings ("temp"). */
package stubs.lan;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Remote extends Device {
    private final float temp;
    private final ArrayList<byte[]> learn = new ArrayList<byte[]>();
    private int nextLearn;
    private long studyAt = -1;
    /** The codes sent out (IR or RF), oldest first. */
    public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Timer tasks: index, hour, minute, weeks, name 32 and the code list as set. */
    public final List<byte[]> tasks = Collections.synchronizedList(new ArrayList<byte[]>());
    private int nextTask = 1;

    Remote(JsonObject o) {
        super(o);
        temp = o.has("temp") ? o.get("temp").getAsFloat() : 25f;
        if (o.has("learn")) for (JsonElement e : o.getAsJsonArray("learn")) learn.add(Bytes.fromHex(e.getAsString()));
    }

    private byte[] head(int code, Charset names) {
        return new Bytes().u8(code).u8(lock).fixed(name.getBytes(names), 32).u16(Math.round(temp * 10)).bytes();
    }

    @Override
    protected byte[] auth() {
        return head(BLNetworkDataParse.RM1_STATE, Charset.forName("GB2312"));
    }

    private byte[] study(int code) {
        if (studyAt < 0 || learn.isEmpty() || System.currentTimeMillis() < studyAt + 1000) throw new Lan.Fail(-100);
        studyAt = -1;
        return new Bytes().u8(code).raw(learn.get(nextLearn++ % learn.size())).bytes();
    }

    /** The timer list (as the reply to a list, add or delete): [code][n][n * (index, hour, minute, weeks, name 32)]. */
    private byte[] timers(int code) {
        Bytes r = new Bytes().u8(code).u8(tasks.size());
        for (byte[] t : tasks) r.fixed(t, 36);
        return r.bytes();
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        if (kind == 0x65) {
            sent.add(p);
            return p;
        }
        Bytes b = new Bytes(p, 1);
        switch (p.length == 0 ? -1 : p[0] & 0xFF) {
            case BLNetworkDataParse.RM2_REFRESH:
                return head(p[0], Bytes.UTF8);
            case BLNetworkDataParse.RM1_STUDY:
            case BLNetworkDataParse.RM2_STUDY:
                studyAt = System.currentTimeMillis();
                return p;
            case BLNetworkDataParse.RM1_CHECK_STUDY:
            case BLNetworkDataParse.RM2_CHECK_STUDY:
                return study(p[0]);
            case BLNetworkDataParse.RM2_SEND:
                sent.add(b.raw(p.length - 1));
                return new byte[] {p[0]};
            case BLNetworkDataParse.RM2_TIMER_LIST:
                return timers(p[0]);
            case BLNetworkDataParse.RM2_ADD_TIMER:
                if (tasks.size() >= 15) throw new Lan.Fail(-5);
                b.u8();
                tasks.add(new Bytes().u8(nextTask++).raw(b.raw(p.length - 2)).bytes());
                return timers(p[0]);
            case BLNetworkDataParse.RM2_DELETE_TIMER:
                int index = b.u8();
                for (int i = 0; i < tasks.size(); i++) if ((tasks.get(i)[0] & 0xFF) == index) tasks.remove(i--);
                return timers(p[0]);
            default:
                return null;
        }
    }
}
