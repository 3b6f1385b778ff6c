/* Stand-in for the device SDK's BLNetworkDataParse (see README, stubs/): builds the command payloads of the
   SDK's device families and decodes their replies. Payload = [command code][body], all numbers little-endian;
   a reply starts with the code of the command it answers. Each method says its body; the simulated devices in
   stubs.lan read the same layouts. Names are zero-padded to 32 bytes. */
package cn.com.broadlink.blnetworkdataparse;

import java.util.ArrayList;

import stubs.lan.Bytes;

public class BLNetworkDataParse {
    public static final int SP2_REFRESH = 0x01, SP2_SWITCH = 0x02, SP2_SET_TIMER = 0x03, V2_SET_INFO = 0x04,
            SP2_POWER = 0x05, SP2_GET_STANDBY = 0x06, SP2_SET_STANDBY = 0x07, SP2_SET_PEAK = 0x08,
            SP2_DAY_ENERGY = 0x09, SP2_WEEK_ENERGY = 0x0A, SP2_MONTH_ENERGY = 0x0B, SP2_YEAR_ENERGY = 0x0C,
            SP1_SWITCH = 0x10, SP1_SET_TIMER = 0x11, V1_SET_INFO = 0x12, SP1_STATE = 0x13, RM1_STATE = 0x14,
            RM1_STUDY = 0x15, RM1_CHECK_STUDY = 0x16,
            RM2_REFRESH = 0x20, RM2_STUDY = 0x21, RM2_CHECK_STUDY = 0x22, RM2_SEND = 0x23, RM2_TIMER_LIST = 0x24,
            RM2_ADD_TIMER = 0x25, RM2_DELETE_TIMER = 0x26, CLOUD_MATCH = 0x27,
            V2_VERSION = 0x30, V2_AUTO_UPDATE = 0x31, V2_FORCE_UPDATE = 0x32,
            S1_SENSORS = 0x40, S1_GET_CONFIG = 0x41, S1_SET_CONFIG = 0x42, S1_ALARM_STATE = 0x43,
            S1_CLEAR_ALARM = 0x44, S1_ADD_SENSOR = 0x45, S1_DELETE_SENSOR = 0x46, S1_SET_NAME = 0x47,
            S1_SET_PROTECT = 0x48, S1_SET_USE = 0x49, S1_GET_DELAY = 0x4A, S1_SET_DELAY = 0x4B,
            S1_GET_NOTICE = 0x4C, S1_SET_NOTICE = 0x4D, S1_SET_PROTECT_MAP = 0x4E,
            S1_GET_IFTTT = 0x50, S1_DELETE_IFTTT = 0x51, S1_ADD_IFTTT = 0x52, S1_UPDATE_IFTTT = 0x53,
            S1_IFTTT_STATUS = 0x54;
    /** Offset of the state bytes in an SP2_REFRESH reply: [code][lock][name 32][n][n state bytes]... */
    public static final int SP2_STATE = 35;

    private static BLNetworkDataParse instance;

    public static synchronized BLNetworkDataParse getInstance() {
        if (instance == null) instance = new BLNetworkDataParse();
        return instance;
    }

    private static Bytes cmd(int code) {
        return new Bytes().u8(code);
    }

    private static Bytes reply(byte[] data) {
        return new Bytes(data, 1);
    }

    private static Bytes info(int code, int lock, byte[] name) {
        return cmd(code).u8(lock).fixed(name, 32);
    }

    // ---- shared task encodings ----

    /** SP2/SPmini weekly task, 11 bytes: enable onH onM onS offH offM offS onDone offDone mask weeks. */
    public static void putPeriodic(Bytes b, SpminiPeriodicTaskInfo t) {
        b.u8(t.enable).u8(t.onHour).u8(t.onMin).u8(t.onSec).u8(t.offHour).u8(t.offMin).u8(t.offSec)
                .u8(t.onTimeDone).u8(t.offTimeDone).u8(t.mask).weeks(t.weeks);
    }

