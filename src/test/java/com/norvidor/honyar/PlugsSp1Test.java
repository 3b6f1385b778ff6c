/*
 * Robolectric tests that drive the SP1 plug screens through real clicks, then check both the views
 * and the simulated plug that the stub LAN keeps. Each test reaches the control screen through
 * open(), acts, waits with settle(), and asserts on the Plug model's relay, sp1Tasks or lock
 * fields as well as on drawables and texts. Counts are read before acting, so the tests pass
 * whatever tasks the model already holds. Two tests stop the stub LAN so the plug stops answering,
 * and restart it with probe() in a finally block so that a failed assertion cannot leave the LAN
 * down for later tests.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.Sp1ControlActivity;
import com.norvidor.honyar.activity.Sp1SettingActivity;
import com.norvidor.honyar.activity.Sp1TimerEditActivity;
import com.norvidor.honyar.activity.Sp1TimerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.lan.Lan;
import stubs.lan.Plug;

/** SP1 plug (type 0): switch, label, countdown, weekly timers, lock, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlugsSp1Test extends PlugsApp {
    /**
     * MAC of the plug under test: open() matches it against the device of each list row, and
     * model() uses it to fetch the simulated plug.
     */
    static final String MAC = "02:00:00:00:07:01";

    /** A new SP1 first asks for a shortcut (the answer "no" logs in and leaves the device new). */
    private Sp1ControlActivity open() throws Exception {
        // Every row whose device carries this MAC is clicked, so the screen opens as a user would
        // open it from the list.
        ListView lv = (ListView) list.findViewById(R.id.sp1_listview);
        for (int i = 0; i < lv.getCount(); i++) if (MAC.equals(device(lv, i))) lv.performItemClick(null, i, i);
        // The shortcut question is answered only if the latest dialog is an AlertDialog; when none
        // was shown, the method goes straight on to wait for the control screen.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog)
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits with a limit of 8000, four times the 2000 the tests use for their other screens,
        // because this path includes the login.
        return started(Sp1ControlActivity.class, 8000);
    }

    @Test
    public void switchTurnsThePlugOnAndOffAndTheLabelStaysLocal() throws Exception {
        Sp1ControlActivity a = open();
        Plug plug = model(MAC);
        // The starting relay is read first so the test holds whether the plug begins on or off: 1
        // - was flips 0 and 1, so was 0 expects relay 1 and the on drawable.
        int was = plug.relay[0];
        a.findViewById(R.id.switch_control).performClick();
        settle(500);
        assertEquals(1 - was, plug.relay[0]);
        assertTrue(drawn(a.findViewById(R.id.switch_control), was == 0 ? R.drawable.sp2_switch_on : R.drawable.sp2_switch_off));
        // The second click restores the starting state, so later tests see the plug as it was.
        a.findViewById(R.id.switch_control).performClick();
        settle(500);
        assertEquals(was, plug.relay[0]);

        // Renaming changes the label on screen while plug.name stays "SP1 plug", which shows that
        // the new name is never sent to the plug.
        a.findViewById(R.id.device_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class, null)).setText("Lamp");
        find(d.getWindow().getDecorView(), null, a.getString(R.string.yes)).performClick();
        assertEquals("Lamp", text(a, R.id.device_name));
        assertEquals("SP1 plug", plug.name);
    }

    @Test
    public void timersAddedOnTwoDaysAreHeldListedToggledDeletedAndCountedDown() throws Exception {
        Sp1ControlActivity a = open();
        Plug plug = model(MAC);
        a.findViewById(R.id.btn_switch_timer).performClick();
        Sp1TimerListActivity timers = started(Sp1TimerListActivity.class, 2000);
        // New tasks are expected at the end of the list, at indexes n and n+1.
        int n = plug.sp1Tasks.size();
        addTimer(timers, R.id.week_mon);
        addTimer(timers, 0); // no day: runs once
        assertEquals(n + 2, plug.sp1Tasks.size());
        // Index 1 of weeks is the Monday flag: the Monday task sets it to 1 and the one-shot task
        // leaves it 0.
        assertEquals(1, plug.sp1Tasks.get(n).weeks[1]);
        assertEquals(0, plug.sp1Tasks.get(n + 1).weeks[1]);
        ListView lv = (ListView) timers.findViewById(R.id.timer_listview);
        assertEquals(n + 2, lv.getCount());
        // The days text starts with two spaces before each day name.
        assertEquals("  Mon", text(row(lv, n), R.id.weeks));
        assertEquals(timers.getString(R.string.run_one_time), text(row(lv, n + 1), R.id.weeks));

        // Toggling the first new timer, which is saved enabled, clears enable on the plug and
        // changes the row label to "unable".
        row(lv, n).findViewById(R.id.time_enable_button).performClick();
        settle(300);
        assertEquals(0, plug.sp1Tasks.get(n).enable);
        assertEquals(timers.getString(R.string.unable), text(row(lv, n), R.id.switch_on));
        // The long-click listener is called directly with position n, and the confirm dialog's
        // positive button deletes the task.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, n, n);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(300);
        assertEquals(n + 1, plug.sp1Tasks.size());
        assertEquals(n + 1, lv.getCount());

        // the one-shot task switches on at the editor's default time (2 minutes on, or :02 past the next hour)
        back(a);
        settle(300);
        // After the Monday task is deleted, the one-shot task moves up to index n; turnsOnIn
        // builds the expected pattern from its on time, and the actual text is the failure
        // message.
        BLSP1PeriodicTaskInfo once = plug.sp1Tasks.get(n);
        assertTrue(text(a, R.id.delay_time_text),
                text(a, R.id.delay_time_text).matches(turnsOnIn(once.onHour, once.onMin)));
    }

    @Test
    public void aTimerToggleThePlugDoesNotTakeLeavesTheTimerAsItWas() throws Exception {
        Sp1ControlActivity a = open();
        Plug plug = model(MAC);
        a.findViewById(R.id.btn_switch_timer).performClick();
        Sp1TimerListActivity timers = started(Sp1TimerListActivity.class, 2000);
        int n = plug.sp1Tasks.size();
        addTimer(timers, R.id.week_mon);
        ListView lv = (ListView) timers.findViewById(R.id.timer_listview);
        // With the LAN stopped the toggle gets no reply, so the task must stay enabled and the row
        // must still read switch_on.
        Lan.get().stop();
        try {
            row(lv, n).findViewById(R.id.time_enable_button).performClick();
            settle(500);
        } finally {
            Lan.get().probe();
        }
        assertEquals(1, plug.sp1Tasks.get(n).enable);
        assertEquals(timers.getString(R.string.switch_on), text(row(lv, n), R.id.switch_on));
    }

    @Test
    public void daysTappedOnATimerThatIsNotSavedLeaveItAsItWas() throws Exception {
        open().findViewById(R.id.btn_switch_timer).performClick();
        Sp1TimerListActivity timers = started(Sp1TimerListActivity.class, 2000);
        int n = ((Plug) model(MAC)).sp1Tasks.size();
        addTimer(timers, R.id.week_mon);
        ListView lv = (ListView) timers.findViewById(R.id.timer_listview);
        // Opens the editor on the saved Monday task, taps Tuesday, then leaves without saving; the
        // row must still show only Monday.
        lv.performItemClick(null, n, n);
        started(Sp1TimerEditActivity.class, 2000).findViewById(R.id.week_tue).performClick();
        back(timers);
        assertEquals("  Mon", text(row(lv, n), R.id.weeks));
    }

    /**
     * Adds one timer from the list screen; a day of 0 clicks no day button, which makes a one-shot
     * task. The editor must be finishing after the save, and back() returns to the list.
     */
    private void addTimer(Sp1TimerListActivity timers, int day) throws Exception {
        timers.findViewById(R.id.btn_add_timer).performClick();
        Sp1TimerEditActivity edit = started(Sp1TimerEditActivity.class, 2000);
        if (day != 0) edit.findViewById(day).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        settle(600);
        assertTrue(edit.isFinishing());
        back(timers);
    }

    @Test
    public void settingsLockThePlugMakeAShortcutAndHideTheCountdown() throws Exception {
        Sp1ControlActivity a = open();
        Plug plug = model(MAC);
        // Lock is flipped with the same 1 - was rule as the relay and takes effect only after the
        // confirm dialog's positive button.
        int was = plug.lock;
        a.findViewById(R.id.btn_setting).performClick();
        Sp1SettingActivity set = started(Sp1SettingActivity.class, 2000);
        set.findViewById(R.id.btn_device_lock_enable).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        assertEquals(1 - was, plug.lock);
        assertTrue(drawn(set.findViewById(R.id.btn_device_lock_enable), was == 0 ? R.drawable.btn_enable : R.drawable.btn_unenable));

        // The first tap creates the shortcut; after a 600 wait, a second tap must report that it
        // already exists.
        set.findViewById(R.id.creat_shortcut_layout).performClick();
        assertEquals(set.getString(R.string.create_success), ShadowToast.getTextOfLatestToast());
        settle(600);
        set.findViewById(R.id.creat_shortcut_layout).performClick();
        assertEquals(set.getString(R.string.is_exist), ShadowToast.getTextOfLatestToast());

        // With the state display turned off in settings, the countdown text on the control screen
        // becomes INVISIBLE once the user returns to it.
        set.findViewById(R.id.btn_show_state).performClick();
        back(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.delay_time_text).getVisibility());
    }

    @Test
    public void aOneShotTaskThePlugHasRunIsDeletedAndAPlugOffTheLanShowsTheError() throws Exception {
        Plug plug = model(MAC);
        // Both tasks are enabled with on hour 1 and off hour 2; only "ran" has both done flags
        // set, marking a one-shot task the plug has already run.
        BLSP1PeriodicTaskInfo ran = new BLSP1PeriodicTaskInfo(), waiting = new BLSP1PeriodicTaskInfo();
        ran.enable = waiting.enable = 1;
        ran.onHour = waiting.onHour = 1;
        ran.offHour = waiting.offHour = 2;
        ran.onTimeDone = ran.offTimeDone = 1;
        plug.sp1Tasks.add(ran);
        plug.sp1Tasks.add(waiting);
        // The count is taken after both tasks are added and before the screen opens, so exactly
        // one deletion must follow.
        int n = plug.sp1Tasks.size();
        Sp1ControlActivity a = open();
        settle(1000);
        assertEquals(n - 1, plug.sp1Tasks.size());
        // No task with both done flags set may remain.
        for (BLSP1PeriodicTaskInfo t : plug.sp1Tasks) assertFalse(t.onTimeDone == 1 && t.offTimeDone == 1);

        int was = plug.relay[0];
        // Switching with the LAN stopped must show the time-out toast, leave the relay as it was,
        // and keep the switch drawn for the old state (was 1 draws on).
        Lan.get().stop();
        try {
            a.findViewById(R.id.switch_control).performClick();
            settle(500);
        } finally {
            Lan.get().probe();
        }
        assertEquals(a.getString(R.string.err_time_out), ShadowToast.getTextOfLatestToast());
        assertEquals(was, plug.relay[0]);
        assertTrue(drawn(a.findViewById(R.id.switch_control), was == 1 ? R.drawable.sp2_switch_on : R.drawable.sp2_switch_off));
    }
}
