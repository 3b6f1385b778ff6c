/*
 * Feeds three sensor reports to a stub alarm host, one poll each. It then opens the all-sensor
 * history from the safety button, and the one-sensor history from the first row of the sensor
 * list. For each list it waits up to 10 s for the rows to arrive from the cloud. Rows are matched
 * as TIME followed by the sensor's name and state, newest first.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.S1AllSensorHistoryActivity;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.S1SingleSensorHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alarm host 10018: the history of what its sensors reported, all sensors and one sensor, from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class S1HistoryTest extends S1App {
    /**
     * A date and time in year-month-day hour:minute:second form, then two spaces, as the prefix of
     * each history row.
     */
    static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  ";

    @Test
    public void historyListsWhatTheSensorsReportedNewestFirst() throws Exception {
        S1HomeActivity a = openHost("02:00:00:00:0c:04");
        // Each report is set and polled on its own, so the host sees open, closed and motion as
        // three separate events.
        for (String report : new String[] {"1=1", "1=0", "2=1"}) {
            System.setProperty("stubs.s1.sensors", report);
            poll();
        }
        click(a.findViewById(R.id.check_safe_data_img));
        final ListView all = (ListView) next(S1AllSensorHistoryActivity.class).get().findViewById(R.id.listview);
        // waitFor gives up after 10 s without failing, so the next assert states the need again.
        waitFor(new Cond() { public boolean ok() { return all.getCount() >= 3; } });
        assertTrue(all.getCount() >= 3);
        // The first row's text is the assert's message, showing what arrived instead.
        assertTrue((String) all.getItemAtPosition(0), ((String) all.getItemAtPosition(0)).matches(TIME + "Garage  motion"));
        assertTrue(((String) all.getItemAtPosition(1)).matches(TIME + "Back door  closed"));
        assertTrue(((String) all.getItemAtPosition(2)).matches(TIME + "Back door  open"));

        // poll brings the home screen back after the history screen covered it, before its sensor
        // list is tapped.
        poll();
        ((ListView) a.findViewById(R.id.sensor_listview)).performItemClick(null, 0, 0);
        final ListView one = (ListView) next(S1SingleSensorHistoryActivity.class).get().findViewById(R.id.listview);
        waitFor(new Cond() { public boolean ok() { return one.getCount() >= 2; } });
        assertTrue((String) one.getItemAtPosition(0), ((String) one.getItemAtPosition(0)).matches(TIME + "closed"));
        assertTrue(((String) one.getItemAtPosition(1)).matches(TIME + "open"));
    }
}
