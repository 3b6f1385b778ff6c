/* Stand-in for the native library BLhonyarMs3DataParse (see README, stubs/): stubs/native/BLhonyarMs3DataParse.c
   forwards every native method of com.norvidor.ms3jni.BLHonyarDataParse to the static method of the same name here.
   Honyar modules talk in V2 frames (Bytes.frame): cmd 1 query [0][what], cmd 2 set [night][op][...], the module
   answers cmd 4. Replies the screens pass through CommonUnit.packageV2Data carry a 2-byte length prefix (P = 2).
   SL lamps and the MS3 strip are SP2-family devices: their commands follow BLNetworkDataParse ([code][body]). */
package stubs.lan;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;

import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarMs3SwitchState;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.norvidor.ms3jni.HonyarSlResultInfo;
import com.norvidor.ms3jni.HonyarSlconfig;
import com.norvidor.ms3jni.data.NewLightA;

public final class HonyarCodec {
    public static final int QUERY = 1, SET = 2, STATUS = 4;
    /** What a query asks for. */
    public static final int Q_STATUS = 1, Q_NEW_STATUS = 2, Q_DELAY = 3, Q_NEW_DELAY = 4, Q_LIGHT = 5;
    /** Set operations (payload byte 1); 1..5 is an outlet/gang (5 = all), 0 a lamp setting. */
    public static final int OP_DELAY = 0x10, OP_NEW_DELAY = 0x11, OP_ALL = 0x12, OP_ALARM = 0x13;
    /** SP2-family codes of the SL lamp and the MS3 strip ([code][body]). */
    public static final int SL_CONTROL = 0x60, MS3_SWITCH = 0x61;
    /** Metering SP2 queries: [length 2][0xfe 0x01 what]; the answer starts the same way. */
    public static final int METER_INFO = 8;

    private HonyarCodec() {
    }

    private static byte[] query(int what) {
        return Bytes.frame(QUERY, new byte[] {0, (byte) what});
    }

    private static byte[] set(byte[] body) {
        return Bytes.frame(SET, body);
    }

    // ---- MS4 strips, new/touch switches, Honyar plugs ----

    public static byte[] gethonyarMs4SwitchStatusBytes() {
        return query(Q_STATUS);
    }

    public static byte[] getHonyarNewSwitchStatusBytes() {
        return query(Q_NEW_STATUS);
    }

    /** index 1..4 one outlet, 5 all; the module answers with its status frame. */
    public static byte[] honyarMs4SwitchControlState(int index, int state) {
        return set(new byte[] {0, (byte) index, (byte) state});
    }

    public static byte[] setHonyarSwitchControlState(int index, int state) {
        return honyarMs4SwitchControlState(index, state);
    }

    public static byte[] honyarMs4SwitchControl(HonyarMs4SwitchState s) {
        return set(new byte[] {0, OP_ALL, (byte) s.k1State, (byte) s.k2State, (byte) s.k3State, (byte) s.k4State});
    }

    /** Status frame: [k1][k2][k3][k4][night][meter, BCD]; the outlet states start at byte 10 (+2 when prefixed). */
    private static HonyarMs4SwitchState switchState(byte[] d, int at) {
        Bytes b = new Bytes(d, at);
        HonyarMs4SwitchState s = new HonyarMs4SwitchState();
        s.setState(b.u8(), b.u8(), b.u8(), b.u8());
        return s;
    }

    public static HonyarMs4SwitchState parseHonyarMs4info(byte[] d) {
        return switchState(d, 12);
    }

    public static HonyarMs4SwitchState parseHonyarNewSwitchinfo(byte[] d) {
        return switchState(d, 10);
    }

    /** Delays of one outlet: delay 1 after sec1 seconds, delay 2 after sec2; status as the delay editor codes it. */
    private static byte[] delay(int op, int index, int sec1, int sec2, int status) {
        return set(new Bytes().u8(0).u8(op).u8(index).u8(sec1).u16(sec1 >> 8).u8(sec2).u16(sec2 >> 8).u8(status).u8(0)
                .bytes());
    }

    public static byte[] setMs4DelayTime(int index, int sec1, int sec2, int status) {
        return delay(OP_DELAY, index, sec1, sec2, status);
    }