    public static SpminiPeriodicTaskInfo getPeriodic(Bytes b) {
        SpminiPeriodicTaskInfo t = new SpminiPeriodicTaskInfo();
        t.enable = b.u8(); t.onHour = b.u8(); t.onMin = b.u8(); t.onSec = b.u8();
        t.offHour = b.u8(); t.offMin = b.u8(); t.offSec = b.u8();
        t.onTimeDone = b.u8(); t.offTimeDone = b.u8(); t.mask = b.u8(); t.weeks = b.weeks();
        return t;
    }

    private static SpminiPeriodicTaskInfo toSpmini(BLSP2PeriodicTaskInfo p) {
        SpminiPeriodicTaskInfo t = new SpminiPeriodicTaskInfo();
        t.enable = p.enable; t.onHour = p.onHour; t.onMin = p.onMin; t.offHour = p.offHour; t.offMin = p.offMin;
        t.onTimeDone = p.onTimeDone; t.offTimeDone = p.offTimeDone; t.weeks = p.weeks;
        return t;
    }

    private static BLSP2PeriodicTaskInfo toSp2(SpminiPeriodicTaskInfo t) {
        BLSP2PeriodicTaskInfo p = new BLSP2PeriodicTaskInfo();
        p.enable = t.enable; p.onHour = t.onHour; p.onMin = t.onMin; p.offHour = t.offHour; p.offMin = t.offMin;
        p.onTimeDone = t.onTimeDone; p.offTimeDone = t.offTimeDone; p.weeks = t.weeks;
        return p;
    }

    /** Dated task, 16 bytes: onEnable offEnable onTime(7) offTime(7); a time is year(2) month day hour minute second. */
    public static void putTimer(Bytes b, BLSP2TimerTaskInfo t) {
        b.u8(t.onEnable).u8(t.offEnable);
        for (BLTime x : new BLTime[] {t.onTime, t.offTime})
            b.u16(x.year).u8(x.month).u8(x.day).u8(x.hour).u8(x.minute).u8(x.second);
    }

    public static BLSP2TimerTaskInfo getTimer(Bytes b) {
        BLSP2TimerTaskInfo t = new BLSP2TimerTaskInfo();
        t.onEnable = b.u8();
        t.offEnable = b.u8();
        for (BLTime x : new BLTime[] {t.onTime, t.offTime}) {
            x.year = b.u16(); x.month = b.u8(); x.day = b.u8(); x.hour = b.u8(); x.minute = b.u8(); x.second = b.u8();
        }
        return t;
    }

    /** An SPmini's cycle timer (12 bytes: enable, start h/m/s, end h/m/s, on level 2, off level 2, weeks) and
        anti-theft window (7 bytes: enable, start h/m, end h/m, run time 2). */
    public static void putCycleAnti(Bytes b, SpminiInfo s) {
        SpminiCycleTimer c = s.cycleTimerInfo;
        b.u8(c.enable).u8(c.startHour).u8(c.startMinute).u8(c.startSecond).u8(c.endHour).u8(c.endMinute)
                .u8(c.endSecond).u16(c.on_level).u16(c.off_level).weeks(c.weeks);
        AntiTheftTimeInfo a = s.antiTheftTimeInfo;
        b.u8(a.enable).u8(a.startHour).u8(a.startMin).u8(a.endHour).u8(a.endtMin).u16(a.runTime);
    }

    public static void getCycleAnti(Bytes b, SpminiInfo s) {
        SpminiCycleTimer c = s.cycleTimerInfo;
        c.enable = b.u8(); c.startHour = b.u8(); c.startMinute = b.u8(); c.startSecond = b.u8();
        c.endHour = b.u8(); c.endMinute = b.u8(); c.endSecond = b.u8();
        c.on_level = b.u16(); c.off_level = b.u16(); c.weeks = b.weeks();
        AntiTheftTimeInfo a = s.antiTheftTimeInfo;
        a.enable = b.u8(); a.startHour = b.u8(); a.startMin = b.u8(); a.endHour = b.u8(); a.endtMin = b.u8();
        a.runTime = b.u16();
    }

    /** SP1 weekly task, 8 bytes: enable onH onM offH offM onDone offDone weeks. */
    private static void putSp1Task(Bytes b, BLSP1PeriodicTaskInfo t) {
        b.u8(t.enable).u8(t.onHour).u8(t.onMin).u8(t.offHour).u8(t.offMin).u8(t.onTimeDone).u8(t.offTimeDone)
                .weeks(t.weeks);
    }

