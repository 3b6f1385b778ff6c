/* Part of the device-SDK stand-in (see README, stubs/): simulated plugs. SP1 (type 0, V1 module: login with the
   password, switch and weekly timers by message type); SP2/SPmini/night-light plugs (SP2 commands, switch state
   bit 0 relay, bit 1 night light); Honyar plugs (V2 frames, see Module). */
package stubs.lan;

import java.nio.charset.Charset;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.google.gson.JsonObject;

class Plug extends Module {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** SP1 weekly tasks as last set: [n][n * 8 bytes]. */
    private byte[] sp1Tasks = {0};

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
        return new Bytes().u8(BLNetworkDataParse.SP1_STATE).u8(lock).fixed(name.getBytes(GB2312), 32).u8(relay[0])
                .raw(sp1Tasks).bytes();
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
                sp1Tasks = b.raw(p.length - b.pos);
                return p;
            default:
                return null;
        }
    }
}
