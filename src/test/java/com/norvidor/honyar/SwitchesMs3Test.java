/*
 * Exercises the MS3 strip's control screen against the stub module at MAC. The tests switch
 * outlets one at a time and all together, rename an outlet, add weekly timers up to the limit of
 * eight, enable, disable and delete them, use the settings, and check the timeout message off the
 * LAN. Each test resets the module's relays, lock or task list before opening the screen from the
 * MS3 list. withAMondayTask builds the common start for the timer tests, and weeks reads the first
 * row's day text so a test can compare it before and after a change.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.Ms3ControlActivity;
import com.norvidor.honyar.activity.Ms3SettingActivity;
import com.norvidor.honyar.activity.Ms3TimerEditActivity;
import com.norvidor.honyar.activity.Ms3TimerListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Module;

/** MS3 strip 10019: outlets, names, timers, settings. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesMs3Test extends SwitchesApp {
    /**
     * Every test looks up the same stub strip by this MAC.
     */
    static final String MAC = "02:00:00:00:08:01";

    @Test
    public void outletsSwitchAndTheScreenShowsThem() throws Exception {
        Module m = device(MAC);
        // All relays start off, so the arrays asserted below show each click's effect alone.
        Arrays.fill(m.relay, 0);
        Ms3ControlActivity a = open(R.id.ms3_listview, "MS3 strip", Ms3ControlActivity.class);
        click(a.findViewById(R.id.switch_control_k1));
        click(a.findViewById(R.id.switch_control_k3));
        // k1 and k3 set relay[0] and relay[2], and the others stay 0.
        assertArrayEquals(new int[] {1, 0, 1, 0}, m.relay);
        assertEquals(R.drawable.switch_on, bg(a.findViewById(R.id.switch_control_k1)));
        assertEquals(R.drawable.switch_off, bg(a.findViewById(R.id.switch_control_k2)));
        click(a.findViewById(R.id.switch_control_all_on));
        assertArrayEquals(new int[] {1, 1, 1, 1}, m.relay);
        assertEquals(R.drawable.switch_on, bg(a.findViewById(R.id.switch_control_usb)));
        // all_on acts as a toggle: pressed again with every relay on, it turns all four off.
        click(a.findViewById(R.id.switch_control_all_on));
        assertArrayEquals(new int[] {0, 0, 0, 0}, m.relay);

        // rename outlet S1
        rename(a, R.id.strips_four, "Kettle");
        // The label shows the new name once the dialog's yes button is pressed.
        assertEquals("Kettle", ((TextView) a.findViewById(R.id.strips_four)).getText().toString());
    }

    @Test
    public void outletTimersAreAddedListedDisabledAndLimitedToEight() throws Exception {
        Module m = device(MAC);
        m.timers.periodicTaskList.clear();
        Ms3ControlActivity a = open(R.id.ms3_listview, "MS3 strip", Ms3ControlActivity.class);
        click(a.findViewById(R.id.delay_time_text_k2));
        ActivityController<Ms3TimerListActivity> list = next(Ms3TimerListActivity.class);
        // Even passes pick Monday and odd ones Friday, so task 1 has Friday set in weeks[5].
        for (int i = 0; i < 8; i++) {
            click(list.get().findViewById(R.id.btn_add_timer));
            Ms3TimerEditActivity edit = next(Ms3TimerEditActivity.class).get();
            click(edit.findViewById(i % 2 == 0 ? R.id.week_mon : R.id.week_fri));
            click(edit.findViewById(R.id.btn_save));
            // A successful save closes the editor.
            assertTrue(edit.isFinishing());
            // Resuming the list reloads it before the next add.
            list.pause().resume();
        }
        assertEquals(8, m.timers.periodicTaskList.size());
        assertEquals(2, m.timers.periodicTaskList.get(0).enable);
        assertEquals(1, m.timers.periodicTaskList.get(1).weeks[5]);
        ListView rows = (ListView) list.get().findViewById(R.id.period_listview);
        assertEquals(8, rows.getCount());

        click(list.get().findViewById(R.id.btn_add_timer));
        Ms3TimerEditActivity edit = next(Ms3TimerEditActivity.class).get();
        // A ninth save is refused with the max-eight toast, and the strip still holds eight tasks.
        click(edit.findViewById(R.id.btn_save));
        assertEquals(a.getString(R.string.error_max_8_period_list), ShadowToast.getTextOfLatestToast());
        assertEquals(8, m.timers.periodicTaskList.size());

        // the row's switch disables a task: off the device, still listed
        View row = rows.getAdapter().getView(0, null, rows);
        // Disabling takes the task off the strip (8 to 7), but its row stays in the list.
        click(row.findViewById(R.id.time_enable_button));
        assertEquals(7, m.timers.periodicTaskList.size());
        assertEquals(8, rows.getCount());
    }

    @Test
    public void settingsLockTheStripAndMakeAShortcut() throws Exception {
        Module m = device(MAC);
        // The lock starts at 0 so the confirmed click must set 1 and show the enabled image.
        m.lock = 0;
        Ms3ControlActivity a = open(R.id.ms3_listview, "MS3 strip", Ms3ControlActivity.class);
        click(a.findViewById(R.id.btn_setting));
        Ms3SettingActivity s = next(Ms3SettingActivity.class).get();
        click(s.findViewById(R.id.btn_device_lock_enable));
        confirm();
        assertEquals(1, m.lock);
        assertEquals(R.drawable.btn_enable, image(s, R.id.btn_device_lock_enable));
        // The first tap creates the shortcut, and the second finds it already there.
        click(s.findViewById(R.id.creat_shortcut_layout));
        assertEquals(s.getString(R.string.create_success), ShadowToast.getTextOfLatestToast());
        click(s.findViewById(R.id.creat_shortcut_layout));
        assertEquals(s.getString(R.string.is_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStripOffTheLanGivesTheTimeoutMessage() throws Exception {
        Ms3ControlActivity a = open(R.id.ms3_listview, "MS3 strip", Ms3ControlActivity.class);
        offLan();
        // With no device on the LAN, switching an outlet ends in the timeout toast.
        click(a.findViewById(R.id.switch_control_k2));
        assertEquals(a.getString(R.string.err_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressOnAnOutletOpensItsMenuWithoutSwitchingIt() throws Exception {
        Module m = device(MAC);
        Arrays.fill(m.relay, 0);
        Ms3ControlActivity a = open(R.id.ms3_listview, "MS3 strip", Ms3ControlActivity.class);
        // The long press must show the outlet's menu alert and leave every relay at 0.
        Stands.longPress(a.findViewById(R.id.switch_control_k1));
        settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertArrayEquals(new int[] {0, 0, 0, 0}, m.relay);
    }

    @Test
    public void aTaskWhoseEnableFailedCanBeTappedAgain() throws Exception {
        Module m = device(MAC);
        ActivityController<Ms3TimerListActivity> list = withAMondayTask(R.id.delay_time_text_k3);
        ListView rows = (ListView) list.get().findViewById(R.id.period_listview);
        // Disabling the only task leaves the strip with none.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.time_enable_button));
        assertEquals(0, m.timers.periodicTaskList.size());

        // enabling the disabled task fails off the LAN; the task stays disabled, so a second tap enables again
        offLan();
        // The first tap's enable fails off the LAN and the task stays disabled, so the second tap
        // tries to enable again and also ends in the timeout toast.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.time_enable_button));
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.time_enable_button));
        assertEquals(list.get().getString(R.string.err_time_out), ShadowToast.getTextOfLatestToast());
        // The failed enables leave the task listed once.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void aFailedEditLeavesTheTaskItsDays() throws Exception {
        ActivityController<Ms3TimerListActivity> list = withAMondayTask(R.id.delay_time_text_k1);
        ListView rows = (ListView) list.get().findViewById(R.id.period_listview);
        // The day text before the edit, compared after the failed save.
        String days = weeks(rows);
        rows.performItemClick(null, 0, 0);
        Ms3TimerEditActivity edit = next(Ms3TimerEditActivity.class).get();
        // Friday is added, but the save fails because the strip has left the LAN.
        click(edit.findViewById(R.id.week_fri));
        offLan();
        click(edit.findViewById(R.id.btn_save));
        list.pause().resume();
        assertEquals(days, weeks(rows));
    }

    @Test
    public void aStoredTaskEnabledAgainIsListedOnceAndADeletedOneLeaves() throws Exception {
        Module m = device(MAC);
        ActivityController<Ms3TimerListActivity> list = withAMondayTask(R.id.delay_time_text_k1);
        ListView rows = (ListView) list.get().findViewById(R.id.period_listview);
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.time_enable_button)); // disabled, kept on the phone
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.time_enable_button)); // enabled on the strip again
        // Enabled again, the task is back on the strip once and listed once, not twice.
        assertEquals(1, m.timers.periodicTaskList.size());
        assertEquals(1, rows.getCount());
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.time_enable_button));
        // The long-click listener is called directly for row 0, and confirm accepts the delete,
        // after which the row is gone.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm();
        assertEquals(0, rows.getCount());
    }

    /** Empties the strip's tasks, then adds a Monday task from the timer list that this outlet's delay text opens;
        the list, shown again. */
    private ActivityController<Ms3TimerListActivity> withAMondayTask(int delayText) throws Exception {
        // Clearing first makes the Monday task the strip's only one.
        device(MAC).timers.periodicTaskList.clear();
        Ms3ControlActivity a = open(R.id.ms3_listview, "MS3 strip", Ms3ControlActivity.class);
        click(a.findViewById(delayText));
        ActivityController<Ms3TimerListActivity> list = next(Ms3TimerListActivity.class);
        click(list.get().findViewById(R.id.btn_add_timer));
        Ms3TimerEditActivity edit = next(Ms3TimerEditActivity.class).get();
        click(edit.findViewById(R.id.week_mon));
        click(edit.findViewById(R.id.btn_save));
        // Resuming the list shows the new task before it is returned.
        list.pause().resume();
        return list;
    }

    /**
     * Builds row 0's view fresh from the adapter, so the text follows the adapter's current data.
     */
    static String weeks(ListView rows) {
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.weeks)).getText().toString();
    }
}