    public static byte[] setNewSwitchDelayTime(int index, int sec1, int sec2, int status) {
        return delay(OP_NEW_DELAY, index, sec1, sec2, status);
    }

    public static byte[] getHonyarMsSwitchDelayStatusBytes() {
        return query(Q_DELAY);
    }

    public static byte[] getHonyarNewSwitchDelayStatusBytes() {
        return query(Q_NEW_DELAY);
    }

    /** Delay frame: per outlet enable, control1, control2, start1, start2, seconds1, seconds2 ("Ms": 2-byte
        seconds, 9 bytes an outlet; "New": a count byte first, then a pad byte and 3-byte seconds, 12 an outlet). */
    private static HonyarMs4SwitchDelayState delayState(byte[] d, int at, boolean wide) {
        Bytes b = new Bytes(d, at);
        int[][] v = new int[4][7];
        for (int[] s : v) {
            for (int i = 0; i < 5; i++) s[i] = b.u8();
            if (wide) b.u8();
            s[5] = wide ? b.u24() : b.u16();
            s[6] = wide ? b.u24() : b.u16();
        }
        HonyarMs4SwitchDelayState r = new HonyarMs4SwitchDelayState();
        r.S1Enable = v[0][0]; r.S1DelayControl1 = v[0][1]; r.S1DelayControl2 = v[0][2]; r.S1DelayStart1 = v[0][3];
        r.S1DelayStart2 = v[0][4]; r.S1DelaySecond1 = v[0][5]; r.S1DelaySecond2 = v[0][6];
        r.S2Enable = v[1][0]; r.S2DelayControl1 = v[1][1]; r.S2DelayControl2 = v[1][2]; r.S2DelayStart1 = v[1][3];
        r.S2DelayStart2 = v[1][4]; r.S2DelaySecond1 = v[1][5]; r.S2DelaySecond2 = v[1][6];
        r.S3Enable = v[2][0]; r.S3DelayControl1 = v[2][1]; r.S3DelayControl2 = v[2][2]; r.S3DelayStart1 = v[2][3];
        r.S3DelayStart2 = v[2][4]; r.S3DelaySecond1 = v[2][5]; r.S3DelaySecond2 = v[2][6];
        r.S4Enable = v[3][0]; r.S4DelayControl1 = v[3][1]; r.S4DelayControl2 = v[3][2]; r.S4DelayStart1 = v[3][3];
        r.S4DelayStart2 = v[3][4]; r.S4DelaySecond1 = v[3][5]; r.S4DelaySecond2 = v[3][6];
        return r;
    }

    public static HonyarMs4SwitchDelayState getHonyarMsSwitchDelayStatus(byte[] d) {
        return delayState(d, 12, false);
    }

    public static HonyarMs4SwitchDelayState getHonyarNewSwitchDelayStatus(byte[] d) {
        return delayState(d, 11, true);
    }

    public static byte[] getAlarmToggleBytes(int num) {
        return set(new byte[] {0, OP_ALARM, (byte) num});
    }

    // ---- new light (20179): scene light A (kind 2) and belt lamp (kind 3) ----

    public static byte[] getNewLightA() {
        return query(Q_LIGHT);
    }

    /** Lamp setting, as the belt lamp screen builds it by hand: [0][0][kind 2][colour temperature 2][brightness 2]
        [colour 2][saturation 2][on/off][scene]. */
    public static byte[] turnOnOffLight(int colorTemp, int bright, int scene, int onOff) {
        return set(new Bytes().u8(0).u8(0).u8(2).u16(colorTemp).u16(bright).u16(0).u16(0).u8(onOff).u8(scene).bytes());
    }

    /** The lamp's status frame has the same fields from byte 12 on (kind at 12; +2 when prefixed). */
    public static NewLightA paraseNewLightA(byte[] d) {
        Bytes b = new Bytes(d, 15);
        NewLightA l = new NewLightA();
        l.tempColor = b.u16();
        l.bright = b.u16();
        l.sexiang = b.u16();
        l.baohedu = b.u16();
        l.switchCode = b.u8();
        l.sceenMode = b.u8();
        return l;
    }

    // ---- metering SP2 (10104..10113) ----

    public static byte[] getMeterSp2Info() {
        return new byte[] {(byte) 0xfe, 1, METER_INFO};
    }

    public static byte[] getMeterSp2Voltage() {
        return new byte[] {(byte) 0xfe, 1, 1};
    }