    // ---- SP2 family (SP2, SPmini, metering SP2, MS3, SL, HoneyWell answer the same refresh) ----

    public byte[] BLSP2RefreshBytes() {
        return cmd(SP2_REFRESH).bytes();
    }

    /** Reply: [01][lock][name 32][n][n state bytes][nP][P 11*][nT][T 16*][cycle timer 12][anti-theft 7][mask]. */
    public BLSP2Info BLSP2RefreshResultParse(byte[] data) {
        SpminiInfo s = spminiRefreshInfo(data);
        BLSP2Info r = new BLSP2Info();
        r.deviceLock = s.deviceLock;
        r.deviceName = s.deviceName;
        r.switchState = s.switchState;
        for (SpminiPeriodicTaskInfo t : s.periodicTaskList) r.periodicTaskList.add(toSp2(t));
        r.timerTaskList = s.timerTaskList;
        return r;
    }

    public SpminiInfo spminiRefreshInfo(byte[] data) {
        Bytes b = reply(data);
        SpminiInfo s = new SpminiInfo();
        s.deviceLock = b.u8();
        s.deviceName = b.text(32);
        int n = b.u8();
        byte[] state = b.raw(n);
        s.switchState = n > 0 ? state[0] & 0xFF : 0;
        for (int i = b.u8(); i > 0; i--) s.periodicTaskList.add(getPeriodic(b));
        for (int i = b.u8(); i > 0; i--) s.timerTaskList.add(getTimer(b));
        getCycleAnti(b, s);
        s.mask = b.u8();
        return s;
    }

    /** [02][state][mode]: mode 0 sets the state, 1 sets relay and light bits, 2 sets only the relay bit. */
    public byte[] BLSP2SwitchControlBytes(int state) {
        return BLSP2SwitchControlBytes(state, 0);
    }

    public byte[] BLSP2SwitchControlBytes(int state, int mode) {
        return cmd(SP2_SWITCH).u8(state).u8(mode).bytes();
    }

    /** [03][lock][name 32][nP][P 11*][nT][T 16*] (SPmini adds its cycle timer and anti-theft window). */
    public byte[] BLSP2SetTimerBytes(BLSP2TimerConfig c) {
        Bytes b = info(SP2_SET_TIMER, c.deviceLock, c.deviceName).u8(c.periodicTaskList.size());
        for (BLSP2PeriodicTaskInfo t : c.periodicTaskList) putPeriodic(b, toSpmini(t));
        b.u8(c.timerTaskList.size());
        for (BLSP2TimerTaskInfo t : c.timerTaskList) putTimer(b, t);
        return b.bytes();
    }

    public byte[] spminiSetTimerInfo(SpminiInfo s) {
        Bytes b = info(SP2_SET_TIMER, s.deviceLock, s.deviceName).u8(s.periodicTaskList.size());
        for (SpminiPeriodicTaskInfo t : s.periodicTaskList) putPeriodic(b, t);
        b.u8(s.timerTaskList.size());
        for (BLSP2TimerTaskInfo t : s.timerTaskList) putTimer(b, t);
        putCycleAnti(b, s);
        return b.bytes();
    }

    public byte[] BLSetV2DeviceInfoBytes(BLDeviceInfo i) {
        return info(V2_SET_INFO, i.deviceLock, i.deviceName).bytes();
    }

    public byte[] BLSP2GetCurrentPowerBytes() {
        return cmd(SP2_POWER).bytes();
    }

    /** Reply [05][power mW, 4 bytes]. */
    public BLSP2CurrentPower BLSP2GetCurrentPowerResultParse(byte[] data) {
        BLSP2CurrentPower p = new BLSP2CurrentPower();
        p.power = reply(data).u32();
        return p;
    }

    public byte[] BLSP2GetStandbyPowerBytes() {
        return cmd(SP2_GET_STANDBY).bytes();
    }

    /** Reply [06][enable][standby power, 2 bytes]. */
    public BLSP2AutoSaveInfo BLSP2GetStandbyPowerResultParse(byte[] data) {
        Bytes b = reply(data);
        BLSP2AutoSaveInfo a = new BLSP2AutoSaveInfo();
        a.standbyEnable = b.u8();
        a.standbyPower = b.u16();
        return a;
    }

