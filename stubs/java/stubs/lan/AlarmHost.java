/* Part of the device-SDK stand-in (see README, stubs/): a simulated S1 alarm host (10018). Keeps its paired sensors
   as the records BLNetworkDataParse lays out (the settings' "sensors": index, name, device_id, vendor_id, product_id,
   protect, alarm, "values" of its sub-sensors: the first is the master, whose alarm value is 1), guard settings (system
   configuration of 32 values, [0] = mode 0 disarmed / 1 at home / 2 away; per-sensor delays; alarm notice) and linkage
   rules, which it downloads from the URL the app hands it. The system property "stubs.s1.sensors" ("index=value,...")
   makes sensors report a new value at the next command: the change goes to the host's history, and a sensor of a
   24-hour zone (alarm 1) or guarded in the armed mode (protect bit 2 away, bit 1 at home) that reaches its alarm
   value raises the alarm until it is silenced. */
package stubs.lan;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AlarmHost extends Device {
    /** Offsets in a sensor record: name, alarm (24-hour zone), protect, use, sub-sensor count; a sub-sensor is 11
        bytes (alarm, trend, alarm value 2, delay 2, len, master, offset, value 2). */
    private static final int NAME = 15, ALARM = 47, PROTECT = 48, USE = 49, SUBS = 51;
    private final List<byte[]> sensors = new ArrayList<byte[]>();
    public int[] config = new int[32];
    private final Map<Integer, int[]> delays = new HashMap<Integer, int[]>();
    /** Indexes of the sensors that raised the alarm. */
    public final TreeSet<Integer> alarms = new TreeSet<Integer>();
    private int noticeDisable, noticePeriod = 60;
    /** Rules: index -> id; download state (1 downloading, 0 stored, 2 failed); the rule text downloaded. */
    private final Map<Integer, byte[]> rules = new TreeMap<Integer, byte[]>();
    private final Map<Integer, Integer> ruleState = new HashMap<Integer, Integer>();
    public final Map<Integer, String> ruleText = new HashMap<Integer, String>();
    private int nextRule = 1;
    /** What the sensors reported: {time (s), index, device id, vendor id, product id, sub-sensor slot, value}. */
    private final List<long[]> events = new ArrayList<long[]>();

    AlarmHost(JsonObject o) {
        super(o);
        if (o.has("sensors")) for (JsonElement e : o.getAsJsonArray("sensors")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray v = s.has("values") ? s.getAsJsonArray("values") : new JsonArray();
            Bytes r = new Bytes().u8(s.get("index").getAsInt()).u32(num(s, "device_id")).u32(num(s, "vendor_id"))
                    .u16((int) num(s, "product_id")).u32(0).fixed(utf8(s.get("name").getAsString()), 32)
                    .u8((int) num(s, "alarm")).u8((int) num(s, "protect")).u8(0).u8(0).u8(Math.max(1, v.size()));
            for (int i = 0; i < Math.max(1, v.size()); i++) {
                int m = i == 0 ? 1 : 0;
                r.u8(m).u8(0).u16(m).u16(0).u8(1).u8(m).u8(i).u16(i < v.size() ? v.get(i).getAsInt() : 0);
            }
            sensors.add(r.bytes());
        }
    }

    private static long num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    private byte[] sensor(int index) {
        for (byte[] s : sensors) if ((s[0] & 0xFF) == index) return s;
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

    private Bytes list(Bytes r) {
        r.u8(sensors.size());
        for (byte[] s : sensors) r.raw(s);
        return r;
    }

    private Bytes ruleList(Bytes r) {
        r.u8(rules.size());
        for (Map.Entry<Integer, byte[]> e : rules.entrySet()) r.u8(e.getKey()).u8(e.getValue().length).raw(e.getValue());
        return r;
    }

    /** Applies the setting "stubs.s1.sensors" once (see the top). */
    private void sense() {
        String t = System.getProperty("stubs.s1.sensors");
        if (t == null) return;
        System.clearProperty("stubs.s1.sensors");
        for (String kv : t.split(",")) {
            int index = Integer.parseInt(kv.split("=")[0].trim()), v = Integer.parseInt(kv.split("=")[1].trim());
            byte[] s = sensor(index);
            for (int off = SUBS + 1; off + 11 <= s.length; off += 11) {
                if (s[off + 7] != 1) continue;
                s[off + 9] = (byte) v;
                s[off + 10] = (byte) (v >> 8);
                Bytes ids = new Bytes(s, 1);
                events.add(new long[] {System.currentTimeMillis() / 1000, index, ids.u32() & 0xFFFFFFFFL,
                        ids.u32() & 0xFFFFFFFFL, ids.u16(), (index - 1) * 4 + (off - SUBS - 1) / 11, v});
                if (v == new Bytes(s, off + 2).u16() && (s[ALARM] != 0 || (config[0] & s[PROTECT]) != 0)) alarms.add(index);
                break;
            }
        }
    }

    /** The paired sensors as the SDK reads them. */
    public synchronized List<S1SensorInfo> sensors() {
        List<S1SensorInfo> l = new ArrayList<S1SensorInfo>();
        for (byte[] s : sensors) l.add(BLNetworkDataParse.getSensor(new Bytes(s, 0)));
        return l;
    }

    /** What the alarm host with this mac reported, oldest first (see events); empty for no such host. */
    public static List<long[]> history(String mac) {
        for (Device d : Lan.get().found())
            if (d instanceof AlarmHost && Lan.key(d.mac).equals(Lan.key(mac))) synchronized (d) {
                ((AlarmHost) d).sense();
                return new ArrayList<long[]>(((AlarmHost) d).events);
            }
        return new ArrayList<long[]>();
    }

    /** Fetches rule k from the cloud (header taskid = the id in hex), as the host does after s1AddIfttt. */
    private void download(final int k, final byte[] id, final String url) {
        new Thread(new Runnable() {
            public void run() {
                String text = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setRequestProperty("taskid", Bytes.hex(id));
                    JsonObject o = new JsonParser().parse(new InputStreamReader(c.getInputStream(), Bytes.UTF8)).getAsJsonObject();
                    if (o.get("code").getAsInt() == 200) text = o.get("data").toString();
                } catch (Exception e) {
                    System.err.println("stubs.lan: rule download: " + e);
                }
                synchronized (AlarmHost.this) {
                    if (rules.get(k) != id) return;
                    ruleState.put(k, text == null ? 2 : 0);
                    ruleText.put(k, text);
                }
            }
        }, "stubs.lan-s1rule").start();
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        sense();
        Bytes b = new Bytes(p, 1);
        int code = p.length == 0 ? -1 : p[0] & 0xFF;
        Bytes r = new Bytes().u8(code);
        switch (code) {
            case BLNetworkDataParse.S1_SENSORS:
                return list(r).bytes();
            case BLNetworkDataParse.S1_ADD_SENSOR: // the host gives the next free index; the reply is the new list
                byte[] n = b.raw(p.length - 1);
                n[0] = 1;
                for (byte[] s : sensors) n[0] = (byte) Math.max(n[0] & 0xFF, (s[0] & 0xFF) + 1);
                sensors.add(n);
                return list(r).bytes();
            case BLNetworkDataParse.S1_DELETE_SENSOR:
                int i = b.u8();
                sensors.remove(sensor(i));
                alarms.remove(i);
                delays.remove(i);
                return p;
            case BLNetworkDataParse.S1_SET_NAME:
                System.arraycopy(p, 2, sensor(p[1] & 0xFF), NAME, 32);
                return p;
            case BLNetworkDataParse.S1_SET_PROTECT:
                byte[] s = sensor(b.u8());
                s[PROTECT] = (byte) b.u8();
                return r.u8(s[0]).u8(s[PROTECT]).bytes();
            case BLNetworkDataParse.S1_SET_USE:
                byte[] u = sensor(b.u8());
                u[USE] = (byte) b.u8();
                u[USE + 1] = (byte) b.u8();
                return p;
            case BLNetworkDataParse.S1_GET_CONFIG:
                return putValues(r, config).bytes();
            case BLNetworkDataParse.S1_SET_CONFIG:
                config = values(b);
                return putValues(r, config).bytes();
            case BLNetworkDataParse.S1_ALARM_STATE:
                r.u8(sensors.size());
                for (byte[] a : sensors) r.u8(a[0]).u8(alarms.contains(a[0] & 0xFF) ? 1 : 0);
                return r.bytes();
            case BLNetworkDataParse.S1_CLEAR_ALARM:
                alarms.clear();
                return p;
            case BLNetworkDataParse.S1_GET_DELAY:
                int d = b.u8();
                sensor(d);
                return putValues(r.u8(d), delays.containsKey(d) ? delays.get(d) : new int[4]).bytes();
            case BLNetworkDataParse.S1_SET_DELAY:
                int j = b.u8();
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
                for (int k = b.u8(); k > 0; k--) sensor(b.u8())[PROTECT] = (byte) b.u8();
                return p;
            case BLNetworkDataParse.S1_GET_IFTTT:
                return ruleList(r).bytes();
            case BLNetworkDataParse.S1_DELETE_IFTTT: // the reply is the rules left
                int x = b.u8();
                rules.remove(x);
                ruleState.remove(x);
                ruleText.remove(x);
                return ruleList(r).bytes();
            case BLNetworkDataParse.S1_ADD_IFTTT:
            case BLNetworkDataParse.S1_UPDATE_IFTTT:
                int k = code == BLNetworkDataParse.S1_ADD_IFTTT ? nextRule++ : b.u8();
                byte[] id = b.raw(b.u8());
                rules.put(k, id);
                ruleState.put(k, 1);
                download(k, id, new String(b.raw(b.u8()), Bytes.UTF8));
                return r.u8(k).bytes();
            case BLNetworkDataParse.S1_IFTTT_STATUS:
                Integer at = ruleState.get(b.u8());
                return r.u8(at == null ? 2 : at).bytes();
            default:
                return null;
        }
    }
}
