/* Part of the device-SDK stand-in (see README, stubs/): a simulated S1 alarm host (10018). Keeps its paired sensors
   (the settings' "sensors": index, name, device_id, vendor_id, product_id, protect, alarm), guard settings
   (system configuration of 32 values, per-sensor delays, alarm notice) and linkage rules; answers the S1 commands
   of BLNetworkDataParse. A rule added is reported "downloading" for a second, then done. */
package stubs.lan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AlarmHost extends Device {
    private final ArrayList<S1SensorInfo> sensors = new ArrayList<S1SensorInfo>();
    private int[] config = new int[32];
    private final Map<Long, int[]> delays = new HashMap<Long, int[]>();
    private int noticeDisable, noticePeriod = 60;
    /** Rules: index -> id; and when each was (re)stored. */
    private final Map<Integer, byte[]> rules = new HashMap<Integer, byte[]>();
    private final Map<Integer, Long> ruleAt = new HashMap<Integer, Long>();
    private int nextRule = 1;

    AlarmHost(JsonObject o) {
        super(o);
        if (o.has("sensors")) for (JsonElement e : o.getAsJsonArray("sensors")) {
            JsonObject s = e.getAsJsonObject();
            Bytes b = new Bytes().u8(s.get("index").getAsInt()).u32(num(s, "device_id")).u32(num(s, "vendor_id"))
                    .u16((int) num(s, "product_id")).u32(0).fixed(utf8(s.get("name").getAsString()), 32)
                    .u8((int) num(s, "alarm")).u8((int) num(s, "protect")).u8(0).u8(0).u8(0);
            sensors.add(BLNetworkDataParse.getSensor(new Bytes(b.bytes(), 0)));
        }
    }

    private static long num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    private S1SensorInfo sensor(long index) {
        for (S1SensorInfo s : sensors) if (s.getIndex() == index) return s;
        throw new Lan.Fail(-4);
    }

    private static int[] values(Bytes b) {
        int[] v = new int[b.u8()];
        for (int i = 0; i < v.length; i++) v[i] = b.u16();
        return v;
    }

    private static Bytes putValues(Bytes b, int[] v) {
        b.u8(v.length);
        for (int x : v) b.u16(x);
        return b;
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        Bytes b = new Bytes(p, 1);
        int code = p.length == 0 ? -1 : p[0] & 0xFF;
        Bytes r = new Bytes().u8(code);
        switch (code) {
            case BLNetworkDataParse.S1_SENSORS:
                r.u8(sensors.size());
                for (S1SensorInfo s : sensors) BLNetworkDataParse.putSensor(r, s);
                return r.bytes();
            case BLNetworkDataParse.S1_ADD_SENSOR:
                S1SensorInfo n = BLNetworkDataParse.getSensor(b);
                long index = 1;
                for (S1SensorInfo s : sensors) index = Math.max(index, s.getIndex() + 1);
                Bytes rec = new Bytes();
                BLNetworkDataParse.putSensor(rec, n);
                byte[] bytes = rec.bytes();
                bytes[0] = (byte) index;
                sensors.add(BLNetworkDataParse.getSensor(new Bytes(bytes, 0)));
                return r.u8((int) index).bytes();
            case BLNetworkDataParse.S1_DELETE_SENSOR:
                sensors.remove(sensor(b.u8()));
                return p;
            case BLNetworkDataParse.S1_SET_NAME:
                sensor(b.u8()).setName(b.text(32));
                return p;
            case BLNetworkDataParse.S1_SET_PROTECT:
                S1SensorInfo s = sensor(b.u8());
                s.setProtect(b.u8());
                return r.u8((int) s.getIndex()).u8(s.getProtect()).bytes();
            case BLNetworkDataParse.S1_SET_USE:
                S1SensorInfo u = sensor(b.u8());
                u.setUse(b.u8());
                u.setApply(b.u8());
                return p;
            case BLNetworkDataParse.S1_GET_CONFIG:
                return putValues(r, config).bytes();
            case BLNetworkDataParse.S1_SET_CONFIG:
                config = values(b);
                return p;
            case BLNetworkDataParse.S1_ALARM_STATE:
                r.u8(sensors.size());
                for (S1SensorInfo a : sensors) r.u8((int) a.getIndex()).u8(a.getAlarm());
                return r.bytes();
            case BLNetworkDataParse.S1_CLEAR_ALARM:
                for (S1SensorInfo a : sensors) a.setAlarm(0);
                return p;
            case BLNetworkDataParse.S1_GET_DELAY:
                long i = b.u8();
                sensor(i);
                return putValues(r.u8((int) i), delays.containsKey(i) ? delays.get(i) : new int[2]).bytes();
            case BLNetworkDataParse.S1_SET_DELAY:
                long j = b.u8();
                sensor(j);
                delays.put(j, values(b));
                return p;
            case BLNetworkDataParse.S1_GET_NOTICE:
                return r.u8(noticeDisable).u16(noticePeriod).bytes();
            case BLNetworkDataParse.S1_SET_NOTICE:
                noticeDisable = b.u8();
                noticePeriod = b.u16();
                return p;
            case BLNetworkDataParse.S1_SET_PROTECT_MAP:
                config[0] = b.u8();
                config[4] = b.u8();
                config[5] = b.u8();
                for (int k = b.u8(); k > 0; k--) sensor(b.u8()).setProtect(b.u8());
                return p;
            case BLNetworkDataParse.S1_GET_IFTTT:
                r.u8(rules.size());
                for (Map.Entry<Integer, byte[]> e : rules.entrySet())
                    r.u8(e.getKey()).u8(e.getValue().length).raw(e.getValue());
                return r.bytes();
            case BLNetworkDataParse.S1_DELETE_IFTTT:
                int d = b.u8();
                rules.remove(d);
                ruleAt.remove(d);
                return p;
            case BLNetworkDataParse.S1_ADD_IFTTT:
            case BLNetworkDataParse.S1_UPDATE_IFTTT:
                int k = code == BLNetworkDataParse.S1_ADD_IFTTT ? nextRule++ : b.u8();
                rules.put(k, b.raw(b.u8()));
                ruleAt.put(k, System.currentTimeMillis());
                return r.u8(k).bytes();
            case BLNetworkDataParse.S1_IFTTT_STATUS:
                Long at = ruleAt.get(b.u8());
                return r.u8(at == null ? 2 : System.currentTimeMillis() - at < 1000 ? 1 : 0).bytes();
            default:
                return null;
        }
    }
}