    public byte[] BLSP2SetStandbyPowerBytes(int power, int enable) {
        return cmd(SP2_SET_STANDBY).u8(enable).u16(power).bytes();
    }

    public byte[] BLSP2SetPeakTimeBytes(int startHour, int startMin, int endHour, int endMin) {
        return cmd(SP2_SET_PEAK).u8(startHour).u8(startMin).u8(endHour).u8(endMin).bytes();
    }

    public byte[] BLSP2GetDayEnergyBytes() {
        return cmd(SP2_DAY_ENERGY).bytes();
    }

    /** Reply [09][power mW, 4][288 samples, 2 bytes each]. */
    public BLSP2DetailEnergy BLSP2GetDayEnergyResultParse(byte[] data) {
        Bytes b = reply(data);
        BLSP2DetailEnergy e = new BLSP2DetailEnergy();
        e.power = b.u32();
        for (int i = 0; i < e.energy.length; i++) e.energy[i] = b.u16();
        return e;
    }

    public byte[] BLSP2GetWeekEnergyBytes(int week) {
        return cmd(SP2_WEEK_ENERGY).u8(week).bytes();
    }

    public byte[] BLSP2GetMonthEnergyBytes(int year, int month) {
        return cmd(SP2_MONTH_ENERGY).u16(year).u8(month).bytes();
    }

    public byte[] BLSP2GetYearEnergyBytes(int year) {
        return cmd(SP2_YEAR_ENERGY).u16(year).bytes();
    }

    /** Reply [code][n][n * (low 4, peak 4, standby 4, on-minutes 2)]. */
    public BLSP2EnergyList BLSP2GetEnergyListResultParse(byte[] data) {
        Bytes b = reply(data);
        BLSP2EnergyList l = new BLSP2EnergyList();
        for (int i = b.u8(); i > 0; i--) {
            BLSP2EnergyInfo e = new BLSP2EnergyInfo();
            e.lowEnergy = b.u32(); e.peakEnergy = b.u32(); e.stanbyEnergy = b.u32(); e.onTime = b.u16();
            l.energyList.add(e);
        }
        return l;
    }

    // ---- old (V1) modules: SP1 and RM1 ----

    public byte[] BLSP1SwitchControlBytes(int state) {
        return cmd(SP1_SWITCH).u8(state).bytes();
    }

    /** The name goes as the caller encoded it (GB2312). [11][lock][name 32][n][n * 8]. */
    public byte[] BLSP1SetTimerBytes(BLSP1TimerConfig c) {
        Bytes b = info(SP1_SET_TIMER, c.deviceLock, c.deviceName).u8(c.periodicTaskList.size());
        for (BLSP1PeriodicTaskInfo t : c.periodicTaskList) putSp1Task(b, t);
        return b.bytes();
    }

    public byte[] BLSetV1DeviceInfoBytes(BLDeviceInfo i) {
        return info(V1_SET_INFO, i.deviceLock, i.deviceName).bytes();
    }

    /** The data an SP1 returns when authenticated: [13][lock][name 32][switch][n][n * 8]. */
    public BLSP1Info BLSP1RefreshResultParse(byte[] data) {
        Bytes b = reply(data);
        BLSP1Info s = new BLSP1Info();
        s.deviceLock = b.u8();
        s.deviceName = b.text(32);
        s.switchState = b.u8();
        for (int i = b.u8(); i > 0; i--) {
            BLSP1PeriodicTaskInfo t = new BLSP1PeriodicTaskInfo();
            t.enable = b.u8(); t.onHour = b.u8(); t.onMin = b.u8(); t.offHour = b.u8(); t.offMin = b.u8();
            t.onTimeDone = b.u8(); t.offTimeDone = b.u8(); t.weeks = b.weeks();
            s.periodicTaskList.add(t);
        }
        return s;
    }

    /** The data an RM1 returns when authenticated: [14][lock][name 32][temperature * 10, 2 bytes]. */
    public BLRM1Info BLRM1AuthResultParse(byte[] data) {
        Bytes b = reply(data);
        BLRM1Info r = new BLRM1Info();
        r.deviceLock = b.u8();
        r.deviceName = b.text(32);
        r.temp = (short) b.u16() / 10f;
        return r;
    }

