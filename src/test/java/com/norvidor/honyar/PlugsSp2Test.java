/*
 * Robolectric tests for the SP2-family control screens: the kettle, heater and SP-II plugs share
 * Sp2ControlActivity, and the Honyar plug uses Sp2HonyarControlActivity. Each test opens a screen
 * from the sp2 list through the shared open(list, mac, activity) helper, clicks through timers and
 * settings, waits with settle(), and then checks the simulated Plug fields: relay, night, timers,
 * lock, terminals, standby values and peak window. Some state is written straight into the model,
 * such as a relay flipped by someone else, eight full timer lists or a countdown. The tests then
 * check that the app reads it back through its polling or on open. Counts are read before acting,
 * so the expected indexes and sizes hold whatever the model already holds.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.Sp2ControlActivity;
import com.norvidor.honyar.activity.Sp2HonyarControlActivity;
import com.norvidor.honyar.activity.Sp2SetAutoSaveActivity;
import com.norvidor.honyar.activity.Sp2SetPowerInfoActivity;
import com.norvidor.honyar.activity.Sp2SettingActivity;
import com.norvidor.honyar.activity.Sp2TimeEditActivity;
import com.norvidor.honyar.activity.Sp2TimerListActivity;
import com.norvidor.honyar.activity.SpminiTimerEditActivity;
import com.norvidor.honyar.activity.SpminiTimerListActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Plug;

/** SP2 and SP-II plugs: switch, state polling, countdown, timers, settings, standby cut-off, price window. */
@RunWith(RobolectricTestRunner.class)
public class PlugsSp2Test extends PlugsApp {
    /**
     * MACs of the four simulated plugs; model() fetches each Plug by MAC, and open() finds the
     * list row for it.
     */
    static final String KETTLE = "02:00:00:00:07:02", HEATER = "02:00:00:00:07:03", SPII = "02:00:00:00:07:04",
            HONYAR = "02:00:00:00:07:06";

    @Test
    public void switchingTwoPlugsChangesEachAndTheScreenFollowsThePlug() throws Exception {
        Sp2ControlActivity a = open(R.id.sp2_listview, KETTLE, Sp2ControlActivity.class);
        Plug kettle = model(KETTLE), spii = model(SPII);
        int was = kettle.relay[0];
        a.findViewById(R.id.switch_control).performClick();
        settle(500);
        assertEquals(1 - was, kettle.relay[0]);
        assertTrue(drawn(a.findViewById(R.id.switch_control), was == 0 ? R.drawable.sp2_switch_on : R.drawable.sp2_switch_off));
        // switched by someone else: the 3 s poll shows it
        kettle.relay[0] = was;
        settle(3500);
        assertTrue(drawn(a.findViewById(R.id.switch_control), was == 0 ? R.drawable.sp2_switch_off : R.drawable.sp2_switch_on));

        // an SP-II without the night-light setting switches relay and light together
        Sp2ControlActivity b = open(R.id.sp2_listview, SPII, Sp2ControlActivity.class);
        int relay = spii.relay[0];
        b.findViewById(R.id.switch_control).performClick();
        settle(500);
        assertEquals(1 - relay, spii.relay[0]);
        // Without the night-light setting, the night flag must equal the new relay value.
        assertEquals(spii.relay[0], spii.night);
        // Switching the SP-II must leave the kettle's relay untouched.
        assertEquals(was, kettle.relay[0]);

        // switched on, it stays on in the app when its night light is switched (state poll off)
        if (spii.relay[0] == 0) b.findViewById(R.id.switch_control).performClick();
        settle(500);
        b.findViewById(R.id.btn_setting).performClick();
        Sp2SettingActivity set = started(Sp2SettingActivity.class, 2000);
        // State display is turned off before the night light is switched, so the control screen
        // keeps its own on state instead of reading the plug.
        set.findViewById(R.id.btn_show_state).performClick();
        back(b);
        set.findViewById(R.id.btn_device_night).performClick();
        settle(500);
        back(b);
        assertTrue(drawn(b.findViewById(R.id.switch_control), R.drawable.sp2_switch_on));
    }

