/* Part of the device-SDK stand-in (see README, stubs/): simulated plugs. SP1 (type 0, V1 module: login with the
   password, switch and weekly timers by message type); SP2/SPmini/night-light plugs (SP2 commands, switch state
   bit 0 relay, bit 1 night light); Honyar plugs (V2 frames, see Module). */
package stubs.lan;

import java.nio.charset.Charset;
import java.util.ArrayList;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;

import com.google.gson.JsonObject;

public class Plug extends Module {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** SP1 weekly tasks as last set (8 bytes each: enable onH onM offH offM onDone offDone weeks). */
    public final ArrayList<BLSP1PeriodicTaskInfo> sp1Tasks = new ArrayList<BLSP1PeriodicTaskInfo>();

    Plug(JsonObject o) {
        super(o);
    }

    @Override
    byte[] state() {
        return new byte[] {(byte) (relay[0] | night << 1)};
    }

    @Override
    protected byte[] auth() {
        if (type != 0) throw new Lan.Fail(-4);
        update();
        Bytes r = new Bytes().u8(BLNetworkDataParse.SP1_STATE).u8(lock).fixed(name.getBytes(GB2312), 32).u8(relay[0])
                .u8(sp1Tasks.size());
        for (BLSP1PeriodicTaskInfo t : sp1Tasks)
            r.u8(t.enable).u8(t.onHour).u8(t.onMin).u8(t.offHour).u8(t.offMin).u8(t.onTimeDone).u8(t.offTimeDone)
                    .weeks(t.weeks);
        return r.bytes();
    }

    @Override
    byte[] own(byte[] p, int kind) {
        Bytes b = new Bytes(p, 1);
        switch (p[0]) {
            case BLNetworkDataParse.SP1_SWITCH:
                relay[0] = b.u8();
                return p;
            case BLNetworkDataParse.SP1_SET_TIMER:
                lock = b.u8();
                name = new String(b.text(32), GB2312);
                sp1Tasks.clear();
                for (int i = b.u8(); i > 0; i--) {
                    BLSP1PeriodicTaskInfo t = new BLSP1PeriodicTaskInfo();
                    t.enable = b.u8(); t.onHour = b.u8(); t.onMin = b.u8(); t.offHour = b.u8(); t.offMin = b.u8();
                    t.onTimeDone = b.u8(); t.offTimeDone = b.u8(); t.weeks = b.weeks();
                    sp1Tasks.add(t);
                }
                return p;
            default:
                return null;
        }
    }
}
