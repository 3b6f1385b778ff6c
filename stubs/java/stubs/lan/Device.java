/* Part of the device-SDK stand-in (see README, stubs/): one simulated device on the LAN. The base keeps what every
   device has (name, lock, password, key, firmware, push terminals, the Wi-Fi module's timers) and answers the shared
   commands; a family model (Plug, IrPlug, Strip, WallSwitch, Lamp, Remote, IrHub, AlarmHost, MusicPlayer) answers
   its own. */
package stubs.lan;

import java.util.ArrayList;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.TerminalInfoList;

import com.google.gson.JsonObject;

public abstract class Device {
    /** How a payload arrives: V2 module payload, V1 login, module timer payload; V1 message types are > 0. */
    public static final int V2 = -1, AUTH = -2, TIMER = -3;

    public final int type;
    public final String mac;
    public String name;
    public int password, lock, firmware, autoUpdate;
    public byte[] key;
    public final TerminalInfoList terminals = new TerminalInfoList();
    /** The Wi-Fi module's timers (ModuleTimerParse records: index, enable, onOrOff, hour, minute, weeks, cmd). */
    private final ArrayList<byte[]> timers = new ArrayList<byte[]>();
    private int nextTimer = 1;

    protected Device(JsonObject o) {
        type = o.get("type").getAsInt();
        mac = o.get("mac").getAsString();
        name = o.has("name") ? o.get("name").getAsString() : "Device";
        password = o.has("password") ? o.get("password").getAsInt() : 0;
        lock = o.has("lock") ? o.get("lock").getAsInt() : 0;
        firmware = o.has("firmware") ? o.get("firmware").getAsInt() : 1;
        key = Bytes.fromHex(o.has("key") ? o.get("key").getAsString() : "00112233445566778899aabbccddeeff");
    }

    static Device create(JsonObject o) {
        int t = o.get("type").getAsInt();
        switch (t) {
            case 10019: case 20149: case 20186: case 20214: case 20215: case 20251:
                return new Strip(o);
            case 10011: case 10012: case 20198: case 20206: case 20207: case 20279: case 20280:
                return new WallSwitch(o);
            case 10020: case 10021: case 10022: case 10023: case 20179:
                return new Lamp(o);
            case 10018:
                return new AlarmHost(o);
            case 10015:
                return new MusicPlayer(o);
            case 0: case 10009: case 10010: case 10024: case 31001: case 31002: case 20281: case 20282:
                return new Plug(o);
            case 20314:
                return new IrPlug(o);
            case 20433:
                return new IrHub(o);
            case 10104: case 10105: case 10112: case 10113: case 20248: case 20249:
                return new MeterPlug(o);
            default:
                return new Remote(o);
        }
    }

    public String ip() {
        return "127.0.0.1";
    }

    /** Pairs a phone: adds it to the terminal list and returns its id. */
    public int pair() {
        cn.com.broadlink.blnetworkunit.TerminalInfo t = new cn.com.broadlink.blnetworkunit.TerminalInfo();
        t.terminal_id = terminals.terminalList.size() + 1;
        terminals.terminalList.add(t);
        return t.terminal_id;
    }

    public void upgrade(String url) {
        firmware++;
    }

    protected byte[] utf8(String s) {
        return s.getBytes(Bytes.UTF8);
    }

    byte[] receive(byte[] p, int kind) {
        if (kind == AUTH) {
            if (new Bytes(p, 0).u32() != password) throw new Lan.Fail(-1);
            return auth();
        }
        if (kind == TIMER && p.length > 0 && p[0] >= 1 && p[0] <= 4) return timer(new Bytes(p, 1), p[0]);
        Bytes b = new Bytes(p, 1);
        int code = p.length > 0 ? p[0] & 0xFF : -1;
        if (code == BLNetworkDataParse.V2_SET_INFO || code == BLNetworkDataParse.V1_SET_INFO) {
            lock = b.u8();
            name = new String(b.text(32), code == BLNetworkDataParse.V2_SET_INFO ? Bytes.UTF8 : java.nio.charset.Charset.forName("GB2312"));
            return p;
        }
        if (code == BLNetworkDataParse.V2_FORCE_UPDATE) // answers with the version it now runs
            upgrade(new String(b.raw(p.length - 1), Bytes.UTF8));
        if (code == BLNetworkDataParse.V2_VERSION || code == BLNetworkDataParse.V2_FORCE_UPDATE)
            return new Bytes().u8(code).u16(firmware).u16(firmware).u8(autoUpdate).bytes();
        if (code == BLNetworkDataParse.V2_AUTO_UPDATE) {
            autoUpdate = b.u8();
            return p;
        }
        byte[] r = command(p, kind);
        if (r == null) throw new Lan.Fail(-4);
        return r;
    }

    /** The family's own commands; null = not supported. */
    protected abstract byte[] command(byte[] p, int kind);

    /** A V1 module's state after a login; V2 devices have none. */
    protected byte[] auth() {
        throw new Lan.Fail(-4);
    }

    /** Wi-Fi module timers (com.norvidor.datapassthroughtimerparse.ModuleTimerParse): 1 list, 2 add, 3 edit
        (record), 4 delete (type, index, count; answers with the list that remains). */
    private byte[] timer(Bytes b, int op) {
        Bytes r = new Bytes().u8(op);
        if (op == 1) {
            r.u8(timers.size());
            for (byte[] t : timers) r.raw(t);
        } else if (op == 2 || op == 3) {
            byte[] t = b.raw(b.size() - 1);
            if (op == 2) t[0] = (byte) nextTimer++;
            for (int i = 0; i < timers.size(); i++) if (timers.get(i)[0] == t[0]) timers.remove(i--);
            timers.add(t);
            r.u8(t[0]);
        } else if (op == 4) {
            b.u8();
            int index = b.u8();
            for (int i = 0; i < timers.size(); i++) if ((timers.get(i)[0] & 0xFF) == index) timers.remove(i--);
            return timer(b, 1);
        }
        return r.bytes();
    }
}
