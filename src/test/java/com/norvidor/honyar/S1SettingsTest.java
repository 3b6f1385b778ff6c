/*
 * Checks the alarm host's warning and common settings, with the host stub's config array and lock
 * field as the record. settings() opens the common settings screen from the home slide menu. The
 * away and at-home warning screens are opened from there, changed, saved and then reopened to read
 * back. As the tests show, config[4] and config[5] hold the away entry delay in minutes and
 * seconds, and config[9] holds the receive-trigger switch. switchOf and image read a row's switch
 * and an ImageView's source.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.S1SetAtHomeWarningActivity;
import com.norvidor.honyar.activity.S1SetOutHomeWarningActivity;
import com.norvidor.honyar.activity.S1SettingActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.lan.AlarmHost;

/** Alarm host 10018: away and at-home warning settings, and the host's common settings. */
@RunWith(RobolectricTestRunner.class)
public class S1SettingsTest extends S1App {
    static final String MAC = "02:00:00:00:0c:07";

    S1SettingActivity settings(S1HomeActivity a) throws Exception {
        click(a.findViewById(R.id.slide_device));
        click(a.findViewById(R.id.s1_common_setting));
        S1SettingActivity s = next(S1SettingActivity.class).get();
        settle(500);
        return s;
    }

    /** The switch of row i of a warning screen's sensor list. */
    static View switchOf(ListView lv, int i) {
        // The row is built fresh through the adapter, so its switch reflects the adapter's current
        // data.
        return lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_switch);
    }

    static int image(View v) {
        // Reads the resource the shown drawable came from; bg(), used elsewhere, reads a
        // background instead.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void awayAndAtHomeWarningsAreKeptByTheHost() throws Exception {
        AlarmHost host = host(MAC);
        S1HomeActivity a = openHost(MAC);
        S1SettingActivity s = settings(a);
        click(s.findViewById(R.id.set_out_home_warning_layout));
        S1SetOutHomeWarningActivity out = next(S1SetOutHomeWarningActivity.class).get();
        settle(500);
        click(switchOf((ListView) out.findViewById(R.id.out_home_sensor_list), 1)); // porch: away -> none
        click(out.findViewById(R.id.btn_s1_warning_delay)); // entry delay on: 5 minutes
        // Turning the delay on gives 5 minutes, shown through CommonUnit.toTime.
        assertEquals(CommonUnit.toTime(5, 0), ((TextView) out.findViewById(R.id.delay_time_view)).getText().toString());
        click(out.findViewById(R.id.btn_right));
        final S1SetOutHomeWarningActivity o = out;
        waitFor(new Cond() { public boolean ok() { return o.isFinishing(); } });
        assertTrue(out.isFinishing());
        // The host keeps the 5 minutes in config[4].
        assertEquals(5, host.config[4]);

        click(s.findViewById(R.id.set_at_home_warning_layout));
        S1SetAtHomeWarningActivity home = next(S1SetAtHomeWarningActivity.class).get();
        settle(500);
        ListView atHome = (ListView) home.findViewById(R.id.at_home_sensor_list);
        // The at-home screen shows the delay saved on the away screen.
        assertEquals(CommonUnit.toTime(5, 0), ((TextView) home.findViewById(R.id.delay_time_view)).getText().toString());
        assertEquals(R.drawable.switch_on_common, bg(switchOf(atHome, 0)));
        // Row 1 is off because the porch was set to none on the away screen.
        assertEquals(R.drawable.switch_off_common, bg(switchOf(atHome, 1)));
        click(switchOf(atHome, 0)); // den: away and at home -> away
        // the alarm duration picker opens at the host's 60 minutes
        click(home.findViewById(R.id.set_alarm_time_layout));
        // Confirming without turning the picker keeps the host's 60 minutes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.format_minute, "60"),
                ((TextView) home.findViewById(R.id.alarm_time_view)).getText().toString());
        click(home.findViewById(R.id.btn_right));
        final S1SetAtHomeWarningActivity h = home;
        waitFor(new Cond() { public boolean ok() { return h.isFinishing(); } });
        assertTrue(home.isFinishing());

        click(s.findViewById(R.id.set_at_home_warning_layout));
        home = next(S1SetAtHomeWarningActivity.class).get();
        settle(500);
        atHome = (ListView) home.findViewById(R.id.at_home_sensor_list);
        // After saving, the den is off in the at-home list but still on in the away list of the
        // same screen.
        assertEquals(R.drawable.switch_off_common, bg(switchOf(atHome, 0)));
        assertEquals(R.drawable.switch_on_common, bg(switchOf((ListView) home.findViewById(R.id.out_home_sensor_list), 0)));
        assertEquals(a.getString(R.string.format_minute, "60"),
                ((TextView) home.findViewById(R.id.alarm_time_view)).getText().toString());
    }

    @Test
    public void theAwayEntryDelayIsSetFromItsRowAndTheHostKeepsEachTime() throws Exception {
        AlarmHost host = host(MAC);
        S1SettingActivity s = settings(openHost(MAC));
        // Each pair is minutes and seconds, set in turn on the same host.
        for (int[] time : new int[][] { { 2, 30 }, { 7, 15 } }) {
            click(s.findViewById(R.id.set_out_home_warning_layout));
            final S1SetOutHomeWarningActivity out = next(S1SetOutHomeWarningActivity.class).get();
            settle(500);
            tap(out, out.findViewById(R.id.set_delay_time_layout));
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            // Wheel 0 is minutes and wheel 2 is seconds, and the child between them is left alone.
            ViewGroup wheels = (ViewGroup) shadowOf(picker).getView(); // minutes : seconds
            ((WheelView) wheels.getChildAt(0)).setCurrentItem(time[0]);
            ((WheelView) wheels.getChildAt(2)).setCurrentItem(time[1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            click(out.findViewById(R.id.btn_right));
            waitFor(new Cond() { public boolean ok() { return out.isFinishing(); } });
            // Example: {2, 30} must leave "2:30" in config[4] and config[5], and then {7, 15}
            // leaves "7:15".
            assertEquals(time[0] + ":" + time[1], host.config[4] + ":" + host.config[5]);
        }
    }

    @Test
    public void commonSettingsLockShortcutTriggerAndPush() throws Exception {
        final AlarmHost host = host(MAC);
        S1HomeActivity a = openHost(MAC);
        S1SettingActivity s = settings(a);
        // The lock is reset to 0 so that one click must set it to 1.
        host.lock = 0;
        click(s.findViewById(R.id.btn_device_lock_enable));
        assertEquals(1, host.lock);
        assertEquals(R.drawable.switch_on_common, image(s.findViewById(R.id.btn_device_lock_enable)));
        click(s.findViewById(R.id.create_shortcut));
        assertEquals(R.drawable.switch_on_common, image(s.findViewById(R.id.create_shortcut)));

        assertEquals(R.drawable.switch_on_common, image(s.findViewById(R.id.s1_receive_trigger)));
        click(s.findViewById(R.id.s1_receive_trigger));
        // The trigger switch starts on; one click turns it off and the host gets 2, and a second
        // click gives 0.
        waitFor(new Cond() { public boolean ok() { return host.config[9] == 2; } });
        assertEquals(2, host.config[9]);
        assertEquals(R.drawable.switch_off_common, image(s.findViewById(R.id.s1_receive_trigger)));
        click(s.findViewById(R.id.s1_receive_trigger));
        waitFor(new Cond() { public boolean ok() { return host.config[9] == 0; } });
        assertEquals(0, host.config[9]);

        // push: the first press registers with the push service and the cloud keeps the host
        click(s.findViewById(R.id.s1_push));
        // The first press waits for push registration before the switch is read.
        settle(800);
        assertEquals(R.drawable.switch_on_common, image(s.findViewById(R.id.s1_push)));
        s.finish();
        // Reopening the settings reads the push state back, which must still be on.
        s = settings(a);
        settle(800);
        assertEquals(R.drawable.switch_on_common, image(s.findViewById(R.id.s1_push)));
        click(s.findViewById(R.id.s1_push));
        settle(800);
        // A press while on turns push off.
        assertEquals(R.drawable.switch_off_common, image(s.findViewById(R.id.s1_push)));
    }
}
