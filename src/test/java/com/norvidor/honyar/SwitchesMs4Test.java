/*
 * Drives the four-outlet strip screens under Robolectric. Each test opens a strip from the device
 * list by its shown name, taps its views, and checks both the screen and the device Module whose
 * relay, delay and lock fields the app writes over the LAN. Timer tests go from the control screen
 * to the tab activity, then the timer list, then the editor, and back. They pause and resume the
 * tab controller and settle so the list reloads before counts are compared. Module state can carry
 * over between tests, so tests reset the fields they depend on or compare only differences.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.Ms4ControlActivity;
import com.norvidor.honyar.activity.Ms4DelayTimeEditActivity;
import com.norvidor.honyar.activity.Ms4SettingActivity;
import com.norvidor.honyar.activity.Ms4TimeTaskTabActivity;
import com.norvidor.honyar.activity.Ms4TimerEditActivity;
import com.norvidor.honyar.activity.Ms4TimerListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Lan;
import stubs.lan.Module;

/** MS4 strips 20149 / 20186: outlets, names, shortcuts, timers, delays, settings. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesMs4Test extends SwitchesApp {

    @Test
    public void outletsSwitchNamesAndShortcuts() throws Exception {
        Module m = device("02:00:00:00:08:03");
        // Clearing every relay first makes the relay arrays asserted below depend only on this
        // test's taps.
        Arrays.fill(m.relay, 0);
        Ms4ControlActivity a = open(R.id.ms3_listview, "MS4 USB strip", Ms4ControlActivity.class);
        click(a.findViewById(R.id.strips_one_switch));
        click(a.findViewById(R.id.strips_four_switch));
        // Outlets one and four were tapped, so relays 0 and 3 are on: relay index is outlet number
        // minus one.
        assertArrayEquals(new int[] {1, 0, 0, 1}, m.relay);
        // Without clearing the background, the old drawable would already be set and waitFor would
        // return before any poll had repainted the button.
        a.findViewById(R.id.strips_four_switch).setBackground(null); // the next poll reads the strip back
        waitFor(() -> a.findViewById(R.id.strips_four_switch).getBackground() != null);
        assertEquals(R.drawable.switch_on, bg(a.findViewById(R.id.strips_four_switch)));
        assertEquals(R.drawable.switch_off, bg(a.findViewById(R.id.strips_two_switch)));
        // From the state 1,0,0,1 the all-switch turns every outlet on, and a second tap turns
        // every outlet off.
        click(a.findViewById(R.id.all_control_switch));
        assertArrayEquals(new int[] {1, 1, 1, 1}, m.relay);
        click(a.findViewById(R.id.all_control_switch));
        assertArrayEquals(new int[] {0, 0, 0, 0}, m.relay);

        rename(a, R.id.strips_two, "Fan");
        assertEquals("Fan", ((TextView) a.findViewById(R.id.strips_two)).getText().toString());

        // The long press opens a dialog. Item 1 of its list creates a shortcut, which is checked
        // only through the success toast text.
        a.findViewById(R.id.strips_two_switch).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(a.getString(R.string.creat_shortcut_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outletTimerAndDelayAreSetAndCountedDown() throws Exception {
        Module m = device("02:00:00:00:08:02");
        Ms4ControlActivity a = open(R.id.ms3_listview, "MS4 strip", Ms4ControlActivity.class);
        click(a.findViewById(R.id.strips_three_timer));
        // The click starts the tab activity, and next hands back its controller. The tab's current
        // child is the timer list.
        ActivityController<Ms4TimeTaskTabActivity> tabs = next(Ms4TimeTaskTabActivity.class);
        TabActivity tab = tabs.get();
        Ms4TimerListActivity list = (Ms4TimerListActivity) tab.getCurrentActivity();
        // The count is taken before adding because the module may already hold timers from earlier
        // tests, so only the increase is asserted.
        int before = ((ListView) list.findViewById(R.id.period_listview)).getCount();
        click(list.findViewById(R.id.btn_add_timer));
        Ms4TimerEditActivity edit = next(Ms4TimerEditActivity.class).get();
        // One weekday is chosen so the task has a repeat day. Completing then finishes the editor
        // and shows the save toast.
        click(edit.findViewById(R.id.btn_week_mon));
        click(edit.findViewById(R.id.btn_complete));
        assertTrue(edit.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the tab controller makes the list reload its tasks. settle lets the
        // reply arrive before the count is read.
        tabs.pause().resume();
        settle();
        assertEquals(before + 1, ((ListView) list.findViewById(R.id.period_listview)).getCount());

        // The period button swaps the tab's content to the delay editor. Saving it unchanged
        // writes outlet three's delay row, which is index 2.
        click(tab.findViewById(R.id.period_btn));
        Ms4DelayTimeEditActivity delay = (Ms4DelayTimeEditActivity) tab.getCurrentActivity();
        click(delay.findViewById(R.id.btn_save_nobc));
        // Index 2 is outlet three. The row saved with the editor's defaults holds 3 in field 0 and
        // 1 in field 1.
        assertEquals(3, m.delay[2][0]);
        assertEquals(1, m.delay[2][1]);
        back();
        TextView shown = (TextView) a.findViewById(R.id.strips_three_timer); // the polls read the delay, count down
        // Either 00:05 or 00:04 is accepted because the countdown can tick once before the wait
        // ends.
        Cond counting = () -> shown.getText().toString().equals(a.getString(R.string.format_open_ms3, "00:05"))
                || shown.getText().toString().equals(a.getString(R.string.format_open_ms3, "00:04"));
        waitFor(counting);
        // The explicit assert re-checks the condition after waitFor, with the shown text as its
        // message, so a wait that ends unmet still fails the test and shows what was on screen.
        assertTrue(shown.getText().toString(), counting.ok());
    }

    @Test
    public void deletedTimerLeavesTheListAtOnce() throws Exception {
        Ms4ControlActivity a = open(R.id.ms3_listview, "MS4 USB strip", Ms4ControlActivity.class);
        click(a.findViewById(R.id.strips_one_timer));
        ActivityController<Ms4TimeTaskTabActivity> tabs = next(Ms4TimeTaskTabActivity.class);
        Ms4TimerListActivity list = (Ms4TimerListActivity) tabs.get().getCurrentActivity();
        ListView rows = (ListView) list.findViewById(R.id.period_listview);
        int before = rows.getCount();
        // Two tasks are added, one per pass, each through a fresh editor, so one can be deleted
        // while another remains.
        for (int day : new int[] {R.id.btn_week_mon, R.id.btn_week_tue}) {
            click(list.findViewById(R.id.btn_add_timer));
            Ms4TimerEditActivity edit = next(Ms4TimerEditActivity.class).get();
            click(edit.findViewById(day));
            click(edit.findViewById(R.id.btn_complete));
        }
        tabs.pause().resume();
        settle();
        assertEquals(before + 2, rows.getCount());
        // The long-click listener is called directly at position before, the first new row. After
        // confirm, the count drops without any pause and resume, so the list must update itself.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, before, before);
        confirm();
        assertEquals(before + 1, rows.getCount());
    }

    @Test
    public void settingsLockTheStrip() throws Exception {
        Module m = device("02:00:00:00:08:02");
        // Starting unlocked means one tap plus confirm must end at lock 1.
        m.lock = 0;
        Ms4ControlActivity a = open(R.id.ms3_listview, "MS4 strip", Ms4ControlActivity.class);
        click(a.findViewById(R.id.btn_setting));
        Ms4SettingActivity s = next(Ms4SettingActivity.class).get();
        click(s.findViewById(R.id.btn_device_lock_enable));
        confirm();
        assertEquals(1, m.lock);
        assertEquals(R.drawable.btn_enable, image(s, R.id.btn_device_lock_enable));
    }

    @Test
    public void aFailedLockTapDoesNotTurnTheNextOneIntoAnUnlock() throws Exception {
        Module m = device("02:00:00:00:08:02");
        Ms4ControlActivity a = open(R.id.ms3_listview, "MS4 strip", Ms4ControlActivity.class);
        click(a.findViewById(R.id.btn_setting));
        Ms4SettingActivity s = next(Ms4SettingActivity.class).get();
        // The lock state is read from the button and the module is set to match it, so the test
        // holds whichever state earlier tests left.
        int shown = image(s, R.id.btn_device_lock_enable) == R.drawable.btn_enable ? 1 : 0; // an earlier test may have locked it
        m.lock = shown;
        // With the LAN off, the first tap and confirm get no reply and the module keeps its state.
        // Setting the devices property and reloading Lan brings the strip back.
        offLan();
        click(s.findViewById(R.id.btn_device_lock_enable));
        confirm();
        System.setProperty("stubs.devices", "src/test/resources/switches-devices.json");
        Lan.get().reload();
        click(s.findViewById(R.id.btn_device_lock_enable));
        confirm();
        // The second tap must flip from the shown state: shown 0 ends at lock 1, and shown 1 ends
        // at lock 0. A failed first tap therefore must not have changed what the screen holds.
        assertEquals(1 - shown, m.lock);
    }

    @Test
    public void runOnceTasksSwitchedOffLeaveTheListAndNoneIsAddedFromTheTimerTab() throws Exception {
        Ms4ControlActivity a = open(R.id.ms3_listview, "MS4 USB strip", Ms4ControlActivity.class);
        click(a.findViewById(R.id.strips_four_timer));
        ActivityController<Ms4TimeTaskTabActivity> tabs = next(Ms4TimeTaskTabActivity.class);
        Ms4TimerListActivity list = (Ms4TimerListActivity) tabs.get().getCurrentActivity();
        ListView rows = (ListView) list.findViewById(R.id.period_listview);
        int before = rows.getCount();
        click(list.findViewById(R.id.btn_add_timer));
        Ms4TimerEditActivity edit = next(Ms4TimerEditActivity.class).get();
        click(edit.findViewById(R.id.btn_timer));
        click(edit.findViewById(R.id.btn_complete)); // the timer tab has nothing the strip can store
        click(edit.findViewById(R.id.btn_period));
        click(edit.findViewById(R.id.btn_complete)); // a run-once period task
        tabs.pause().resume();
        settle();
        // Two completes ran but the list grew by exactly one, so only the period-tab save stored a
        // task.
        assertEquals(before + 1, rows.getCount());

        // switching it off fails off the LAN, so it stays on; the next tap switches it off and it leaves the list
        offLan();
        // The row view is rebuilt from the adapter for each tap so the enable button reflects the
        // current task data.
        click(rows.getAdapter().getView(before, null, rows).findViewById(R.id.time_enable_button));
        System.setProperty("stubs.devices", "src/test/resources/switches-devices.json");
        Lan.get().reload();
        click(rows.getAdapter().getView(before, null, rows).findViewById(R.id.time_enable_button));
        tabs.pause().resume();
        settle();
        // After the second tap and a reload, the count is back to before, so the switched-off
        // run-once task was removed.
        assertEquals(before, rows.getCount());
    }

    @Test
    public void aSwitchOffTaskOpensShownAsSwitchingOff() throws Exception {
        Ms4ControlActivity a = open(R.id.ms3_listview, "MS4 USB strip", Ms4ControlActivity.class);
        click(a.findViewById(R.id.strips_two_timer));
        ActivityController<Ms4TimeTaskTabActivity> tabs = next(Ms4TimeTaskTabActivity.class);
        Ms4TimerListActivity list = (Ms4TimerListActivity) tabs.get().getCurrentActivity();
        ListView rows = (ListView) list.findViewById(R.id.period_listview);
        int before = rows.getCount();
        click(list.findViewById(R.id.btn_add_timer));
        Ms4TimerEditActivity edit = next(Ms4TimerEditActivity.class).get();
        click(edit.findViewById(R.id.btn_week_wed));
        click(edit.findViewById(R.id.period_on_time_enable_button)); // the task switches the outlet off
        click(edit.findViewById(R.id.btn_complete));
        tabs.pause().resume();
        settle();
        // Clicking the new row at position before reopens the editor for that task, which must
        // show the off state chosen when it was saved.
        rows.performItemClick(null, before, before);
        edit = next(Ms4TimerEditActivity.class).get();
        assertEquals(R.drawable.btn_unenable, image(edit, R.id.period_on_time_enable_button));
        assertEquals(edit.getString(R.string.switch_off),
                ((TextView) edit.findViewById(R.id.period_on_time_status_text)).getText().toString());
    }
}
