/* Stand-in for the device SDK's NetworkAPI (JSON set-up calls): Wi-Fi provisioning, LAN scan and pairing
   against the simulated LAN in stubs.lan.Lan; replies are {"code","msg",...} (see README, stubs/). */
package cn.com.broadlink.networkapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.lan.Bytes;
import stubs.lan.Device;
import stubs.lan.Lan;

public class NetworkAPI {

    private static String result(JsonObject out, int code) {
        out.addProperty("code", code);
        out.addProperty("msg", code == 0 ? "success" : "error " + code);
        return out.toString();
    }

    /** {"ssid","password"?,"timeout","gatewayaddr"}: hands the network to devices waiting for set-up. */
    public String deviceEasyConfig(String json) {
        JsonObject in = new JsonParser().parse(json).getAsJsonObject();
        String ssid = in.get("ssid").getAsString();
        return result(new JsonObject(), ssid.isEmpty() ? -1 : Lan.get().setUp(ssid,
                in.has("password") ? in.get("password").getAsString() : "") ? 0 : -100);
    }

    /** {"scantime","interval"} -> "list": the devices on the LAN (mac, type, name, subdevice, password, lanaddr). */
    public String deviceProbe(String json) {
        Lan.get().probe();
        JsonArray list = new JsonArray();
        for (Device d : Lan.get().found()) {
            JsonObject o = new JsonObject();
            o.addProperty("mac", d.mac);
            o.addProperty("type", d.type);
            o.addProperty("name", d.name);
            o.addProperty("subdevice", 0);
            o.addProperty("password", d.password);
            o.addProperty("lock", d.lock);
            o.addProperty("lanaddr", d.ip());
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return result(out, 0);
    }

    /** {"mac","type","subdevice","password","lanaddr"} -> "id" (this phone's terminal id) and "key" (hex). */
    public String devicePair(String json, int count) {
        JsonObject in = new JsonParser().parse(json).getAsJsonObject();
        JsonObject out = new JsonObject();
        for (Device d : Lan.get().found()) {
            if (Lan.key(d.mac).equals(Lan.key(in.get("mac").getAsString()))) {
                out.addProperty("id", d.pair());
                out.addProperty("key", Bytes.hex(d.key));
                return result(out, 0);
            }
        }
        return result(out, -100);
    }
}
