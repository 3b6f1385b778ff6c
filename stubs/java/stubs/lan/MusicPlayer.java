/* Part of the device-SDK stand-in (see README, stubs/): a simulated M1 music player (10015). It reads the JSON
   commands the app tunnels as payload, framed "LEN:<byte count>\n{json}" (udp.JSONScoketAccessor), and answers in
   the same frame. Queries answer code 0, commands code 200; a frame it cannot read 400, a slot with nothing bound
   404, a full alarm table 413, anything but the upgrade status while it writes new firmware 503. It keeps its
   state: device (request-dev), playback (request-pb), bound source slots (the settings' "sources"), the files of
   its SD card ("sd"), the tracks of online content by url ("music"), alarms, Wi-Fi networks ("wifi") and its
   firmware version ("version", a.b.c.d), which an upgrade replaces: the image downloads in STEP ms, is written on
   "burning-img" (firmware below 0.0.4.8 writes it at once) in another STEP ms. */
package stubs.lan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MusicPlayer extends Device {
    private static final int PAGE = 5, ALARMS = 5, STEP = 2000;
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
    public final JsonObject dev = new JsonObject(), pb = new JsonObject();
    public final JsonArray sources = new JsonArray();
    /** "enable-H:M-hexweek-url" each. */
    public final List<String> alarms = new ArrayList<String>();
    /** Known networks {ssid, password, constatus (1 = connected)}. */
    public JsonArray networks = new JsonArray();
    public String version;
    private final List<String> sd = new ArrayList<String>();
    private final JsonObject music;
    private List<String> playing = new ArrayList<String>();
    private boolean listChanged;
    private String image;
    private long loadAt = -1, burnAt = -1;
    private int upgradeStatus;

    MusicPlayer(JsonObject o) {
        super(o);
        String[] on = {"adapter", "battery", "TFShare", "ConnectionPlay", "mute", "vol", "sleepMode", "voiceRemaind", "sd"};
        int[] v = {1, 80, 0, 0, 0, 8, 0, 1, 0};
        for (int i = 0; i < on.length; i++) dev.addProperty(on[i], v[i]);
        dev.addProperty("status", "on");
        dev.addProperty("aux", "off");
        dev.addProperty("wifi", o.has("wifi") ? o.get("wifi").getAsString() : "");
        if (o.has("wifi")) {
            JsonObject n = new JsonObject();
            n.add("ssid", o.get("wifi"));
            n.addProperty("password", "");
            n.addProperty("constatus", 1);
            networks.add(n);
        }
        pb.addProperty("id", 0);
        pb.addProperty("name", "");
        pb.addProperty("source", "");
        pb.addProperty("status", "stop");
        if (o.has("sources")) sources.addAll(o.getAsJsonArray("sources"));
        if (o.has("sd")) for (JsonElement e : o.getAsJsonArray("sd")) sd.add(e.getAsString());
        else dev.addProperty("sd", 1);
        music = o.has("music") ? o.getAsJsonObject("music") : new JsonObject();
        version = o.has("version") ? o.get("version").getAsString() : "0.0.7.1";
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        int nl = 0;
        while (nl < p.length && p[nl] != '\n') nl++;
        String head = new String(p, 0, nl, Bytes.UTF8);
        if (!head.startsWith("LEN:")) return null;
        JsonObject in;
        try {
            in = new JsonParser().parse(new String(p, nl + 1, Integer.parseInt(head.substring(4)), Bytes.UTF8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(new JsonObject(), 400);
        }
        String cmd = in.get("command").getAsString();
        JsonElement value = in.get("value");
        JsonObject out = new JsonObject();
        upgrade();
        if (burnAt >= 0 && !cmd.equals("request-upgstatus")) return reply(out, 503);
        switch (cmd) {
            case "request-dev":
                out = dev.deepCopy();
                out.addProperty("devname", name);
                out.addProperty("list_change", listChanged ? 1 : 0);
                listChanged = false;
                return reply(out, 0);
            case "request-pb":
                return reply(pb.deepCopy(), 0);
            case "requestSourceNum":
                out.addProperty("value", sources.size());
                return reply(out, 0);
            case "requestSource": {
                int i = value.getAsInt();
                if (i < 0 || i >= sources.size()) return reply(out, 404);
                JsonArray one = new JsonArray();
                one.add(sources.get(i));
                out.add("map", one);
                return reply(out, 0);
            }
            case "sourcemusic-query": {
                JsonObject slot = slot(value.getAsString());
                if (slot == null) return reply(out, 404);
                List<String> t = tracks(slot.get("url").getAsString());
                int page = in.get("page").getAsInt();
                JsonArray l = new JsonArray();
                for (int i = page * PAGE; i >= 0 && i < t.size() && i < (page + 1) * PAGE; i++) {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", i);
                    m.addProperty("name", t.get(i));
                    l.add(m);
                }
                out.add("map", l);
                out.addProperty("total", (t.size() + PAGE - 1) / PAGE);
                out.addProperty("page", page);
                return reply(out, 0);
            }
            case "source-query": { // the folders and files in a folder of the SD card ("sd root" = "/")
                String dir = value.getAsString().equals("sd root") ? "" : value.getAsString();
                JsonArray l = new JsonArray();
                List<String> seen = new ArrayList<String>();
                for (String f : sd)
                    if (f.startsWith(dir + "/")) {
                        int end = f.indexOf('/', dir.length() + 1);
                        String child = end < 0 ? f : f.substring(0, end);
                        if (seen.contains(child)) continue;
                        seen.add(child);
                        JsonObject c = new JsonObject();
                        c.addProperty("path", child);
                        l.add(c);
                    }
                out.add("map", l);
                return reply(out, 0);
            }
            case "source-setting":
                for (JsonElement e : in.getAsJsonArray("map")) {
                    int i = sources.size();
                    while (--i >= 0 && !sources.get(i).getAsJsonObject().get("source").equals(e.getAsJsonObject().get("source")));
                    if (i >= 0) sources.set(i, e);
                    else sources.add(e);
                }
                listChanged = true;
                return reply(out, 200);
            case "source-play": {
                String src = value.getAsJsonPrimitive().isNumber() ? "SOURCE" + value.getAsInt() : value.getAsString();
                String url = src;
                if (src.startsWith("SOURCE")) {
                    JsonObject slot = slot(src);
                    if (slot == null) return reply(out, 404);
                    url = slot.get("url").getAsString();
                }
                pb.addProperty("source", src);
                playing = tracks(url);
                track(in.has("music") ? in.get("music").getAsInt() : 0);
                pb.addProperty("status", "play");
                dev.addProperty("status", "on");
                return reply(out, 200);
            }
            case "key":
                return reply(out, key(value.getAsInt()));
            case "vol-setting":
                dev.addProperty("vol", Math.max(0, Math.min(15, value.getAsInt())));
                dev.addProperty("mute", 0);
                return reply(out, 200);
            case "sleepMode": case "TFShare": case "voiceRemaind": case "ConnectionPlay":
                dev.addProperty(cmd, value.getAsInt() == 1 ? 1 : 0);
                return reply(out, 200);
            case "alarm-query": {
                JsonArray l = new JsonArray();
                for (int i = 0; i < ALARMS; i++) l.add(i < alarms.size() ? alarms.get(i) : "NONE");
                out.add("map", l);
                return reply(out, 0);
            }
            case "alarm-setting": {
                JsonArray l = in.getAsJsonArray("map");
                if (l.size() > ALARMS) return reply(out, 413);
                alarms.clear();
                for (JsonElement e : l) alarms.add(e.getAsString());
                return reply(out, 200);
            }
            case "request-version":
                out.addProperty("value", version);
                return reply(out, 0);
            case "upgrade-start":
                image = value.getAsString();
                loadAt = System.currentTimeMillis();
                upgradeStatus = image.startsWith("http") ? 10 : 41;
                return reply(out, 200);
            case "burning-img":
                if (value != null && value.getAsInt() == 0) {
                    image = null;
                    upgradeStatus = 0;
                } else {
                    if (image == null || upgradeStatus != 10 || loadAt >= 0) return reply(out, 404);
                    burnAt = System.currentTimeMillis();
                }
                return reply(out, 200);
            case "request-upgstatus": {
                long since = burnAt >= 0 ? burnAt : loadAt;
                int rate = since < 0 ? (upgradeStatus == 10 || upgradeStatus == 14 ? 100 : 0)
                        : (int) Math.min(99, (System.currentTimeMillis() - since) * 100 / STEP);
                out.addProperty("download_done", image != null && loadAt < 0 ? 1 : 0);
                out.addProperty("upgrade_rate", rate);
                out.addProperty("upgrade_status", burnAt >= 0 ? 11 : upgradeStatus);
                return reply(out, 0);
            }
            case "get-networkinfo":
                out.add("networkinfo", networks);
                return reply(out, 0);
            case "set-networkinfo":
                networks = in.getAsJsonArray("networkinfo");
                for (JsonElement e : networks)
                    e.getAsJsonObject().addProperty("constatus",
                            e.getAsJsonObject().get("ssid").getAsString().equals(dev.get("wifi").getAsString()) ? 1 : 0);
                return reply(out, 200);
            default:
                return null;
        }
    }

    private byte[] reply(JsonObject out, int code) {
        out.addProperty("code", code);
        byte[] json = out.toString().getBytes(Bytes.UTF8);
        return ("LEN:" + json.length + "\n" + out).getBytes(Bytes.UTF8);
    }

    /** Moves the upgrade on with the time: download done, then (when written) the new version. */
    private void upgrade() {
        long now = System.currentTimeMillis();
        if (loadAt >= 0 && upgradeStatus == 10 && now - loadAt >= STEP) {
            loadAt = -1;
            if (weight(version) < 48) burnAt = now;
        }
        if (burnAt >= 0 && now - burnAt >= STEP) {
            boolean named = VERSION.matcher(image).find();
            int[] v = number(named ? image : version);
            if (!named) v[3]++;
            version = v[0] + "." + v[1] + "." + v[2] + "." + v[3];
            image = null;
            burnAt = -1;
            upgradeStatus = 14;
        }
    }

    private static int[] number(String version) {
        Matcher m = VERSION.matcher(version);
        m.find();
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4))};
    }

    private static int weight(String version) {
        int[] v = number(version);
        return v[0] * 1000 + v[1] * 100 + v[2] * 10 + v[3];
    }

    private JsonObject slot(String source) {
        for (JsonElement e : sources)
            if (e.getAsJsonObject().get("source").getAsString().equals(source)) return e.getAsJsonObject();
        return null;
    }

    /** The tracks of a url: the files in (or the file of) an SD card path "SD:<path>:-:-", else the settings'. */
    private List<String> tracks(String url) {
        List<String> t = new ArrayList<String>();
        if (url.startsWith("SD:")) {
            String path = url.substring(3).replace(":-:-", "");
            for (String f : sd) if (f.equals(path) || f.startsWith(path + "/")) t.add(f.substring(f.lastIndexOf('/') + 1));
        } else if (music.has(url)) {
            for (JsonElement e : music.getAsJsonArray(url)) t.add(e.getAsString());
        }
        return t;
    }

    private void track(int id) {
        int n = playing.size();
        id = n == 0 ? 0 : (id % n + n) % n;
        pb.addProperty("id", id);
        pb.addProperty("name", n == 0 ? "" : playing.get(id));
    }

    /** 1 play, 2 power off, 3 mute, 4/5 volume up/down, 6 AUX in, 7/8 next/previous, 9 pause. */
    private int key(int k) {
        int vol = dev.get("vol").getAsInt();
        switch (k) {
            case 1:
                if (pb.get("source").getAsString().isEmpty()) return 404;
                pb.addProperty("status", "play");
                dev.addProperty("status", "on");
                break;
            case 2: pb.addProperty("status", "stop"); dev.addProperty("status", "off"); break;
            case 3: dev.addProperty("mute", 1 - dev.get("mute").getAsInt()); break;
            case 4: dev.addProperty("vol", Math.min(15, vol + 1)); break;
            case 5: dev.addProperty("vol", Math.max(0, vol - 1)); break;
            case 6: pb.addProperty("source", "AUX"); dev.addProperty("aux", "on"); break;
            case 7: track(pb.get("id").getAsInt() + 1); break;
            case 8: track(pb.get("id").getAsInt() - 1); break;
            case 9: pb.addProperty("status", "pause"); break;
            default: return 400;
        }
        return 200;
    }
}
