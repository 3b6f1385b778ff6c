/* Part of the device-SDK stand-in (see README, stubs/): simulated wall switches. HoneyWell (10011/10012, SP2
   generation): lines 1 and 2, switched by [62][line mask][values] -> [62][line 1][line 2]; new and touch switches
   (20198/20206/20207/20279/20280: Honyar V2 frames, see Module). */
package stubs.lan;

import com.google.gson.JsonObject;

class WallSwitch extends Module {

    WallSwitch(JsonObject o) {
        super(o);
    }

    @Override
    byte[] state() {
        return new byte[] {(byte) relay[0], (byte) relay[1]};
    }

    @Override
    byte[] own(byte[] p, int kind) {
        if ((p[0] & 0xFF) != 0x62 || p.length < 3) return null;
        for (int i = 0; i < 2; i++) if ((p[1] >> i & 1) != 0) relay[i] = p[2] >> i & 1;
        return new byte[] {p[0], (byte) relay[0], (byte) relay[1]};
    }
}