    @Test
    public void periodicAndOneShotTimersAreHeldListedToggledDeletedAndCountedDown() throws Exception {
        Sp2ControlActivity a = open(R.id.sp2_listview, KETTLE, Sp2ControlActivity.class);
        Plug kettle = model(KETTLE);
        a.findViewById(R.id.btn_switch_timer).performClick();
        Sp2TimerListActivity timers = started(Sp2TimerListActivity.class, 2000);
        int periodic = kettle.timers.periodicTaskList.size(), once = kettle.timers.timerTaskList.size();
        // Today's weekday index selects both the editor's day button, through DAYS, and the weeks
        // flag checked after saving.
        int today = CommonUnit.getWeekByDate();
        addTimer(timers, DAYS[today]);
        // btn_timer picks the one-shot tab instead of a day, so one task lands in each list.
        addTimer(timers, R.id.btn_timer);
        assertEquals(periodic + 1, kettle.timers.periodicTaskList.size());
        assertEquals(once + 1, kettle.timers.timerTaskList.size());
        SpminiPeriodicTaskInfo added = kettle.timers.periodicTaskList.get(periodic);
        assertEquals(1, added.weeks[today]);
        assertEquals(1, added.enable);
        ListView pl = (ListView) timers.findViewById(R.id.period_listview), tl = (ListView) timers.findViewById(R.id.timer_listview);
        // The row shows today's name from week_array after two spaces, for example "  Mon" when
        // today's index maps to Monday.
        assertEquals("  " + a.getResources().getStringArray(R.array.week_array)[today], text(row(pl, periodic), R.id.weeks));
        assertEquals(once + 1, tl.getCount());
        // today's task switches on at the editor's default time (2 minutes on, or :02 past the next hour)
        back(a);
        settle(300);
        // The countdown pattern comes from the periodic task's on time, because it runs today.
        assertTrue(text(a, R.id.delay_time_text), text(a, R.id.delay_time_text).matches(turnsOnIn(added.onHour, added.onMin)));

        // Disabling the new periodic task clears enable on the plug.
        row(pl, periodic).findViewById(R.id.time_enable_button).performClick();
        settle(500);
        assertEquals(0, kettle.timers.periodicTaskList.get(periodic).enable);
        // The one-shot at index once is deleted through the long-click dialog, bringing both the
        // model list and the view back to their starting counts.
        tl.getOnItemLongClickListener().onItemLongClick(tl, null, once, once);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        assertEquals(once, kettle.timers.timerTaskList.size());
        assertEquals(once, tl.getCount());
    }

    @Test
    public void theSpminiTimerEditorSavesANewTask() throws Exception {
        open(R.id.sp2_listview, SPII, Sp2ControlActivity.class);
        settle(3500); // the state poll reads the plug's SPmini info
        Plug spii = model(SPII);
        int n = spii.timers.periodicTaskList.size();
        // the SPmini (30003) whose timer list opens this editor has no model on the LAN: the SP-II answers for it
        int once = spii.timers.timerTaskList.size();
        // The timer list is built directly rather than reached from a control screen.
        SpminiTimerListActivity timers = Robolectric.buildActivity(SpminiTimerListActivity.class).setup().get();
        timers.findViewById(R.id.btn_add_timer).performClick();
        // Saving with the editor's defaults adds a periodic task.
        started(SpminiTimerEditActivity.class, 2000).findViewById(R.id.btn_save).performClick();
        settle(600);
        assertEquals(n + 1, spii.timers.periodicTaskList.size());
        // a new one-shot is saved as one, and the weekly tasks stay
        timers.findViewById(R.id.btn_add_timer).performClick();
        SpminiTimerEditActivity edit = started(SpminiTimerEditActivity.class, 2000);
        // Choosing the one-shot tab before saving must add to timerTaskList and leave the periodic
        // count at n + 1.
        edit.findViewById(R.id.btn_timer).performClick();
        settle(600);
        edit.findViewById(R.id.btn_save).performClick();
        settle(600);
        assertEquals(n + 1, spii.timers.periodicTaskList.size());
        assertEquals(once + 1, spii.timers.timerTaskList.size());
    }

    /**
     * Adds one task through Sp2TimeEditActivity; choice is a day button for a periodic task or
     * btn_timer for a one-shot. A 600 wait follows the choice before the save.
     */
    private void addTimer(Sp2TimerListActivity timers, int choice) throws Exception {
        timers.findViewById(R.id.btn_add_timer).performClick();
        Sp2TimeEditActivity edit = started(Sp2TimeEditActivity.class, 2000);
        edit.findViewById(choice).performClick();
        settle(600);
        edit.findViewById(R.id.btn_save).performClick();
        settle(600);
        assertTrue(edit.isFinishing());
        back(timers);
    }