    public byte[] BLRM1EnterStudyModeBytes() {
        return cmd(RM1_STUDY).bytes();
    }

    public byte[] BLRM1CheckStudyResultBytes() {
        return cmd(RM1_CHECK_STUDY).bytes();
    }

    // ---- RM2 remotes ----

    public byte[] BLRM2RefreshBytes() {
        return cmd(RM2_REFRESH).bytes();
    }

    /** Reply [20][lock][name 32][temperature * 10, 2 bytes]. */
    public BLRM2Info BLRM2RefreshResultParse(byte[] data) {
        BLRM1Info i = BLRM1AuthResultParse(data);
        BLRM2Info r = new BLRM2Info();
        r.deviceLock = i.deviceLock;
        r.deviceName = i.deviceName;
        r.temp = i.temp;
        return r;
    }

    public byte[] BLRM2EnterStudyModeBytes() {
        return cmd(RM2_STUDY).bytes();
    }

    public byte[] BLRM2CheckStudyResultBytes() {
        return cmd(RM2_CHECK_STUDY).bytes();
    }

    /** Reply [22][code]; a code is [type (0x26 IR, 0xB2 RF 433 MHz, 0xD7 RF 315 MHz)][repeat][length 2][body]. */
    public BLRM2Irda BLRM2StudyResultParse(byte[] data) {
        BLRM2Irda r = new BLRM2Irda();
        r.irda = java.util.Arrays.copyOfRange(data, Math.min(1, data.length), data.length);
        r.type = r.irda.length > 0 ? r.irda[0] & 0xFF : 0;
        return r;
    }

    public byte[] BLRM2IrdaSendBytes(BLRM2Irda irda) {
        return cmd(RM2_SEND).raw(irda.irda).bytes();
    }

    /** Repairs a learned RF code whose pulse count came out odd by dropping its last pulse byte. */
    public byte[] BLDataFix(byte[] code) {
        if (code == null || code.length < 2) return code;
        return java.util.Arrays.copyOf(code, code.length % 2 == 0 ? code.length - 1 : code.length);
    }

    public byte[] BLRM2GetTimerTaskListBytes() {
        return cmd(RM2_TIMER_LIST).bytes();
    }

    /** Reply [24][n][n * (index, hour, minute, weeks, name 32)]. */
    public BLRM2TimerConfig BLRM2TimerTaskListResultParse(byte[] data) {
        Bytes b = reply(data);
        BLRM2TimerConfig c = new BLRM2TimerConfig();
        for (int i = b.u8(); i > 0; i--) {
            BLRM2TimerTaskInfo t = new BLRM2TimerTaskInfo();
            t.index = b.u8(); t.hour = b.u8(); t.minute = b.u8(); t.weeks = b.weeks(); t.name = b.text(32);
            c.timerList.add(t);
        }
        return c;
    }

    /** [25][enable][hour][minute][weeks][name 32][n][n * (delay 2, length 2, code)]. */
    public byte[] BLRM2AddTimerTask(BLRM2TimerTaskData d) {
        Bytes b = cmd(RM2_ADD_TIMER).u8(d.enable).u8(d.hour).u8(d.minute).weeks(d.weeks).fixed(d.name, 32)
                .u8(d.taskList.size());
        for (BLRM2IrdaTask t : d.taskList) b.u16(t.delay).u16(t.irda.irda.length).raw(t.irda.irda);
        return b.bytes();
    }

    public byte[] BLRM2DeleteTimerTask(int index) {
        return cmd(RM2_DELETE_TIMER).u8(index).bytes();
    }

    /** Request to the cloud AC-code service for a learned code: [27][length 2][code]. */
    public byte[] CheckCloudConditionBytes(byte[] code) {
        return cmd(CLOUD_MATCH).u16(code.length).raw(code).bytes();
    }

    // ---- V2 firmware ----

    public byte[] v2GetDeviceVersionInfo() {
        return cmd(V2_VERSION).bytes();
    }

