/*
 * Exercises wall switch screens under Robolectric: one-, two- and three-gang new and touch
 * switches, and the one- and two-line switch control screens with their settings. Each test opens
 * a switch by name from the switch list, taps its buttons, and checks the Module's relay, delay,
 * lock and terminal fields along with the drawn button images. The gang timer tests reuse the
 * strip's timer list, timer editor and delay screens, hosted in the new switch tab activity.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.TabActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.Ms4DelayTimeDetailActivity;
import com.norvidor.honyar.activity.Ms4DelayTimeEditActivity;
import com.norvidor.honyar.activity.Ms4TimerEditActivity;
import com.norvidor.honyar.activity.Ms4TimerListActivity;
import com.norvidor.honyar.activity.NewSwitch1Activity;
import com.norvidor.honyar.activity.NewSwitch2Activity;
import com.norvidor.honyar.activity.NewSwitch3Activity;
import com.norvidor.honyar.activity.NewSwitchTimeTaskTabActivity;
import com.norvidor.honyar.activity.Switch1ControlActivity;
import com.norvidor.honyar.activity.Switch2ControlActivity;
import com.norvidor.honyar.activity.SwitchSettingActivity;
import com.norvidor.honyar.activity.TouchSwitch1Activity;
import com.norvidor.honyar.activity.TouchSwitch2Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Module;

/** Wall switches: new and touch switches (Honyar V2), HoneyWell switches (SP2 family). */
@RunWith(RobolectricTestRunner.class)
public class SwitchesWallTest extends SwitchesApp {

    /**
     * Returns the module with every relay cleared, so relay arrays asserted after taps reflect
     * only that test's taps.
     */
    static Module off(String mac) {
        Module m = device(mac);
        Arrays.fill(m.relay, 0);
        return m;
    }

    @Test
    public void newAndTouchSwitchGangsAndNames() throws Exception {
        Module two = off("02:00:00:00:08:07");
        NewSwitch2Activity s2 = open(R.id.switch_listview, "New switch 2", NewSwitch2Activity.class);
        click(s2.findViewById(R.id.btn_power_line2));
        // Gang 2 sets relay index 1. The relay array has four slots even on a two-gang switch.
        assertArrayEquals(new int[] {0, 1, 0, 0}, two.relay);
        assertEquals(R.drawable.switch_on, image(s2, R.id.btn_power_line2));
        // From one gang on, the all button turns all four slots on, and a second tap turns them
        // all off.
        click(s2.findViewById(R.id.btn_power_all));
        assertArrayEquals(new int[] {1, 1, 1, 1}, two.relay);
        click(s2.findViewById(R.id.btn_power_all));
        assertArrayEquals(new int[] {0, 0, 0, 0}, two.relay);
        rename(s2, R.id.switch_name_line1, "Hall");
        assertEquals("Hall", ((TextView) s2.findViewById(R.id.switch_name_line1)).getText().toString());

        Module three = off("02:00:00:00:08:08");
        NewSwitch3Activity s3 = open(R.id.switch_listview, "New switch 3", NewSwitch3Activity.class);
        click(s3.findViewById(R.id.btn_power_line1));
        click(s3.findViewById(R.id.btn_power_line3));
        // Gangs one and three were tapped, so indexes 0 and 2 are on.
        assertArrayEquals(new int[] {1, 0, 1, 0}, three.relay);
        assertEquals(R.drawable.switch_on, image(s3, R.id.btn_power_line3));

        Module one = off("02:00:00:00:08:06");
        NewSwitch1Activity s1 = open(R.id.switch_listview, "New switch 1", NewSwitch1Activity.class);
        click(s1.findViewById(R.id.btn_power));
        assertEquals(1, one.relay[0]);

        Module t1 = off("02:00:00:00:08:09");
        TouchSwitch1Activity touch1 = open(R.id.switch_listview, "Touch switch 1", TouchSwitch1Activity.class);
        click(touch1.findViewById(R.id.btn_power));
        assertEquals(1, t1.relay[0]);

        Module t2 = off("02:00:00:00:08:0a");
        TouchSwitch2Activity touch2 = open(R.id.switch_listview, "Touch switch 2", TouchSwitch2Activity.class);
        click(touch2.findViewById(R.id.btn_power_line2));
        click(touch2.findViewById(R.id.btn_power_all));
        // Gang 2 on and then the all button gives all four slots on, as on the new switch.
        assertArrayEquals(new int[] {1, 1, 1, 1}, t2.relay);
    }

