/* Stand-in for the device SDK's BLNetwork, the new (JSON) transport: answers the requests that the project's
   net.BLNetworkParser writes (api_id/command, see there) from the simulated LAN in stubs.lan.Lan; replies are
   {"code":0|error,"msg":..} plus "data" (hex of the device's answer) or the asked value (see README, stubs/). */
package cn.com.broadlink.blnetwork;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.lan.Bytes;
import stubs.lan.Device;
import stubs.lan.Lan;

public class BLNetwork {

    /** "data" as hex text; with "format":"bytes" the payload is the number array "dataByte". */
    private static byte[] payload(JsonObject in) {
        if (!in.has("dataByte")) return Bytes.fromHex(in.get("data").getAsString());
        JsonArray a = in.getAsJsonArray("dataByte");
        byte[] b = new byte[a.size()];
        for (int i = 0; i < b.length; i++) b[i] = a.get(i).getAsByte();
        return b;
    }

    public String requestDispatch(String json) {
        JsonObject in = new JsonParser().parse(json).getAsJsonObject();
        JsonObject out = new JsonObject();
        int code = 0;
        try {
            String mac = in.has("mac") ? in.get("mac").getAsString() : null;
            Lan lan = Lan.get();
            switch (in.get("api_id").getAsInt()) {
                case 9000:
                case 9001:
                    byte[] reply = lan.send(mac, payload(in),
                            in.get("api_id").getAsInt() == 9000 ? Device.V2 : Device.TIMER);
                    out.addProperty("data", Bytes.hex(reply));
                    break;
                case 1:
                    lan.register(mac, in.get("type").getAsInt(), in.get("name").getAsString(), in.get("id").getAsInt(),
                            in.get("lock").getAsInt(), in.get("password").getAsInt(),
                            Bytes.fromHex(in.get("key").getAsString()));
                    break;
                case 2:
                    lan.unregister(mac);
                    break;
                case 3:
                    Device d = lan.device(mac);
                    d.name = in.get("name").getAsString();
                    d.lock = in.get("lock").getAsInt();
                    break;
                case 4:
                    out.addProperty("status", lan.netState(mac));
                    break;
                case 5:
                    out.addProperty("version", lan.device(mac).firmware);
                    break;
                case 6:
                    lan.device(mac).upgrade(in.get("url").getAsString());
                    break;
                case 7:
                    out.addProperty("lan_ip", lan.device(mac).ip());
                    break;
                case 8: // easy config: -100 (time out) when no device takes the network
                    code = in.get("ssid").getAsString().isEmpty() ? -1 : lan.setUp(in.get("ssid").getAsString(),
                            in.get("password").getAsString()) ? 0 : -100;
                    break;
                default:
                    code = -4;
            }
        } catch (Lan.Fail f) {
            code = f.code;
        }
        out.addProperty("code", code);
        out.addProperty("msg", code == 0 ? "success" : "error " + code);
        if (code != 0) out.remove("data");
        return out.toString();
    }
}
