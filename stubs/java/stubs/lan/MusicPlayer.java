/* Part of the device-SDK stand-in (see README, stubs/): a simulated M1 music player (10015). It takes the JSON
   commands the app tunnels as payload ("LEN:<n>\n{json}", udp.JSONScoketAccessor) and answers the same way with
   {"code":0,...}: device state (request-dev), playback (request-pb, key, source-play, vol-setting), bound sources
   (requestSourceNum/requestSource/source-setting, the settings' "sources"), their tracks (sourcemusic-query, the
   settings' "music"), alarms, Wi-Fi (the settings' "wlans") and firmware upgrade. */
package stubs.lan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class MusicPlayer extends Device {
    private final JsonObject dev = new JsonObject(), pb = new JsonObject();
    private JsonArray sources = new JsonArray(), alarms = new JsonArray();
    private final JsonArray music;
    private long upgradeAt = -1;

    MusicPlayer(JsonObject o) {
        super(o);
        String[] on = {"adapter", "battery", "TFShare", "ConnectionPlay", "mute", "vol", "sleepMode", "voiceRemaind", "sd",
                "list_change"};
        int[] v = {1, 100, 0, 0, 0, 8, 0, 0, 0, 0};
        for (int i = 0; i < on.length; i++) dev.addProperty(on[i], v[i]);
        dev.addProperty("status", "on");
        dev.addProperty("aux", "off");
        dev.addProperty("wifi", "");
        pb.addProperty("id", 0);
        pb.addProperty("name", "");
        pb.addProperty("source", "");
        pb.addProperty("status", "stop");
        if (o.has("sources")) sources = o.getAsJsonArray("sources");
        music = o.has("music") ? o.getAsJsonArray("music") : new JsonArray();
    }

    private void track(int id) {
        int n = music.size();
        id = n == 0 ? 0 : (id % n + n) % n;
        pb.addProperty("id", id);
        pb.addProperty("name", n == 0 ? "" : music.get(id).getAsString());
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        String text = new String(p, Bytes.UTF8);
        if (!text.startsWith("LEN:")) return null;
        JsonObject in = new JsonParser().parse(text.substring(text.indexOf('\n') + 1)).getAsJsonObject();
        String cmd = in.get("command").getAsString();
        JsonElement value = in.get("value");
        JsonObject out = new JsonObject();
        if (cmd.equals("request-dev")) {
            dev.addProperty("devname", name);
            out = dev;
        } else if (cmd.equals("request-pb")) {
            out = pb;
        } else if (cmd.equals("requestSourceNum")) {
            out.addProperty("value", sources.size());
        } else if (cmd.equals("requestSource")) {
            JsonArray one = new JsonArray();
            one.add(sources.get(value.getAsInt()));
            out.add("map", one);
        } else if (cmd.equals("source-setting")) {
            sources = in.getAsJsonArray("map");
        } else if (cmd.equals("sourcemusic-query")) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < music.size(); i++) {
                JsonObject m = new JsonObject();
                m.addProperty("id", i);
                m.addProperty("name", music.get(i).getAsString());
                list.add(m);
            }
            out.add("map", list);
            out.addProperty("total", music.size());
            out.addProperty("page", in.has("page") ? in.get("page").getAsInt() : 0);
        } else if (cmd.equals("source-play")) {
            pb.add("source", value);
            track(in.has("music") && !in.get("music").isJsonNull() ? in.get("music").getAsInt() : 0);
            pb.addProperty("status", "play");
        } else if (cmd.equals("key")) {
            key(value.getAsInt());
        } else if (cmd.equals("vol-setting")) {
            dev.add("vol", value);
        } else if (cmd.equals("alarm-setting")) {
            alarms = in.getAsJsonArray("map");
        } else if (cmd.equals("alarm-query")) {
            out.add("map", alarms);
        } else if (cmd.equals("request-version")) {
            out.addProperty("value", String.valueOf(firmware));
        } else if (cmd.equals("upgrade-start")) {
            upgradeAt = System.currentTimeMillis();
        } else if (cmd.equals("request-upgstatus")) {
            int rate = upgradeAt < 0 ? 0 : (int) Math.min(100, (System.currentTimeMillis() - upgradeAt) / 50);
            if (rate == 100 && upgradeAt >= 0) {
                upgrade(null);
                upgradeAt = -1;
            }
            out.addProperty("download_done", rate == 100 ? 1 : 0);
            out.addProperty("upgrade_rate", rate);
            out.addProperty("upgrade_status", rate == 100 ? 14 : 10);
        } else if (cmd.equals("get-networkinfo")) {
            JsonArray l = new JsonArray();
            for (JsonObject w : Lan.get().wlans) l.add(w);
            out.add("networkinfo", l);
        } else if (cmd.equals("set-networkinfo") && in.has("ssid")) {
            dev.add("wifi", in.get("ssid"));
        } else if (dev.has(cmd) && value != null) {
            dev.add(cmd, value);
        }
        out.addProperty("code", 0);
        out.addProperty("command", cmd);
        byte[] json = out.toString().getBytes(Bytes.UTF8);
        return ("LEN:" + json.length + "\n" + out).getBytes(Bytes.UTF8);
    }

    /** 1 play, 2 power off, 3 mute, 4/5 volume up/down, 6 AUX in, 7/8 next/previous, 9 pause. */
    private void key(int k) {
        int vol = dev.get("vol").getAsInt();
        switch (k) {
            case 1: pb.addProperty("status", "play"); break;
            case 2: pb.addProperty("status", "stop"); dev.addProperty("status", "off"); break;
            case 3: dev.addProperty("mute", 1 - dev.get("mute").getAsInt()); break;
            case 4: dev.addProperty("vol", Math.min(15, vol + 1)); break;
            case 5: dev.addProperty("vol", Math.max(0, vol - 1)); break;
            case 6: pb.addProperty("source", "AUX"); dev.addProperty("aux", "on"); break;
            case 7: track(pb.get("id").getAsInt() + 1); break;
            case 8: track(pb.get("id").getAsInt() - 1); break;
            case 9: pb.addProperty("status", "pause"); break;
            default: throw new Lan.Fail(-4);
        }
    }
}
