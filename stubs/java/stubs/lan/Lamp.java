/* Part of the device-SDK stand-in (see README, stubs/): simulated lamps. SL lamps (10020..10023, SP2 generation):
   power, colour and tiny lamps, beep, colour temperature, brightness, colour, saturation, set whole by
   HonyarCodec.honyarSlControl; new light 20179 ("kind" 2 scene light A, 3 belt lamp; Honyar V2 frames): colour
   temperature, brightness, colour, saturation, on/off code and scene. Power is k1. */
package stubs.lan;

import com.google.gson.JsonObject;

public class Lamp extends Module {
    private final int kind;
    /** SL: colour lamp, tiny lamp, beep, colour temperature (raw), brightness 0..400, colour 1..252, saturation 0..17. */
    public int colorLamp, tinyLamp, beep, tem = 100, light = 200, color = 1, saturation;
    /** New light: colour temperature, brightness, colour, saturation, on/off code, scene. */
    public int ct = 500, br = 500, sx, bh, sw, scene;

    Lamp(JsonObject o) {
        super(o);
        kind = o.has("kind") ? o.get("kind").getAsInt() : 2;
    }

    @Override
    byte[] state() {
        return new Bytes().u8(relay[0]).u8(colorLamp).u8(tinyLamp).u8(beep).u8(tem).u16(light).u8(color).u8(saturation)
                .u8(type - 10020).bytes();
    }

    /** [60][power][colour lamp][tiny lamp][beep][tem][light 2][colour][saturation][type] -> the same, as now set. */
    @Override
    byte[] own(byte[] p, int how) {
        if ((p[0] & 0xFF) != HonyarCodec.SL_CONTROL) return null;
        Bytes b = new Bytes(p, 1);
        relay[0] = b.u8(); colorLamp = b.u8(); tinyLamp = b.u8(); beep = b.u8(); tem = b.u8(); light = b.u16();
        color = b.u8(); saturation = b.u8();
        return new Bytes().u8(p[0]).raw(state()).bytes();
    }

    /** Query 5 and set [0][0][kind][ct 2][br 2][colour 2][saturation 2][on/off][scene] -> the lamp's status frame. */
    @Override
    byte[] frame(int cmd, byte[] p) {
        boolean query = cmd == HonyarCodec.QUERY && p.length > 1 && p[1] == HonyarCodec.Q_LIGHT;
        if (!query && !(cmd == HonyarCodec.SET && p.length > 12 && p[1] == 0)) return super.frame(cmd, p);
        if (!query) {
            Bytes b = new Bytes(p, 3);
            ct = b.u16(); br = b.u16(); sx = b.u16(); bh = b.u16(); sw = b.u8(); scene = b.u8();
            relay[0] = sw == 0 ? 0 : 1;
        }
        return Bytes.frame(HonyarCodec.STATUS,
                new Bytes().u8(0).u8(0).u8(kind).u16(ct).u16(br).u16(sx).u16(bh).u8(sw).u8(scene).bytes());
    }
}
