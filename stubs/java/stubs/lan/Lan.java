/* Part of the device-SDK stand-in (see README, stubs/): the simulated LAN, one per process. Its devices come from
   the settings file stubs/devices.json (or the file named by the system property "stubs.devices"); a scan
   (probe) makes them answer. A device must be added (registered by the app) before it takes payloads. */
package stubs.lan;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Lan {
    /** An SDK error (udp.ResultCode): -100 no answer (offline), -101 not added, -4 not supported. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code) {
            super("device error " + code);
            this.code = code;
        }
    }

    private static Lan lan;
    /** Every device seen in the settings file, by key(mac); a device keeps its state when the file is re-read. */
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** Devices in the file as last read. */
    private final Set<String> present = new LinkedHashSet<String>();
    private final Set<String> added = new HashSet<String>();
    private boolean probed;
    /** Devices of the settings file's "setup" list still waiting for Wi-Fi set-up, and those that took a network. */
    private final List<JsonObject> waiting = new ArrayList<JsonObject>();
    private final Set<String> joined = new HashSet<String>();
    /** Wi-Fi networks the settings file lists as nearby (for the AP scan of the Wi-Fi set-up). */
    public final List<JsonObject> wlans = new ArrayList<JsonObject>();

    public static synchronized Lan get() {
        if (lan == null) {
            lan = new Lan();
            lan.reload();
        }
        return lan;
    }

    public static String key(String mac) {
        return mac == null ? "" : mac.replace(":", "").replace("-", "").toLowerCase();
    }

    /** Settings file: {"devices":[{"type":10019,"mac":"b4:43:0d:00:00:01","name":"Strip","password":..,
        "key":"hex","lock":0}, ...], "setup":[devices off the LAN until set up with their "ssid" and "wifi_password"],
        "wlans":[{"ssid":"..","security":..,"rssi":..}]}. */
    public synchronized void reload() {
        String path = System.getProperty("stubs.devices", "stubs/devices.json");
        present.clear();
        waiting.clear();
        wlans.clear();
        JsonObject root;
        try (Reader r = new InputStreamReader(new FileInputStream(path), Bytes.UTF8)) {
            root = new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            System.err.println("stubs.lan: no device settings in " + path + ": " + e);
            return;
        }
        JsonArray list = root.has("devices") ? root.getAsJsonArray("devices") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String k = key(o.get("mac").getAsString());
            if (!devices.containsKey(k)) devices.put(k, Device.create(o));
            present.add(k);
        }
        if (root.has("setup")) for (JsonElement e : root.getAsJsonArray("setup")) {
            String k = key(e.getAsJsonObject().get("mac").getAsString());
            if (!devices.containsKey(k)) devices.put(k, Device.create(e.getAsJsonObject()));
            if (joined.contains(k)) present.add(k);
            else waiting.add(e.getAsJsonObject());
        }
        if (root.has("wlans")) for (JsonElement e : root.getAsJsonArray("wlans")) wlans.add(e.getAsJsonObject());
    }

    public synchronized void probe() {
        reload();
        probed = true;
    }

    public synchronized void stop() {
        probed = false;
    }

    /** Wi-Fi set-up (smart or AP config): the first device waiting for that network takes it and joins the LAN;
        false when none can (no device answers). */
    public synchronized boolean setUp(String ssid, String password) {
        for (JsonObject o : waiting)
            if (o.get("ssid").getAsString().equals(ssid) && o.get("wifi_password").getAsString().equals(password)) {
                waiting.remove(o);
                joined.add(key(o.get("mac").getAsString()));
                present.add(key(o.get("mac").getAsString()));
                return true;
            }
        return false;
    }

    /** The devices a scan finds now. */
    public synchronized List<Device> found() {
        List<Device> l = new ArrayList<Device>();
        for (String k : present) l.add(devices.get(k));
        return l;
    }

    public synchronized void register(String mac, int type, String name, int id, int lock, int password, byte[] key) {
        added.add(key(mac));
    }

    public synchronized void unregister(String mac) {
        added.remove(key(mac));
    }

    /** 0 not added, 1 on the LAN, 3 offline (udp.OrderUnit.MODULE_*). */
    public synchronized int netState(String mac) {
        String k = key(mac);
        return !added.contains(k) ? 0 : probed && present.contains(k) ? 1 : 3;
    }

    /** The model of an added device that answers now. */
    public synchronized Device device(String mac) {
        String k = key(mac);
        if (!added.contains(k)) throw new Fail(-101);
        if (!probed || !present.contains(k)) throw new Fail(-100);
        return devices.get(k);
    }

    /** Hands a payload to the device and returns its reply (kind: Device.V2, AUTH, TIMER or a V1 message type). */
    public byte[] send(String mac, byte[] payload, int kind) {
        Device d = device(mac);
        synchronized (d) {
            return d.receive(payload, kind);
        }
    }
}
