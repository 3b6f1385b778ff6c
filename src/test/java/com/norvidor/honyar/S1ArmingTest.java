/*
 * Tests the stub alarm host's arming modes through S1HomeActivity with the S1App helpers. A mode
 * is picked from the list dialog; then the host's stored mode in config[0] and the safety button's
 * background are checked. Sensor reports go in through the stubs.s1.sensors property, and poll
 * makes the home screen query the host, after which the host's alarm list and the warning light's
 * background are compared. Clicking the safety button while an alarm is listed clears the alarm.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.S1HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.lan.AlarmHost;

/** Alarm host 10018: arming away / at home, disarming, the alarm a sensor raises and silencing it. */
@RunWith(RobolectricTestRunner.class)
public class S1ArmingTest extends S1App {
    /**
     * The host's mac, used both to look up the stub device and to find its row.
     */
    static final String MAC = "02:00:00:00:0c:01";

    @Test
    public void armAtHomeThenAwayAlarmSilenceAndDisarm() throws Exception {
        AlarmHost host = host(MAC);
        S1HomeActivity a = openHost(MAC);
        View mode = a.findViewById(R.id.set_s1_warning_type_view), button = a.findViewById(R.id.check_safe_data_img),
                light = a.findViewById(R.id.scan_warning_img);
        // Dialog row 1 puts the host in mode 1, which the button shows with s1_warning_in.
        click(mode);
        pick(1);
        assertEquals(1, host.config[0]);
        assertEquals(R.drawable.s1_warning_in, bg(button));
        // at home only the front door (guarded away and at home) raises the alarm, not the hall (away only)
        System.setProperty("stubs.s1.sensors", "2=1,1=1");
        // One query is enough: alarms must then hold sensor 1 alone, and the light turns red.
        poll();
        assertEquals("[1]", host.alarms.toString());
        assertEquals(R.drawable.s1_scanning_warning_red, bg(light));
        click(button);
        assertTrue(host.alarms.isEmpty());
        assertEquals(R.drawable.s1_scanning_warning_yellow, bg(light));

        // Dialog row 0 stores mode 2, under which the report from sensor 2 alone must raise an
        // alarm.
        click(mode);
        pick(0);
        assertEquals(2, host.config[0]);
        assertEquals(R.drawable.s1_warning_out, bg(button));
        System.setProperty("stubs.s1.sensors", "2=1"); // the hall sensor sees motion again
        poll();
        assertEquals("[2]", host.alarms.toString());
        assertEquals(R.drawable.s1_scanning_warning_red, bg(light));
        click(button);

        // Dialog row 2 stores mode 0: the same two reports then raise nothing, and the light stays
        // yellow.
        click(mode);
        pick(2);
        assertEquals(0, host.config[0]);
        assertEquals(R.drawable.check_s1_safe_data, bg(button));
        System.setProperty("stubs.s1.sensors", "2=1,1=1");
        poll();
        assertTrue(host.alarms.isEmpty());
        assertEquals(R.drawable.s1_scanning_warning_yellow, bg(light));
    }

    @Test
    public void theHomeScreenShowsItsButtonsWithTheMenuClosedAndTheFirstTapActs() throws Exception {
        AlarmHost host = host(MAC);
        S1HomeActivity a = openHost(MAC);
        assertTrue(a.findViewById(R.id.score).isShown()); // the first check's score
        // A tap through the window, not performClick, checks that the mode control takes the first
        // touch after the screen opens.
        tap(a, a.findViewById(R.id.set_s1_warning_type_view));
        pick(1);
        assertEquals(1, host.config[0]);
        assertTrue(a.findViewById(R.id.check_safe_data_img).isShown());
    }
}