    /** Reply [30][local version 2][remote version 2][auto update]. */
    public V2VersionInfo v2DeviceVersionParse(byte[] data) {
        Bytes b = reply(data);
        V2VersionInfo v = new V2VersionInfo();
        v.localVersion = b.u16();
        v.remoteVersion = b.u16();
        v.autoUpdate = b.u8();
        return v;
    }

    public byte[] v2SetAutoUpdate(int auto) {
        return cmd(V2_AUTO_UPDATE).u8(auto).bytes();
    }

    public byte[] v2SetForceUpdate(byte[] url) {
        return cmd(V2_FORCE_UPDATE).raw(url).bytes();
    }

    // ---- S1 alarm host ----

    /** Sensor: index, device id 4, vendor id 4, product id 2, key 4, name 32, alarm, protect, use, apply,
        n, n * sub (alarm, trend, alarm value 2, delay 2, len, master, offset, value 2). */
    public static void putSensor(Bytes b, S1SensorInfo s) {
        b.u8((int) s.index).u32(s.device_id).u32(s.vendor_id).u16((int) s.product_id).u32(s.private_key)
                .fixed(s.name, 32).u8(s.alarm).u8(s.protect).u8(s.use).u8(s.apply).u8(s.sub.size());
        for (S1SubSensorInfo u : s.sub)
            b.u8(u.alarm).u8(u.alarm_tread).u16(u.alarm_value).u16(u.delay).u8(u.len).u8(u.master).u8(u.offset)
                    .u16(u.value);
    }

    public static S1SensorInfo getSensor(Bytes b) {
        S1SensorInfo s = new S1SensorInfo();
        s.index = b.u8(); s.device_id = b.u32() & 0xFFFFFFFFL; s.vendor_id = b.u32() & 0xFFFFFFFFL;
        s.product_id = b.u16(); s.private_key = b.u32() & 0xFFFFFFFFL; s.name = b.text(32);
        s.alarm = b.u8(); s.protect = b.u8(); s.use = b.u8(); s.apply = b.u8();
        for (int i = b.u8(); i > 0; i--) {
            S1SubSensorInfo u = new S1SubSensorInfo();
            u.alarm = b.u8(); u.alarm_tread = b.u8(); u.alarm_value = b.u16(); u.delay = b.u16();
            u.len = b.u8(); u.master = b.u8(); u.offset = b.u8(); u.value = b.u16();
            s.sub.add(u);
        }
        return s;
    }

    public byte[] s1GetSensorList() {
        return cmd(S1_SENSORS).bytes();
    }

    /** Reply [40][n][n * sensor]. */
    public ArrayList<S1SensorInfo> s1ParseSensorList(byte[] data) {
        Bytes b = reply(data);
        ArrayList<S1SensorInfo> l = new ArrayList<S1SensorInfo>();
        for (int i = b.u8(); i > 0; i--) l.add(getSensor(b));
        return l;
    }

    public byte[] s1AddNewSensor(S1SensorInfo s) {
        Bytes b = cmd(S1_ADD_SENSOR);
        putSensor(b, s);
        return b.bytes();
    }

    public byte[] s1DeleteOldSensor(long index) {
        return cmd(S1_DELETE_SENSOR).u8((int) index).bytes();
    }

    public byte[] s1EditSensorName(int index, byte[] name) {
        return cmd(S1_SET_NAME).u8(index).fixed(name, 32).bytes();
    }

    public byte[] s1SetSensorProtect(int index, int protect) {
        return cmd(S1_SET_PROTECT).u8(index).u8(protect).bytes();
    }

    /** Reply to s1SetSensorProtect: [48][index][attribute now set]. */
    public S1SensorProtect s1ParseSensorProtect(byte[] data) {
        Bytes b = reply(data);
        S1SensorProtect p = new S1SensorProtect();
        p.index = b.u8();
        p.attr = b.u8();
        return p;
    }

    public byte[] s1SetSensorUseInfo(S1SensorUseInfo u) {
        return cmd(S1_SET_USE).u8(u.index).u8(u.use).u8(u.apply).bytes();
    }

    public byte[] s1GetSystemConfig() {
        return cmd(S1_GET_CONFIG).bytes();
    }

    /** Reply [41][n][n values, 2 bytes each]. */
    public int[] s1parseSystemConfig(byte[] data) {
        return values(reply(data));
    }