    @Test
    public void newSwitchGangTimerAndDelay() throws Exception {
        Module m = device("02:00:00:00:08:08");
        // Every delay row is zeroed so the row written below is compared against a known array.
        for (int[] d : m.delay) Arrays.fill(d, 0);
        NewSwitch3Activity a = open(R.id.switch_listview, "New switch 3", NewSwitch3Activity.class);
        // The gang 2 time view opens that gang's task tabs, which reuse the strip's timer classes.
        click(a.findViewById(R.id.view_time_line2));
        ActivityController<NewSwitchTimeTaskTabActivity> tabs = next(NewSwitchTimeTaskTabActivity.class);
        Ms4TimerListActivity list = (Ms4TimerListActivity) tabs.get().getCurrentActivity();
        int before = ((ListView) list.findViewById(R.id.period_listview)).getCount();
        click(list.findViewById(R.id.btn_add_timer));
        Ms4TimerEditActivity edit = next(Ms4TimerEditActivity.class).get();
        click(edit.findViewById(R.id.btn_week_tue));
        click(edit.findViewById(R.id.btn_complete));
        tabs.pause().resume();
        settle();
        assertEquals(before + 1, ((ListView) list.findViewById(R.id.period_listview)).getCount());

        // a delay that only switches gang 2 on
        click(tabs.get().findViewById(R.id.period_btn));
        Ms4DelayTimeEditActivity delay = (Ms4DelayTimeEditActivity) tabs.get().getCurrentActivity();
        // This tap clears the off part of the delay. Gang 2's row is delay index 1 and must read
        // 1,1,0,0,0 after saving.
        click(delay.findViewById(R.id.period_off_time_enable_button));
        click(delay.findViewById(R.id.btn_save_nobc));
        assertArrayEquals(new int[] {1, 1, 0, 0, 0}, m.delay[1]);

        // the delay tab now shows it running; its switch stops it
        click(a.findViewById(R.id.view_time_line2));
        TabActivity tab = next(NewSwitchTimeTaskTabActivity.class).get();
        click(tab.findViewById(R.id.period_btn));
        Ms4DelayTimeDetailActivity detail = (Ms4DelayTimeDetailActivity) tab.getCurrentActivity();
        assertEquals(a.getString(R.string.delay_time_running),
                ((TextView) detail.findViewById(R.id.period_off_time_text)).getText().toString());
        // The title switch stops the delay, which clears field 0 of gang 2's row.
        click(detail.findViewById(R.id.title_enable_btn));
        assertEquals(0, m.delay[1][0]);
    }

    @Test
    public void honeyWellLinesNameAndSettings() throws Exception {
        Module one = off("02:00:00:00:08:04");
        Switch1ControlActivity s1 = open(R.id.switch_listview, "HW switch 1", Switch1ControlActivity.class);
        click(s1.findViewById(R.id.btn_switch));
        assertEquals(1, one.relay[0]);

        Module two = off("02:00:00:00:08:05");
        two.lock = 0;
        Switch2ControlActivity a = open(R.id.switch_listview, "HW switch 2", Switch2ControlActivity.class);
        click(a.findViewById(R.id.btn_right));
        // Only the first two relays are compared, since the two-line screen drives two.
        assertArrayEquals(new int[] {0, 1}, new int[] {two.relay[0], two.relay[1]});
        assertEquals(R.drawable.btn_tl_right_on, bg(a.findViewById(R.id.btn_right)));
        assertEquals(R.drawable.btn_tl_left_off, bg(a.findViewById(R.id.btn_left)));
        click(a.findViewById(R.id.btn_allon));
        assertArrayEquals(new int[] {1, 1}, new int[] {two.relay[0], two.relay[1]});
        click(a.findViewById(R.id.btn_allon));
        assertArrayEquals(new int[] {0, 0}, new int[] {two.relay[0], two.relay[1]});
        rename(a, R.id.device_name, "Stairs");
        TextView name = (TextView) a.findViewById(R.id.device_name);
        name.setText(""); // the next poll writes the name again
        waitFor(() -> name.length() > 0);
        assertEquals("Stairs", name.getText().toString());

        click(a.findViewById(R.id.btn_setting));
        SwitchSettingActivity s = next(SwitchSettingActivity.class).get();
        click(s.findViewById(R.id.btn_device_lock_enable));
        confirm();
        assertEquals(1, two.lock);
        // The push image is read before the tap, and the module's flag must end opposite to it: an
        // enabled image gives 0, any other gives 1.
        int push = image(s, R.id.btn_push_enable);
        click(s.findViewById(R.id.btn_push_enable));
        assertEquals(s.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(push == R.drawable.btn_enable ? 0 : 1, two.terminals.terminalList.get(0).push_enable);
    }

    @Test
    public void theDelayEditButtonWaitsForTheDelayState() throws Exception {
        Module m = device("02:00:00:00:08:08");
        System.arraycopy(new int[] {1, 1, 0, 0, 0}, 0, m.delay[1], 0, 5); // gang 2 switches on in 5 minutes
        // Setting the end 300000 ms ahead keeps the delay running for the whole test.
        m.delayEnd[1][0] = System.currentTimeMillis() + 300000;
        NewSwitch3Activity a = open(R.id.switch_listview, "New switch 3", NewSwitch3Activity.class);
        click(a.findViewById(R.id.view_time_line2));
        TabActivity tab = next(NewSwitchTimeTaskTabActivity.class).get();
        // settle(300) lets the tab's first replies arrive before the LAN is cut.
        settle(300);
        offLan(); // the detail screen's polls get no reply
        click(tab.findViewById(R.id.period_btn));
        Ms4DelayTimeDetailActivity detail = (Ms4DelayTimeDetailActivity) tab.getCurrentActivity();
        // With no reply, the delay state is unknown, and the edit button must then wait: the
        // detail screen stays open.
        click(detail.findViewById(R.id.title_edit_btn));
        assertFalse(detail.isFinishing());
    }
}
