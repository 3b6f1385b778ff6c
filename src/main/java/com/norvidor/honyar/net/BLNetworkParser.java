package com.norvidor.honyar.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.ScanDevice;
import com.norvidor.honyar.db.data.ManageDevice;

/**
 * Builds the JSON requests for cn.com.broadlink.blnetwork.BLNetwork.requestDispatch(String) and
 * reads its replies. This is the contract between the project and the device SDK:
 *
 * Request: one JSON object with "api_id" (int), "command" (String) and the keys below.
 * Reply:   always one JSON object with "code" (int: 0 ok, else a udp.ResultCode error, e.g. -100
 *          timeout, -101 device not added) and "msg" (String), plus the keys below when code is 0.
 * Bytes travel as hex text, two digits per byte (CommonUnit.parseData; either case is accepted).
 *
 * api_id command           request keys                                        reply keys
 * 9000   passthrough       mac, format "string", data (hex of the payload)     data (hex of the device's answer)
 * 9001   timer_passthrough mac, format "string", data (hex of a                data (hex)
 *                          ModuleTimerParse payload, for the module's timers)
 * 1      device_add        mac, type (decimal device type as String), name,    -
 *                          id, lock, password, subdevice (ints), key (hex)
 * 2      device_delete     mac                                                 -
 * 3      device_update     mac, name, lock (int)                               -
 * 4      device_state      mac                                                 status (int: 0 not added, 1 LAN,
 *                                                                              2 remote, 3 offline; udp.OrderUnit.MODULE_*)
 * 5      firmware_version  mac                                                 version (int)
 * 6      firmware_upgrade  mac, url                                            -
 * 7      device_lan_ip     mac                                                 lan_ip (String)
 * 8      easy_config       ssid, password, gatewayaddr                         -
 *
 * Other senders of api_id 9000 in the project: common.SDKDataPassthroughUnit (same keys) and
 * entity.send.PassThroughSend (api_id, mac, format "string", data; no "command").
 */
public class BLNetworkParser {

    private static JsonObject request(int apiId, String command, String mac) {
        JsonObject in = new JsonObject();
        in.addProperty("api_id", apiId);
        in.addProperty("command", command);
        in.addProperty("mac", mac);
        return in;
    }

    private static String passthrough(int apiId, String command, ManageDevice device, byte[] data) {
        JsonObject in = request(apiId, command, device.getDeviceMac());
        in.addProperty("format", "string");
        in.addProperty("data", CommonUnit.parseData(data));
        return in.toString();
    }

    /** Sends payload bytes to the device. */
    public static String setData(ManageDevice device, byte[] data) {
        return passthrough(9000, "passthrough", device, data);
    }

    /** Sends a ModuleTimerParse payload to the device's Wi-Fi module timers. */
    public static String setTimeData(ManageDevice device, byte[] data) {
        return passthrough(9001, "timer_passthrough", device, data);
    }

    public static String addDevice(ScanDevice device) {
        JsonObject in = request(1, "device_add", device.getMac());
        in.addProperty("type", device.getType());
        in.addProperty("name", device.getName());
        in.addProperty("id", device.getId());
        in.addProperty("lock", device.getLock());
        in.addProperty("password", device.getPassword());
        in.addProperty("subdevice", device.getSubdevice());
        in.addProperty("key", CommonUnit.parseData(device.getKey()));
        return in.toString();
    }

    public static String deleteDevice(String mac) {
        return request(2, "device_delete", mac).toString();
    }

    public static String updateDevice(String mac, String name, int lock) {
        JsonObject in = request(3, "device_update", mac);
        in.addProperty("name", name);
        in.addProperty("lock", lock);
        return in.toString();
    }

    static String deviceState(String mac) {
        return request(4, "device_state", mac).toString();
    }

    public static String getFirmwareVersion(String mac) {
        return request(5, "firmware_version", mac).toString();
    }

    public static String WIFI_Upgrade(String mac, String url) {
        JsonObject in = request(6, "firmware_upgrade", mac);
        in.addProperty("url", url);
        return in.toString();
    }

    public static String deviceLanIp(String mac) {
        return request(7, "device_lan_ip", mac).toString();
    }

    public static String easyConfig(String ssid, String password, String gatewayaddr) {
        JsonObject in = new JsonObject();
        in.addProperty("api_id", 8);
        in.addProperty("command", "easy_config");
        in.addProperty("ssid", ssid);
        in.addProperty("password", password);
        in.addProperty("gatewayaddr", gatewayaddr);
        return in.toString();
    }

    /** The reply's code and payload; null when there is no reply. */
    public static ByteResult getByteResult(ManageDevice device, String reply) {
        if (reply == null) {
            return null;
        }
        JsonObject out = new JsonParser().parse(reply).getAsJsonObject();
        JsonElement data = out.get("data");
        return new ByteResult(out.get("code").getAsInt(),
                data == null ? null : CommonUnit.parseStringToByte(data.getAsString()));
    }

    public static int getResultCode(String reply) {
        return new JsonParser().parse(reply).getAsJsonObject().get("code").getAsInt();
    }

    /** The value of key in the reply as text; null when there is no reply or no such key. */
    public static String getStringParam(String key, String reply) {
        if (reply == null) {
            return null;
        }
        JsonElement value = new JsonParser().parse(reply).getAsJsonObject().get(key);
        return value == null ? null : value.getAsString();
    }
}