    public byte[] s1SetSystemConfig(int[] config) {
        return putValues(cmd(S1_SET_CONFIG), config).bytes();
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

    public byte[] s1GetSensorAlarmState() {
        return cmd(S1_ALARM_STATE).bytes();
    }

    /** Reply [43][n][n * (index, status)]. */
    public S1AlarmState s1ParseGetSensorAlarmState(byte[] data) {
        Bytes b = reply(data);
        S1AlarmState a = new S1AlarmState();
        for (int i = b.u8(); i > 0; i--) {
            S1SensorAlarmState s = new S1SensorAlarmState();
            s.index = b.u8();
            s.status = b.u8();
            a.statusList.add(s);
        }
        return a;
    }

    public byte[] s1EliminateSystemAlarm() {
        return cmd(S1_CLEAR_ALARM).bytes();
    }

    public byte[] s1QuerySensorDelayInfo(int index) {
        return cmd(S1_GET_DELAY).u8(index).bytes();
    }

    /** Reply [4A][index][n][n delays, 2 bytes each]. */
    public S1SensorDelayInfo s1SensorDelayParse(byte[] data) {
        Bytes b = reply(data);
        b.u8();
        S1SensorDelayInfo d = new S1SensorDelayInfo();
        d.delays = values(b);
        return d;
    }

    public byte[] s1SetSensorDelay(int index, int[] delays) {
        return putValues(cmd(S1_SET_DELAY).u8(index), delays).bytes();
    }

    public byte[] s1GetAlarmNoticeTime() {
        return cmd(S1_GET_NOTICE).bytes();
    }

    /** Reply [4C][disable][period 2]. */
    public S1AlarmNoticeTime s1ParseGetAlarmNoticeTime(byte[] data) {
        Bytes b = reply(data);
        S1AlarmNoticeTime t = new S1AlarmNoticeTime();
        t.disable = b.u8();
        t.period = b.u16();
        return t;
    }

    public byte[] s1SetAlarmNoticeTime(int disable, int period) {
        return cmd(S1_SET_NOTICE).u8(disable).u16(period).bytes();
    }

    /** [4E][type][delay min][delay s][n][n * (index, attribute)]. */
    public byte[] s1SetQuerySensorPritectMap(S1SensorProtectMap m) {
        Bytes b = cmd(S1_SET_PROTECT_MAP).u8(m.type).u8(m.delayMin).u8(m.delaySec).u8(m.map.size());
        for (S1SensorProtect p : m.map) b.u8(p.index).u8(p.attr);
        return b.bytes();
    }

    public byte[] s1GetIfttt() {
        return cmd(S1_GET_IFTTT).bytes();
    }

    /** Reply [50][n][n * (index, id length, id)]. */
    public ArrayList<S1IFTTT> s1ParseIftttList(byte[] data) {
        Bytes b = reply(data);
        ArrayList<S1IFTTT> l = new ArrayList<S1IFTTT>();
        for (int i = b.u8(); i > 0; i--) {
            S1IFTTT t = new S1IFTTT();
            t.index = b.u8();
            t.id = b.raw(b.u8());
            l.add(t);
        }
        return l;
    }

    public byte[] s1DeleteIfttt(int index) {
        return cmd(S1_DELETE_IFTTT).u8(index).bytes();
    }

    /** [52][id length][id][url length][url]; the reply [52][index given to the rule]. */
    public byte[] s1AddIfttt(byte[] id, byte[] url) {
        return cmd(S1_ADD_IFTTT).u8(id.length).raw(id).u8(url.length).raw(url).bytes();
    }

    public byte[] s1UpdateIfttt(int index, byte[] id, byte[] url) {
        return cmd(S1_UPDATE_IFTTT).u8(index).u8(id.length).raw(id).u8(url.length).raw(url).bytes();
    }

    public int s1ParseAddIftttResult(byte[] data) {
        return reply(data).u8();
    }

    public byte[] s1QueryAddIftttStatus(int index) {
        return cmd(S1_IFTTT_STATUS).u8(index).bytes();
    }

    /** Reply [54][status]: 0 = rule downloaded, 1 = still downloading, other = failed. */
    public int s1ParseAddIftttStatus(byte[] data) {
        return reply(data).u8();
    }
}