    @Test
    public void aOneShotSavedRightAfterItsTabIsTappedIsSavedAsAOneShot() throws Exception {
        Sp2ControlActivity a = open(R.id.sp2_listview, KETTLE, Sp2ControlActivity.class);
        Plug kettle = model(KETTLE);
        a.findViewById(R.id.btn_switch_timer).performClick();
        Sp2TimerListActivity timers = started(Sp2TimerListActivity.class, 2000);
        int periodic = kettle.timers.periodicTaskList.size(), once = kettle.timers.timerTaskList.size();
        timers.findViewById(R.id.btn_add_timer).performClick();
        Sp2TimeEditActivity edit = started(Sp2TimeEditActivity.class, 2000);
        // Unlike addTimer, the save comes straight after the tab tap with no wait, and the task
        // must still be saved as a one-shot.
        edit.findViewById(R.id.btn_timer).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        settle(600);
        assertEquals(periodic, kettle.timers.periodicTaskList.size());
        assertEquals(once + 1, kettle.timers.timerTaskList.size());
    }

    @Test
    public void aOneShotDatePastTheEndOfTheMonthTurnedToIsPulledToItsLastDay() throws Exception {
        Sp2ControlActivity a = open(R.id.sp2_listview, KETTLE, Sp2ControlActivity.class);
        a.findViewById(R.id.btn_switch_timer).performClick();
        started(Sp2TimerListActivity.class, 2000).findViewById(R.id.btn_add_timer).performClick();
        Sp2TimeEditActivity edit = started(Sp2TimeEditActivity.class, 2000);
        edit.findViewById(R.id.btn_timer).performClick();
        settle(600);
        // The date field is tapped before its wheels are read.
        edit.findViewById(R.id.timer_on_time_year).performClick();
        WheelView month = (WheelView) edit.findViewById(R.id.wheel_timer_month);
        // Wheel items are zero-based: month 0 with day 30 is 31 January, and moving the month to 1
        // (February) must pull the day to 28 or 29, so the pattern accepts both years.
        month.setCurrentItem(0);
        ((WheelView) edit.findViewById(R.id.wheel_timer_day)).setCurrentItem(30); // 31 January
        month.setCurrentItem(1);
        assertTrue(text(edit, R.id.timer_on_time_year), text(edit, R.id.timer_on_time_year).matches("\\d{4}-02-2[89]"));
    }

    @Test
    public void aNinthTimerOfEitherKindIsRefused() throws Exception {
        Plug heater = model(HEATER);
        while (heater.timers.periodicTaskList.size() < 8) heater.timers.periodicTaskList.add(new SpminiPeriodicTaskInfo());
        while (heater.timers.timerTaskList.size() < 8) heater.timers.timerTaskList.add(new BLSP2TimerTaskInfo());
        Sp2ControlActivity a = open(R.id.sp2_listview, HEATER, Sp2ControlActivity.class);
        a.findViewById(R.id.btn_switch_timer).performClick();
        Sp2TimerListActivity timers = started(Sp2TimerListActivity.class, 2000);
        timers.findViewById(R.id.btn_add_timer).performClick();
        Sp2TimeEditActivity edit = started(Sp2TimeEditActivity.class, 2000);
        // Saving with the default periodic choice must be refused with the periodic limit message;
        // after switching to the one-shot tab, the one-shot limit message is expected.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(edit.getString(R.string.error_max_8_period_list), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.btn_timer).performClick();
        settle(600);
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(edit.getString(R.string.error_max_8_time_list), ShadowToast.getTextOfLatestToast());
        // The refusal adds nothing, so the periodic list stays at 8.
        assertEquals(8, heater.timers.periodicTaskList.size());
    }