    public static byte[] getMeterSp2Current() {
        return new byte[] {(byte) 0xfe, 1, 2};
    }

    public static byte[] getMeterSp2RealTimePower() {
        return new byte[] {(byte) 0xfe, 1, 3};
    }

    // ---- MS3 strip (10019, SP2 family) ----

    /** num 0..2 outlet, 3 USB, 4 all; the strip answers [61][k1][k2][k3][usb][usb over-current]. */
    public static byte[] honyarMs3SwitchControl(int num, int value) {
        return new byte[] {(byte) MS3_SWITCH, (byte) num, (byte) value};
    }

    public static HonyarMs3SwitchState parseControlHonyarMs3SwitchResult(byte[] d) {
        if (d == null || d.length < 6 || (d[0] & 0xFF) != MS3_SWITCH) return null;
        HonyarMs3SwitchState s = new HonyarMs3SwitchState();
        s.k1State = d[1]; s.k2State = d[2]; s.k3State = d[3]; s.usbState = d[4]; s.usbOverCurState = d[5];
        return s;
    }

    /** The SP2 refresh reply; its state bytes are [k1][k2][k3][usb][usb over-current]. */
    public static HonyarMs3ResultInfo honyarMs3_refresh_result_parse(byte[] d) {
        BLSP2Info i = BLNetworkDataParse.getInstance().BLSP2RefreshResultParse(d);
        Bytes b = new Bytes(d, BLNetworkDataParse.SP2_STATE);
        HonyarMs3ResultInfo r = new HonyarMs3ResultInfo();
        r.k1State = b.u8(); r.k2State = b.u8(); r.k3State = b.u8(); r.usbState = b.u8(); r.usbOverCurState = b.u8();
        r.deviceLock = i.deviceLock;
        r.deviceName = i.deviceName;
        r.periodicTaskList = i.periodicTaskList;
        r.timerTaskList = i.timerTaskList;
        return r;
    }

    public static byte[] ms3_set_name_lock_bytes(BLDeviceInfo info) {
        return BLNetworkDataParse.getInstance().BLSetV2DeviceInfoBytes(info);
    }

    public static byte[] ms3_set_timer_bytes(BLSP2TimerConfig c) {
        return BLNetworkDataParse.getInstance().BLSP2SetTimerBytes(c);
    }

    // ---- SL lamps (10020..10023, SP2 family) ----

    /** [60][power][colour lamp][tiny lamp][beep][tem][light 2][colour][saturation][type]; the lamp answers the same
        with what it now has. The SP2 refresh reply carries the same 10 bytes as its state. */
    public static byte[] honyarSlControl(HonyarSlconfig c) {
        return new Bytes().u8(SL_CONTROL).u8(c.powerState).u8(c.colorLampState).u8(c.tinyLampState).u8(c.beepState)
                .u8(c.tem).u16(c.light).u8(c.color).u8(c.saturation).u8(c.deviceType).bytes();
    }

    private static void slConfig(Bytes b, HonyarSlconfig c) {
        c.powerState = b.u8(); c.colorLampState = b.u8(); c.tinyLampState = b.u8(); c.beepState = b.u8();
        c.tem = b.u8(); c.light = b.u16(); c.color = b.u8(); c.saturation = b.u8(); c.deviceType = b.u8();
    }

    public static HonyarSlconfig parseHonyarSlControlResult(byte[] d) {
        HonyarSlconfig c = new HonyarSlconfig();
        slConfig(new Bytes(d, 1), c);
        return c;
    }

    /** Null when d is no SP2 refresh reply. */
    public static HonyarSlResultInfo parseHonyarSlResultInfo(byte[] d) {
        if (d == null || d.length <= BLNetworkDataParse.SP2_STATE || d[0] != BLNetworkDataParse.SP2_REFRESH) return null;
        BLSP2Info i = BLNetworkDataParse.getInstance().BLSP2RefreshResultParse(d);
        HonyarSlResultInfo r = new HonyarSlResultInfo();
        slConfig(new Bytes(d, BLNetworkDataParse.SP2_STATE), r);
        r.deviceLock = i.deviceLock;
        r.deviceName = i.deviceName;
        r.periodicTaskList = i.periodicTaskList;
        r.timerTaskList = i.timerTaskList;
        return r;
    }
}
