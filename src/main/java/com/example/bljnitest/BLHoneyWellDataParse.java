package com.example.bljnitest;

import java.util.Arrays;

/**
 * Commands and replies of the HoneyWell wall switches (10011 one line, 10012 two lines).
 * <p>
 * Switch command: [0x62][line mask][line values] (bit 0 line one, bit 1 line two); the switch
 * answers [0x62][line one][line two].
 * <p>
 * Refresh reply (to BLNetworkDataParse.BLSP2RefreshBytes): [0x01][lock][name, 32 bytes UTF-8,
 * zero-padded][2][line one][line two][task count][tasks of 11 bytes: enable, on h/m/s, off
 * h/m/s, on done, off done, mask, week flags][timer count][timers of 16 bytes: on enable, off
 * enable, on time, off time; a time is year (2 bytes, low first), month, day, hour, minute,
 * second].
 */
public class BLHoneyWellDataParse {
    private static final int REFRESH = 0x01, SWITCH = 0x62;

    /** index 0 line one, 1 line two, 2 both; any state but 0 is on. */
    public byte[] honyWellSwitchControl(int index, int state) {
        int mask = index == 0 ? 1 : index == 1 ? 2 : 3;
        return new byte[] {SWITCH, (byte) mask, (byte) (state != 0 ? mask : 0)};
    }

    /** Null when data is no switch reply. */
    public HoneyWellSwitchState parseControlHonyWellSwitchResult(byte[] data) {
        if (data == null || data.length < 3 || data[0] != SWITCH) {
            return null;
        }
        HoneyWellSwitchState s = new HoneyWellSwitchState();
        s.lineOneState = data[1];
        s.lineTwoState = data[2];
        return s;
    }

    public HoneyWellSwitchResultInfo honeywell_refresh_result_parse(byte[] data) {
        HoneyWellSwitchResultInfo r = new HoneyWellSwitchResultInfo();
        if (data == null || data.length < 38 || data[0] != REFRESH) {
            return r;
        }
        r.deviceLock = data[1];
        int end = 34;
        while (end > 2 && data[end - 1] == 0) {
            end--;
        }
        r.deviceName = Arrays.copyOfRange(data, 2, end);
        int pos = 35 + (data[34] & 0xFF);
        r.lineOneState = data[35];
        r.lineTwoState = data[36];
        for (int n = at(data, pos++); n > 0; n--, pos += 11) {
            BLSP2PeriodicTaskInfo t = new BLSP2PeriodicTaskInfo();
            t.enable = at(data, pos);
            t.onHour = at(data, pos + 1);
            t.onMin = at(data, pos + 2);
            t.offHour = at(data, pos + 4);
            t.offMin = at(data, pos + 5);
            for (int i = 0; i < 7; i++) {
                t.weeks[i] = (at(data, pos + 10) >> i) & 1;
            }
            r.periodicTaskList.add(t);
        }
        for (int n = at(data, pos++); n > 0; n--, pos += 16) {
            BLSP2TimerTaskInfo t = new BLSP2TimerTaskInfo();
            t.onEnable = at(data, pos);
            t.offEnable = at(data, pos + 1);
            time(data, pos + 2, t.onTime);
            time(data, pos + 9, t.offTime);
            r.timerTaskList.add(t);
        }
        return r;
    }

    private static int at(byte[] data, int pos) {
        return pos < data.length ? data[pos] & 0xFF : 0;
    }

    private static void time(byte[] data, int pos, int[] time) {
        time[0] = at(data, pos) | at(data, pos + 1) << 8;
        for (int i = 1; i < 5; i++) {
            time[i] = at(data, pos + 1 + i);
        }
    }
}