    @Test
    public void settingsLockThePlugSetItsPushStandbyCutOffAndLowPriceWindow() throws Exception {
        Sp2ControlActivity a = open(R.id.sp2_listview, HEATER, Sp2ControlActivity.class);
        Plug heater = model(HEATER);
        int lock = heater.lock;
        a.findViewById(R.id.btn_setting).performClick();
        Sp2SettingActivity set = started(Sp2SettingActivity.class, 2000);
        set.findViewById(R.id.btn_device_lock_enable).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        assertEquals(1 - lock, heater.lock);
        assertTrue(drawn(set.findViewById(R.id.btn_device_lock_enable), lock == 0 ? R.drawable.btn_enable : R.drawable.btn_unenable));

        // Terminal ids start at 1 while the list starts at 0, so terminal id 1 reads index 0.
        TerminalInfo phone = heater.terminals.terminalList.get(RmtApplaction.mControlDevice.getTerminalId() - 1);
        int push = phone.push_enable;
        // Push is flipped with the 1 - push rule and confirmed by the set_success toast.
        set.findViewById(R.id.btn_push_enable).performClick();
        settle(500);
        assertEquals(set.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1 - push, phone.push_enable);

        // Standby power is set in the model first, so the editor must show "4", which it read from
        // the plug.
        heater.standbyPower = 4;
        set.findViewById(R.id.set_auto_save_layout).performClick();
        Sp2SetAutoSaveActivity save = started(Sp2SetAutoSaveActivity.class, 2000);
        settle(500);
        assertEquals("4", ((EditText) save.findViewById(R.id.auto_save_value)).getText().toString());
        ((EditText) save.findViewById(R.id.auto_save_value)).setText("15");
        // The cut-off is enabled only when it is off, so the save always stores enable 1 along
        // with 15.
        if (heater.standbyEnable == 0) save.findViewById(R.id.btn_auto_save_enable).performClick();
        save.findViewById(R.id.save_button).performClick();
        settle(500);
        assertEquals(save.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(15, heater.standbyPower);
        assertEquals(1, heater.standbyEnable);

        // Waits 600 before opening the price editor.
        settle(600);
        set.findViewById(R.id.set_electricity_layout).performClick();
        Sp2SetPowerInfoActivity price = started(Sp2SetPowerInfoActivity.class, 2000);
        price.findViewById(R.id.low_start_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) find(picker.getWindow().getDecorView(), WheelView.class, null)).setCurrentItem(23);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        ((EditText) price.findViewById(R.id.low_money)).setText("0.3");
        price.findViewById(R.id.save_button).performClick();
        settle(500);
        assertEquals(23 * 60, heater.peakStart);
        // The end was not edited, so 6 * 60 = 360 is the end the editor already held.
        assertEquals(6 * 60, heater.peakEnd);
        // The low price and its start time are read back from SettingUnit, and the float is
        // compared with a 0.001 tolerance.
        assertEquals(0.3f, new SettingUnit(price).getElectricityLow(), 0.001);
        assertEquals("23:00", new SettingUnit(price).getLowElectricityTime()[0]);
    }

    @Test
    public void honyarPlugSwitchesShowsItsCountdownAndSetsItsNightLight() throws Exception {
        Sp2HonyarControlActivity a = open(R.id.sp2_listview, HONYAR, Sp2HonyarControlActivity.class);
        Plug plug = model(HONYAR);
        int was = plug.relay[0];
        a.findViewById(R.id.switch_control).performClick();
        settle(500);
        assertEquals(1 - was, plug.relay[0]);
        assertTrue(drawn(a.findViewById(R.id.switch_control), was == 0 ? R.drawable.sp2_switch_on : R.drawable.sp2_switch_off));

        // a count-down set on the plug: outlet 1 switches on in ten minutes
        plug.delayEnd[0][0] = System.currentTimeMillis() + 600000;
        System.arraycopy(new int[] {1, 1, 0, 0, 0}, 0, plug.delay[0], 0, 5);
        // After the 6500 wait, about 9 minutes 53 seconds remain, so the text may read 00:09 or
        // 00:10 and the pattern accepts both.
        settle(6500);
        assertTrue(text(a, R.id.strips_one_timer).matches("Turns on in 00:(09|10)"));

        // the night light follows the setting, with the relay kept as it is
        a.findViewById(R.id.btn_setting).performClick();
        Sp2SettingActivity set = started(Sp2SettingActivity.class, 2000);
        // Toggling the night light in settings must flip night with 1 - night while leaving the
        // relay as it was read.
        int relay = plug.relay[0], night = plug.night;
        set.findViewById(R.id.btn_device_night).performClick();
        settle(500);
        assertEquals(relay, plug.relay[0]);
        assertEquals(1 - night, plug.night);
    }
}
