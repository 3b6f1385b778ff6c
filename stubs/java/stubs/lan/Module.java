/* Part of the device-SDK stand-in (see README, stubs/): base of the simulated SP2-generation / Honyar devices
   (plugs, strips, wall switches, lamps). Keeps outlet states, the night light, the SP2 timers, the Honyar count-down
   delays and an energy meter fed by the load of each switched-on outlet and by the settings' daily use; answers the
   SP2 commands of BLNetworkDataParse and the Honyar V2 frames of HonyarCodec. */
package stubs.lan;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class Module extends Device {
    /** Outlets/gangs k1..k4; a lamp's power is k1. */
    public final int[] relay = new int[4];
    public int night;
    /** Watts drawn by what is plugged into each outlet while it is on ("load" in the settings). */
    final double[] load = {60, 60, 60, 60};
    double voltage = 220;
    /** SP2 timers (and an SPmini's cycle and anti-theft settings), kept as last set. */
    public SpminiInfo timers = new SpminiInfo();
    /** Count-down delays per outlet: enable (bit 0 delay 1, bit 1 delay 2), action 1/2, done 1/2. */
    public final int[][] delay = new int[4][5];
    public final long[][] delayEnd = new long[4][2];
    public int standbyEnable, standbyPower, peakStart = 8 * 60, peakEnd = 22 * 60;
    public double totalWh;
    /** Energy per day (epoch day -> low Wh, peak Wh, standby Wh, minutes on) and today's 5-minute slots (Wh). */
    final Map<Long, double[]> days = new HashMap<Long, double[]>();
    double[] slots = new double[288];
    long slotDay;
    long last = System.currentTimeMillis();
    /** Watts of the settings' "daily" use: counted all the time, whatever the outlets (not in the power reading). */
    double base;

    Module(JsonObject o) {
        super(o);
        if (o.has("load")) {
            JsonElement l = o.get("load");
            for (int i = 0; i < 4; i++) load[i] = l.isJsonArray() ? l.getAsJsonArray().get(Math.min(i, l.getAsJsonArray().size() - 1)).getAsDouble() : l.getAsDouble();
        }
        if (o.has("voltage")) voltage = o.get("voltage").getAsDouble();
        if (o.has("daily")) counted(o.get("daily").getAsDouble() * 1000);
    }

    /** Settings "daily" (kWh): the meter counts that much a day, evenly (update() goes on from the start of the
        current 5 minutes), and has done so for 400 days. */
    private void counted(double wh) {
        base = wh / 24;
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        slotDay = now / 86400000L;
        int slot = (int) (now % 86400000L / 300000);
        double peak = (peakEnd - peakStart) / 1440.0;
        for (long d = slotDay - 400; d <= slotDay; d++) {
            double w = d < slotDay ? wh : wh * slot / 288;
            days.put(d, new double[] {w * (1 - peak), w * peak, 0, 0});
            totalWh += w;
        }
        for (int i = 0; i < slot; i++) slots[i] = wh / 288;
        last = c.getTimeInMillis() - now % 300000;
    }

    double power() {
        double w = 0;
        for (int i = 0; i < 4; i++) w += relay[i] * load[i];
        return w;
    }

    /** Lets time pass: runs due delays and meters the energy used since the last call. */
    void update() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++)
            for (int k = 0; k < 2; k++)
                if ((delay[i][0] >> k & 1) != 0 && delay[i][3 + k] == 0 && now >= delayEnd[i][k]) {
                    relay[i] = delay[i][1 + k];
                    delay[i][3 + k] = 1;
                }
        for (long t = last, end; t < now; t = end) { // 5 minutes at a time, each in its own slot
            end = Math.min(now, t - t % 300000 + 300000);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            long day = (t + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
            if (day != slotDay) {
                slots = new double[288];
                slotDay = day;
            }
            double h = (end - t) / 3600000.0, wh = (power() + base) * h;
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            double[] d = days.get(day);
            if (d == null) days.put(day, d = new double[4]);
            boolean standby = power() > 0 && power() < standbyPower;
            d[standby ? 2 : minute >= peakStart && minute < peakEnd ? 1 : 0] += wh;
            if (power() > 0) d[3] += h * 60;
            slots[minute / 5] += wh;
            totalWh += wh;
        }
        last = now;
    }

    /** SP2-generation devices (types below 20000) have no Wi-Fi module timers: what comes through the timer
        pass-through is their SP2 timer list. */
    @Override
    byte[] receive(byte[] p, int kind) {
        return super.receive(p, kind == TIMER && type < 20000 ? V2 : kind);
    }

    /** The state bytes of the SP2 refresh reply. */
    abstract byte[] state();

    /** Family commands beyond the shared ones; null = not supported. */
    byte[] own(byte[] p, int kind) {
        return null;
    }

    @Override
    protected byte[] command(byte[] p, int kind) {
        update();
        if (p.length > 6 && !Bytes.isFrame(p) && Bytes.isFrame(java.util.Arrays.copyOfRange(p, 2, p.length)))
            p = java.util.Arrays.copyOfRange(p, 2, p.length);
        if (Bytes.isFrame(p)) return frame(Bytes.cmd(p), Bytes.payload(p));
        Bytes b = new Bytes(p, 1);
        switch (p.length == 0 ? -1 : p[0] & 0xFF) {
            case BLNetworkDataParse.SP2_REFRESH:
                return refresh();
            case BLNetworkDataParse.SP2_SWITCH:
                int s = b.u8(), mode = b.u8();
                relay[0] = s & 1;
                if (mode != 2) night = s >> 1 & 1;
                return refresh();
            case BLNetworkDataParse.SP2_SET_TIMER:
                SpminiInfo t = new SpminiInfo();
                lock = b.u8();
                name = new String(b.text(32), Bytes.UTF8);
                for (int i = b.u8(); i > 0; i--) t.periodicTaskList.add(BLNetworkDataParse.getPeriodic(b));
                for (int i = b.u8(); i > 0; i--) t.timerTaskList.add(BLNetworkDataParse.getTimer(b));
                if (b.more()) BLNetworkDataParse.getCycleAnti(b, t);
                timers = t;
                return p;
            case BLNetworkDataParse.SP2_POWER:
                return new Bytes().u8(p[0]).u32(Math.round(power() * 1000)).bytes();
            case BLNetworkDataParse.SP2_GET_STANDBY:
                return new Bytes().u8(p[0]).u8(standbyEnable).u16(standbyPower).bytes();
            case BLNetworkDataParse.SP2_SET_STANDBY:
                standbyEnable = b.u8();
                standbyPower = b.u16();
                return p;
            case BLNetworkDataParse.SP2_SET_PEAK:
                peakStart = b.u8() * 60 + b.u8();
                peakEnd = b.u8() * 60 + b.u8();
                return p;
            case BLNetworkDataParse.SP2_DAY_ENERGY:
                Bytes r = new Bytes().u8(p[0]).u32(Math.round(power() * 1000));
                for (double wh : slots) r.u16((int) Math.round(wh * 12 * 1000));
                return r.bytes();
            case BLNetworkDataParse.SP2_WEEK_ENERGY:
            case BLNetworkDataParse.SP2_MONTH_ENERGY:
            case BLNetworkDataParse.SP2_YEAR_ENERGY:
                return energyList(p[0], b);
            default:
                return own(p, kind);
        }
    }

    /** [01][lock][name 32][n][state][nP][P][nT][T][cycle][anti-theft][mask]. */
    byte[] refresh() {
        byte[] st = state();
        Bytes r = new Bytes().u8(BLNetworkDataParse.SP2_REFRESH).u8(lock).fixed(utf8(name), 32).u8(st.length).raw(st)
                .u8(timers.periodicTaskList.size());
        for (SpminiPeriodicTaskInfo t : timers.periodicTaskList) BLNetworkDataParse.putPeriodic(r, t);
        r.u8(timers.timerTaskList.size());
        for (BLSP2TimerTaskInfo t : timers.timerTaskList) BLNetworkDataParse.putTimer(r, t);
        BLNetworkDataParse.putCycleAnti(r, timers);
        return r.u8(timers.mask).bytes();
    }

    private static long dayOf(Calendar c) {
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    /** [code][n][n * (low, peak, standby: 0.01 Wh, 4 bytes each; minutes on, 2)] for the days of a week (weeks back
        from this one), the days of a month (year, month) or the months of a year (year). */
    private byte[] energyList(int code, Bytes b) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        int n, unit = Calendar.DAY_OF_MONTH;
        if (code == BLNetworkDataParse.SP2_WEEK_ENERGY) {
            c.add(Calendar.WEEK_OF_YEAR, -b.u8());
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            n = 7;
        } else {
            c.set(Calendar.YEAR, b.u16());
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, code == BLNetworkDataParse.SP2_MONTH_ENERGY ? b.u8() - 1 : 0);
            n = code == BLNetworkDataParse.SP2_MONTH_ENERGY ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 12;
            if (n == 12) unit = Calendar.MONTH;
        }
        Bytes r = new Bytes().u8(code).u8(n);
        for (int i = 0; i < n; i++) {
            double[] sum = new double[4];
            long from = dayOf(c);
            c.add(unit, 1);
            for (long d = from; d < dayOf(c); d++)
                if (days.containsKey(d)) for (int k = 0; k < 4; k++) sum[k] += days.get(d)[k];
            r.u32(Math.round(sum[0] * 100)).u32(Math.round(sum[1] * 100)).u32(Math.round(sum[2] * 100))
                    .u16((int) sum[3]);
        }
        return r.bytes();
    }

    // ---- Honyar V2 frames ----

    byte[] frame(int cmd, byte[] p) {
        Bytes b = new Bytes(p, 1);
        int op = b.u8();
        if (cmd == HonyarCodec.QUERY) {
            if (op == HonyarCodec.Q_STATUS || op == HonyarCodec.Q_NEW_STATUS) return status();
            if (op == HonyarCodec.Q_DELAY || op == HonyarCodec.Q_NEW_DELAY) return delays(op == HonyarCodec.Q_NEW_DELAY);
        } else if (cmd == HonyarCodec.SET && p.length > 1) {
            night = p[0];
            if (op >= 1 && op <= 5) {
                int v = b.u8();
                for (int i = 0; i < 4; i++) if (op == 5 || op == i + 1) relay[i] = v;
                return status();
            }
            if (op == HonyarCodec.OP_ALL) {
                for (int i = 0; i < 4; i++) relay[i] = b.u8();
                return status();
            }
            if (op == HonyarCodec.OP_DELAY || op == HonyarCodec.OP_NEW_DELAY) {
                setDelay(b.u8(), b.u24(), b.u24(), b.u8());
                return delays(op == HonyarCodec.OP_NEW_DELAY);
            }
        }
        return null;
    }

    /** status as the delay editor codes it: 1/0 both delays (1: first switches on), 6/7 only the first (on/off),
        3/2 only the second (off/on), 5 none. */
    private void setDelay(int index, int sec1, int sec2, int status) {
        if (index < 1 || index > 4) throw new Lan.Fail(-4);
        int[] d = delay[index - 1];
        int[][] codes = {{3, 0, 1}, {3, 1, 0}, {2, 0, 1}, {2, 0, 0}, {0, 0, 0}, {0, 0, 0}, {1, 1, 0}, {1, 0, 0}};
        int[] c = status >= 0 && status < 8 ? codes[status] : codes[5];
        d[0] = c[0]; d[1] = c[1]; d[2] = c[2]; d[3] = 0; d[4] = 0;
        long now = System.currentTimeMillis();
        delayEnd[index - 1][0] = now + sec1 * 1000L;
        delayEnd[index - 1][1] = now + sec2 * 1000L;
    }

    /** Status frame: [k1][k2][k3][k4][night][voltage 2][current 3][power 3][energy 4], the meter in BCD pairs. */
    byte[] status() {
        Bytes b = new Bytes().u8(relay[0]).u8(relay[1]).u8(relay[2]).u8(relay[3]).u8(night);
        meter(b, false);
        return Bytes.frame(HonyarCodec.STATUS, b.bytes());
    }

    /** Voltage (0.1 V), current (0.0001 A), power (0.01 W), energy (0.01 kWh): BCD pairs, lowest first; with gaps
        as the metering SP2 answers. */
    void meter(Bytes b, boolean sp2) {
        double w = power();
        if (sp2) bcd(b, Math.round(totalWh / 10), 4);
        bcd(b, Math.round(voltage * 10), 2);
        if (sp2) b.u16(0);
        bcd(b, Math.round(w / voltage * 10000), 3);
        if (sp2) b.fixed(null, 5);
        bcd(b, Math.round(w * 100), 3);
        if (!sp2) bcd(b, Math.round(totalWh / 10), 4);
    }

    private static void bcd(Bytes b, long v, int pairs) {
        for (int i = 0; i < pairs; i++, v /= 100) b.u8((int) (v % 100 / 10 * 16 + v % 10));
    }

    /** Delay frame ("Ms": 9 bytes an outlet; "New": count, then 12 bytes an outlet). */
    private byte[] delays(boolean wide) {
        long now = System.currentTimeMillis();
        Bytes b = new Bytes();
        if (wide) b.u8(4);
        for (int i = 0; i < 4; i++) {
            int[] d = delay[i];
            b.u8(d[0]).u8(d[1]).u8(d[2]).u8(d[3]).u8(d[4]);
            if (wide) b.u8(0);
            for (int k = 0; k < 2; k++) {
                int left = (int) Math.max(0, (delayEnd[i][k] - now + 999) / 1000);
                if (wide) b.u8(left).u16(left >> 8); else b.u16(left);
            }
        }
        return Bytes.frame(HonyarCodec.STATUS, b.bytes());
    }
}
