/* Part of the device-SDK stand-in (see README, stubs/): simulated metering plugs (10104/10105/10112/10113 SP2
   generation, 20248/20249 Honyar). Besides a plug's commands they answer the meter query [length 2][fe 01 08] with
   [length 2][fe 01 08][energy 4][voltage 2][0 0][current 3][0 * 5][power 3][0], BCD pairs lowest first. */
package stubs.lan;

import com.google.gson.JsonObject;

class MeterPlug extends Plug {

    MeterPlug(JsonObject o) {
        super(o);
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        if (p.length < 5 || (p[2] & 0xFF) != 0xfe || p[3] != 1) return super.command(p, kind);
        update();
        Bytes body = new Bytes().u8(0xfe).u8(1).u8(p[4]);
        meter(body, true);
        body.u8(0);
        return new Bytes().u16(body.size()).raw(body.bytes()).bytes();
    }
}
