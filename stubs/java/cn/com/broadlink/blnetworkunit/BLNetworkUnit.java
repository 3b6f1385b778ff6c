/* Stand-in for the device SDK's BLNetworkUnit, the old (binary) transport: hands payloads to the devices of the
   simulated LAN in stubs.lan.Lan and returns their replies (see README, stubs/). */
package cn.com.broadlink.blnetworkunit;

import android.content.Context;

import stubs.lan.Device;
import stubs.lan.Lan;

public class BLNetworkUnit {
    private static BLNetworkUnit instance;

    public static synchronized BLNetworkUnit getInstanceBlNetworkUnit(Context context) {
        if (instance == null) instance = new BLNetworkUnit();
        return instance;
    }

    /** Re-reads the LAN's settings file. */
    public void networkRestart() {
        Lan.get().reload();
    }

    /** Scans the LAN: from now on the devices of the settings file answer. */
    public void probeRestart() {
        Lan.get().probe();
    }

    public void networkDestory() {
        Lan.get().stop();
    }

    public void addDevice(ScanDevice d) {
        Lan.get().register(d.mac, d.deviceType, d.deviceName, d.id, d.lock, d.password, d.publicKey);
    }

    /** 0 not added, 1 on the LAN, 3 offline. */
    public int getDeviceNetState(String mac) {
        return Lan.get().netState(mac);
    }

    public SendDataResultInfo sendData(String mac, byte[] data, int localTimeout, int remoteTimeout, int repeat) {
        return send(mac, data, Device.V2, 0);
    }

    /** V1 modules: msgType says what the payload is (0x65 send code, 0x66 study/switch, 0x67 read code, 0x68 timers,
        0x08 name); a module answers with message type msgType + 900. */
    public SendDataResultInfo oldSendData(String mac, byte[] data, short msgType, int localTimeout, int remoteTimeout,
            int repeat) {
        return send(mac, data, msgType, msgType + 900);
    }

    /** Logs in to a V1 module with its password; the reply data is the module's state. */
    public SendDataResultInfo oldModuleAuth(String mac, int password, int localTimeout, int remoteTimeout, int repeat) {
        return send(mac, new byte[] {(byte) password, (byte) (password >> 8), (byte) (password >> 16),
                (byte) (password >> 24)}, Device.AUTH, 0);
    }

    private SendDataResultInfo send(String mac, byte[] data, int kind, int msgType) {
        SendDataResultInfo r = new SendDataResultInfo();
        r.msgType = msgType;
        try {
            r.data = Lan.get().send(mac, data, kind);
        } catch (Lan.Fail f) {
            r.resultCode = f.code;
        }
        return r;
    }

    public TerminalInfoList getTerminalList(String mac) {
        try {
            return Lan.get().device(mac).terminals;
        } catch (Lan.Fail f) {
            return null;
        }
    }

    /** Adds or updates this phone's push flag in the device's terminal list. */
    public int updateTerminalInfo(String mac, int terminalId, String terminalName, int pushEnable) {
        try {
            TerminalInfoList l = Lan.get().device(mac).terminals;
            TerminalInfo t = null;
            for (TerminalInfo x : l.terminalList) if (x.terminal_id == terminalId) t = x;
            if (t == null) l.terminalList.add(t = new TerminalInfo());
            t.terminal_id = terminalId;
            t.push_enable = pushEnable;
            return 0;
        } catch (Lan.Fail f) {
            return f.code;
        }
    }
}
