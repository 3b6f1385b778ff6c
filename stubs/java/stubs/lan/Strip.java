/* Part of the device-SDK stand-in (see README, stubs/): simulated power strips. MS3 (10019, SP2 generation):
   outlets k1..k3 and a USB port (default load 5 W) that, on above 10 W, reports over-current until it is switched;
   MS4 and metering MS4 (Honyar V2 frames, see Module). */
package stubs.lan;

import com.google.gson.JsonObject;

class Strip extends Module {
    private int usbOverCur;

    Strip(JsonObject o) {
        super(o);
        if (!o.has("load")) load[3] = 5;
    }

    private byte[] ms3() {
        if (relay[3] == 1 && load[3] > 10) usbOverCur = 1;
        return new byte[] {(byte) relay[0], (byte) relay[1], (byte) relay[2], (byte) relay[3], (byte) usbOverCur};
    }

    @Override
    byte[] state() {
        return ms3();
    }

    /** [61][outlet 0..2, 3 USB, 4 all][state] -> [61][k1][k2][k3][usb][over-current]. */
    @Override
    byte[] own(byte[] p, int kind) {
        if ((p[0] & 0xFF) != HonyarCodec.MS3_SWITCH || p.length < 3) return null;
        for (int i = 0; i < 4; i++) if (p[1] == 4 || p[1] == i) relay[i] = p[2];
        if (p[1] >= 3) usbOverCur = 0;
        return new Bytes().u8(p[0]).raw(ms3()).bytes();
    }
}
