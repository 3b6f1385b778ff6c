/* Part of the HTTP stand-in (see README, stubs/): what the metering devices of the simulated LAN report to the
   energy cloud. A meter's count at a time is its count now less the energy it metered since: today's in 5-minute
   slots, an earlier day's spread over that day. */
package stubs.lan;

import java.util.Calendar;
import java.util.Map;

public final class Meters {
    private Meters() {}

    /** The count (Wh) of the meter with this mac at time t; NaN when no such meter is on the LAN. */
    public static double at(String mac, long t) {
        for (Device d : Lan.get().found()) {
            if (!(d instanceof Module) || !Lan.key(d.mac).equals(Lan.key(mac))) continue;
            Module m = (Module) d;
            synchronized (m) {
                m.update();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t);
                long local = t + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), day = local / 86400000L;
                double since = 0, part = (local % 86400000L) / 86400000.0;
                for (Map.Entry<Long, double[]> e : m.days.entrySet()) {
                    double wh = e.getValue()[0] + e.getValue()[1] + e.getValue()[2];
                    if (e.getKey() != m.slotDay && e.getKey() >= day) since += e.getKey() == day ? wh * (1 - part) : wh;
                }
                for (int i = 0; i < 288; i++)
                    if (day < m.slotDay || day == m.slotDay && i >= (int) (part * 288)) since += m.slots[i];
                return Math.max(0, m.totalWh - since);
            }
        }
        return Double.NaN;
    }
}
