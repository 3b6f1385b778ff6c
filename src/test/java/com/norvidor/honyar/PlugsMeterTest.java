/*
 * Exercises the metering plugs and the metering strip against the simulated LAN set up by
 * PlugsApp. Each test opens a control screen by tapping a device row, acts on it and then compares
 * the screen's readings and the plug model's fields (relay, timers, totalWh). Readings for today
 * are checked against today(), which counts completed 5-minute slots at an even daily rate, so
 * tests that compare closely first step clear of the next slot boundary. The timer helpers drive
 * the time editor, confirm it finished and pause-resume the timer list so it reloads. at and phone
 * convert to phone-time milliseconds, shifting device times by RmtApplaction.mTimeDiff. Tests
 * change the shared plug models and restore only mTimeDiff and the LAN.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLTime;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.MeterMs4ControlActivity;
import com.norvidor.honyar.activity.MeterPowerWasteActivity;
import com.norvidor.honyar.activity.MeterSp2ControlActivity;
import com.norvidor.honyar.activity.MeterSp2EnergyActivity;
import com.norvidor.honyar.activity.MeterSp2TimeEditActivity;
import com.norvidor.honyar.activity.MeterSp2TimerListActivity;
import com.norvidor.honyar.activity.SceneEditActivity;
import com.norvidor.honyar.activity.SelectDeviceActivity;
import com.norvidor.honyar.activity.SelectMeterMs4Activity;
import com.norvidor.honyar.activity.Sp2MeterHonyarControlActivity;
import com.norvidor.honyar.activity.Sp2SettingActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.view.LineGraph;
import com.norvidor.honyar.view.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Lan;
import stubs.lan.Plug;
import stubs.lan.Module;

/** Metering plugs and the metering strip: switch, readings, timers, energy statistics, tariff. */
@RunWith(RobolectricTestRunner.class)
public class PlugsMeterTest extends PlugsApp {
    /**
     * Device macs from the settings file. The two plugs appear in the SP2 list group and the strip
     * in the MS3 group.
     */
    static final String METER = "02:00:00:00:07:05", HONYAR_METER = "02:00:00:00:07:07", STRIP = "02:00:00:00:07:08";

    /** A reading "123.45 kWh" as a number. */
    static double value(Activity a, int id) {
        // Parses the number before the first space, so "123.45 kWh" gives 123.45. A label without
        // a leading number throws.
        return Double.parseDouble(text(a, id).split(" ")[0]);
    }

    /** kWh the meters of the settings file have counted today up to the last 5 minutes ("daily" evenly). */
    static double today(double daily) {
        Calendar c = Calendar.getInstance();
        // Integer division counts only completed 5-minute slots, and a day has 288 of them. At
        // 10:47 that is 647 / 5 = 129 slots, so at 2.4 kWh a day the result is 2.4 × 129 / 288 =
        // 1.075 kWh.
        return daily * ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 5) / 288;
    }

    /** When the next 5 minutes begin within 20 s, waits for them: a screen's reading of today and today() then
        count the same 5-minute readings (one more is 17 Wh at 4.8 kWh a day). */
    static void clearOfTheNextFiveMinutes() throws InterruptedException {
        // Milliseconds left until the next multiple of 300000 on the system clock. For example,
        // with 12 s left the test settles 12.2 s and then works early in the new slot.
        long left = 300000 - System.currentTimeMillis() % 300000;
        if (left < 20000) settle(left + 200);
    }

    @Test
    public void meterPlugSwitchesAndShowsItsReadingsAndTodaysUse() throws Exception {
        MeterSp2ControlActivity a = open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class);
        Plug m = model(METER);
        // If the plug is already on, one click turns it off first, so that the next click is known
        // to switch it on.
        if (m.relay[0] == 1) {
            a.findViewById(R.id.btn_control_all).performClick();
            settle(600);
        }
        a.findViewById(R.id.btn_control_all).performClick();
        // Waits long enough for the screen's periodic readings to arrive after switching on.
        settle(5500);
        assertEquals(1, m.relay[0]);
        assertEquals(1, m.night);
        assertTrue(drawn(a.findViewById(R.id.btn_control_all), R.drawable.meter_sp2_control_on));
        assertEquals("220.0 V", text(a, R.id.param_voltage));
        // 1000 W at 220 V gives 1000 / 220 = 4.5455 A. The screen shows four decimals.
        assertEquals("4.5455 A", text(a, R.id.param_current));
        assertEquals("1000.00 W", text(a, R.id.view_real_time_power));
        // The total compares the model's watt-hours converted to kWh, within 0.02 to allow for
        // rounding and readings that arrive while the test runs.
        assertEquals(m.totalWh / 1000, value(a, R.id.param_meter_total), 0.02);
        assertEquals(today(2.4), value(a, R.id.param_meter_today), 0.02);

        a.findViewById(R.id.btn_control_all).performClick();
        settle(500);
        assertEquals(0, m.relay[0]);
        // Once the plug is off, the real-time power block hides.
        assertEquals(View.GONE, a.findViewById(R.id.layout_real_time_power).getVisibility());
    }

    @Test
    public void meterPlugTimersOnTwoDaysAreHeldListedToggledAndDeleted() throws Exception {
        MeterSp2ControlActivity a = open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class);
        Plug m = model(METER);
        a.findViewById(R.id.timer_view).performClick();
        MeterSp2TimerListActivity timers = started(MeterSp2TimerListActivity.class, 2000);
        int n = m.timers.periodicTaskList.size();
        // Both values index DAYS (Sunday first), and they index the weeks array of a periodic task
        // the same way.
        int today = CommonUnit.getWeekByDate(), tomorrow = CommonUnit.getWeekByDate_tomorrow();
        addTimer(timers, DAYS[today]);
        addTimer(timers, DAYS[tomorrow]);
        // Each saved weekly timer is appended in order, so the new ones sit at n and n + 1.
        assertEquals(n + 2, m.timers.periodicTaskList.size());
        assertEquals(1, m.timers.periodicTaskList.get(n).weeks[today]);
        assertEquals(1, m.timers.periodicTaskList.get(n + 1).weeks[tomorrow]);
        ListView pl = (ListView) timers.findViewById(R.id.period_listview);
        assertEquals(n + 2, pl.getCount());
        String[] week = a.getResources().getStringArray(R.array.week_array);
        // The weekday label begins with two spaces before the day name.
        assertEquals("  " + week[tomorrow], text(row(pl, n + 1), R.id.weeks));

        // The row is built fresh by the adapter, with its listeners, so this click reaches the
        // same handler a shown row would.
        row(pl, n).findViewById(R.id.time_enable_button).performClick();
        settle(500);
        assertEquals(0, m.timers.periodicTaskList.get(n).enable);
        // A long click followed by confirming deletes the task. The later task moves up to index
        // n, which is why weeks[tomorrow] is then checked there.
        pl.getOnItemLongClickListener().onItemLongClick(pl, null, n, n);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        assertEquals(n + 1, m.timers.periodicTaskList.size());
        assertEquals(1, m.timers.periodicTaskList.get(n).weeks[tomorrow]);
    }

    @Test
    public void aTimerToggleThePlugDoesNotTakeLeavesTheTimerAsItWas() throws Exception {
        MeterSp2ControlActivity a = open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class);
        Plug m = model(METER);
        a.findViewById(R.id.timer_view).performClick();
        MeterSp2TimerListActivity timers = started(MeterSp2TimerListActivity.class, 2000);
        int n = m.timers.periodicTaskList.size();
        addTimer(timers, DAYS[CommonUnit.getWeekByDate()]);
        ListView pl = (ListView) timers.findViewById(R.id.period_listview);
        // Stops the simulated LAN so the toggle cannot reach the plug. The finally block brings
        // the LAN back even if the click throws, because later tests need it.
        Lan.get().stop();
        try {
            row(pl, n).findViewById(R.id.time_enable_button).performClick();
            settle(500);
        } finally {
            Lan.get().probe();
        }
        // The task is still enabled on the plug, and the row still reads switch_on after the
        // failed toggle.
        assertEquals(1, m.timers.periodicTaskList.get(n).enable);
        assertEquals(timers.getString(R.string.switch_on), text(row(pl, n), R.id.switch_on));
    }

    private void addTimer(MeterSp2TimerListActivity timers, int day) throws Exception {
        // Adds a weekly timer on one weekday. The assertion that the editor finished fails if the
        // plug or the editor refused the save, and back() then makes the list reload.
        timers.findViewById(R.id.btn_add_timer).performClick();
        MeterSp2TimeEditActivity edit = started(MeterSp2TimeEditActivity.class, 2000);
        edit.findViewById(day).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        settle(600);
        assertTrue(edit.isFinishing());
        back(timers);
    }

    @Test
    public void meterPlugOneShotsOnTwoDatesAreHeldListedEditedSwitchedOffAndDeleted() throws Exception {
        Plug m = model(METER);
        while (m.timers.timerTaskList.size() < 6) m.timers.timerTaskList.add(new BLSP2TimerTaskInfo());
        MeterSp2ControlActivity a = open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class);
        a.findViewById(R.id.timer_view).performClick();
        MeterSp2TimerListActivity timers = started(MeterSp2TimerListActivity.class, 2000);
        Calendar tomorrow = Calendar.getInstance(), later = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        later.add(Calendar.DAY_OF_MONTH, 3);
        save(oneShot(timers, -1, tomorrow, 9, 15, 10, 40), timers);
        save(oneShot(timers, -1, later, 18, 5, 19, 30), timers);
        assertEquals(8, m.timers.timerTaskList.size());
        // Times are compared in phone time: phone() removes the device offset from what the plug
        // holds.
        assertEquals(at(tomorrow, 9, 15), phone(m.timers.timerTaskList.get(6).onTime));
        assertEquals(at(later, 19, 30), phone(m.timers.timerTaskList.get(7).offTime));
        ListView tl = (ListView) timers.findViewById(R.id.timer_listview);
        assertEquals(8, tl.getCount());
        assertEquals("09:15", text(row(tl, 6), R.id.on_time));
        // The off-date label joins year, month and day with colons, and the month is shifted from
        // Calendar's 0-based numbering.
        assertEquals(String.format("%d:%02d:%02d", later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1,
                later.get(Calendar.DAY_OF_MONTH)), text(row(tl, 7), R.id.off_year));

        oneShot(timers, -1, tomorrow, 7, 0, 8, 0).findViewById(R.id.btn_save).performClick();
        // With eight one-shots held, a ninth is refused with a toast. Its editor is left open and
        // is not saved.
        assertEquals(a.getString(R.string.error_max_8_time_list), ShadowToast.getTextOfLatestToast());

        MeterSp2TimeEditActivity edit = oneShot(timers, 6, tomorrow, 8, 0, 10, 40);
        // Turning off the second half of the entry on row 6 keeps its new on-time but clears
        // offEnable.
        edit.findViewById(R.id.timer_off_time_enable_button).performClick();
        save(edit, timers);
        assertEquals(at(tomorrow, 8, 0), phone(m.timers.timerTaskList.get(6).onTime));
        assertEquals(0, m.timers.timerTaskList.get(6).offEnable);
        tl.getOnItemLongClickListener().onItemLongClick(tl, null, 7, 7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        // Deleting row 7 leaves seven one-shots both on the plug and in the list.
        assertEquals(7, m.timers.timerTaskList.size());
        assertEquals(7, tl.getCount());

        // switching a weekly task keeps the one-shots
        addTimer(timers, DAYS[CommonUnit.getWeekByDate()]);
        ListView pl = (ListView) timers.findViewById(R.id.period_listview);
        row(pl, pl.getCount() - 1).findViewById(R.id.time_enable_button).performClick();
        settle(500);
        // Toggling a weekly task rewrites the timers on the plug, and the one-shots must survive
        // that.
        assertEquals(7, m.timers.timerTaskList.size());
    }

    @Test
    public void aWeeklyTaskShiftedOverMidnightKeepsItsDaysWhenSavedUnchanged() throws Exception {
        Plug m = model(METER);
        SpminiPeriodicTaskInfo t = new SpminiPeriodicTaskInfo();
        // On the plug this task runs Mondays from 00:30 to 01:30 (weeks[1] is Monday).
        t.enable = t.weeks[1] = 1; // Mondays 00:30 to 01:30 on the plug
        t.onMin = t.offMin = 30;
        t.offHour = 1;
        m.timers.periodicTaskList.add(t);
        int n = m.timers.periodicTaskList.size() - 1;
        MeterSp2ControlActivity a = open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class);
        a.findViewById(R.id.timer_view).performClick();
        MeterSp2TimerListActivity timers = started(MeterSp2TimerListActivity.class, 2000);
        long diff = RmtApplaction.mTimeDiff;
        // The offset is set after the list has opened, so it takes effect from the rows that are
        // drawn below. An hour ahead turns the plug's Monday 00:30 into Sunday 23:30 for the
        // phone.
        RmtApplaction.mTimeDiff = 3600000; // the plug's clock an hour ahead: its Monday 00:30 is Sunday 23:30 here
        try {
            ListView period = (ListView) timers.findViewById(R.id.period_listview);
            String sunday = "  " + a.getResources().getStringArray(R.array.week_array)[0];
            assertEquals(sunday, ((TextView) period.getAdapter().getView(n, null, period).findViewById(R.id.weeks)).getText().toString());
            period.performItemClick(null, n, n);
            MeterSp2TimeEditActivity edit = started(MeterSp2TimeEditActivity.class, 2000);
            assertEquals(sunday, text(edit, R.id.period_weeks));
            edit.findViewById(R.id.btn_save).performClick();
            settle(600);
        } finally {
            // The offset is restored even if an assertion fails, because other tests read the same
            // static field.
            RmtApplaction.mTimeDiff = diff;
        }
        // Saving without changes must shift the day back to Monday, not write Sunday or a second
        // shift that would land on Tuesday.
        assertEquals(1, m.timers.periodicTaskList.get(n).weeks[1]);
        assertEquals(0, m.timers.periodicTaskList.get(n).weeks[2]);
    }

    /** Opens the editor on a new one-shot (row -1, its one-shot tab) or on the one in that row, and picks the date
        and the on and off times (phone time) on its wheels. */
    private MeterSp2TimeEditActivity oneShot(MeterSp2TimerListActivity timers, int row, Calendar day, int onH, int onM,
            int offH, int offM) throws Exception {
        // A negative row means adding a new entry. Any other value opens the one-shot at that row.
        if (row < 0) timers.findViewById(R.id.btn_add_timer).performClick();
        else ((ListView) timers.findViewById(R.id.timer_listview)).performItemClick(null, row, row);
        MeterSp2TimeEditActivity edit = started(MeterSp2TimeEditActivity.class, 2000);
        // Switches the editor to its one-shot tab and waits for the wheels to appear.
        edit.findViewById(R.id.btn_timer).performClick();
        settle(600);
        // Each entry holds the date field, the time field, the hour and the minute for one half
        // (on, then off).
        int[][] picks = {{R.id.timer_on_time_year, R.id.timer_on_time_text, onH, onM},
                {R.id.timer_off_time_year, R.id.timer_off_time_text, offH, offM}};
        // Clicking a field shows its wheels. The year wheel counts from the current year (0 is
        // this year, 1 is next year), the month wheel is 0-based like Calendar, and the day wheel
        // starts at day 1 at index 0. The hour and minute wheels are indexed by their value.
        for (int[] p : picks) {
            edit.findViewById(p[0]).performClick();
            ((WheelView) edit.findViewById(R.id.wheel_timer_year)).setCurrentItem(day.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
            ((WheelView) edit.findViewById(R.id.wheel_timer_month)).setCurrentItem(day.get(Calendar.MONTH));
            ((WheelView) edit.findViewById(R.id.wheel_timer_day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
            edit.findViewById(p[1]).performClick();
            ((WheelView) edit.findViewById(R.id.wheel_timer_hour)).setCurrentItem(p[2]);
            ((WheelView) edit.findViewById(R.id.wheel_timer_min)).setCurrentItem(p[3]);
        }
        return edit;
    }

    private void save(MeterSp2TimeEditActivity edit, MeterSp2TimerListActivity timers) throws Exception {
        // Saving must finish the editor within the settle. back() then pauses and resumes the list
        // so it reloads from the plug.
        edit.findViewById(R.id.btn_save).performClick();
        settle(600);
        assertTrue(edit.isFinishing());
        back(timers);
    }

    /** That day at h:m, phone time. */
    static long at(Calendar day, int h, int m) {
        // Calendar months are 0-based, so one is added to match the 1-based month the conversion
        // takes, the same month numbering a BLTime holds.
        return CommonUnit.changeDataToMill(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), h, m);
    }

    /** A one-shot's time on the plug (device time) as phone time. */
    static long phone(BLTime t) {
        // Device time is phone time plus mTimeDiff. With an hour's offset, a plug time of 10:00
        // comes back as 09:00 phone time.
        return CommonUnit.changeDataToMill(t.year, t.month, t.day, t.hour, t.minute) - RmtApplaction.mTimeDiff;
    }

    @Test
    public void aFinishedRunOnceTaskIsDroppedAndTheOneShotsStay() throws Exception {
        Plug m = model(METER);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Leaves exactly two one-shots on the plug for tomorrow, at 08:15 and 20:15, so the test
        // can see both kept in order.
        m.timers.timerTaskList.clear();
        for (int h : new int[] {8, 20}) {
            BLSP2TimerTaskInfo t = new BLSP2TimerTaskInfo();
            t.onEnable = 1;
            t.onTime.year = tomorrow.get(Calendar.YEAR);
            t.onTime.month = tomorrow.get(Calendar.MONTH) + 1;
            t.onTime.day = tomorrow.get(Calendar.DAY_OF_MONTH);
            t.onTime.hour = h;
            t.onTime.minute = 15;
            m.timers.timerTaskList.add(t);
        }
        // a task on no weekday whose on and off halves have both run, as the plug reports it
        SpminiPeriodicTaskInfo done = new SpminiPeriodicTaskInfo();
        done.enable = done.onTimeDone = done.offTimeDone = 1;
        done.onHour = 7;
        done.offHour = 8;
        m.timers.periodicTaskList.add(done);
        // n counts the finished task, which is the last entry.
        int n = m.timers.periodicTaskList.size();
        MeterSp2ControlActivity a = open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class);
        // Gives the screen time to read the timers and drop the finished task from the plug.
        settle(6500);
        assertEquals(n - 1, m.timers.periodicTaskList.size());
        assertEquals(2, m.timers.timerTaskList.size());
        // The second one-shot is still the 20:15 one, so neither one-shot was removed or
        // reordered.
        assertEquals(20, m.timers.timerTaskList.get(1).onTime.hour);
        a.findViewById(R.id.timer_view).performClick();
        MeterSp2TimerListActivity timers = started(MeterSp2TimerListActivity.class, 2000);
        assertEquals(2, ((ListView) timers.findViewById(R.id.timer_listview)).getCount());
    }

    @Test
    public void honyarMeterPlugSwitchesAndShowsItsReadingsAndTodaysUse() throws Exception {
        // Keeps today() and the screen counting the same 5-minute slots. At 4.8 kWh a day, one
        // slot more would be about 17 Wh.
        clearOfTheNextFiveMinutes();
        Sp2MeterHonyarControlActivity a = open(R.id.sp2_listview, HONYAR_METER, Sp2MeterHonyarControlActivity.class);
        Plug m = model(HONYAR_METER);
        // Switches on only if the plug is off. Unlike the other plug, a plug that is already on is
        // left as it is.
        if (m.relay[0] == 0) a.findViewById(R.id.btn_control_all).performClick();
        settle(3500);
        assertEquals(1, m.relay[0]);
        assertTrue(drawn(a.findViewById(R.id.btn_control_all), R.drawable.meter_sp2_control_on));
        assertEquals("220.0 V", text(a, R.id.param_voltage));
        // 1500 W at 220 V gives 1500 / 220 = 6.8182 A.
        assertEquals("6.8182 A", text(a, R.id.param_current));
        assertEquals("1500.00 W", text(a, R.id.view_real_time_power));
        assertEquals(m.totalWh / 1000, value(a, R.id.param_meter_total), 0.02);
        assertEquals(today(4.8), value(a, R.id.param_meter_today), 0.02);
        a.findViewById(R.id.btn_control_all).performClick();
        settle(500);
        assertEquals(0, m.relay[0]);
        assertTrue(drawn(a.findViewById(R.id.btn_control_all), R.drawable.meter_sp2_control_off));
    }

    @Test
    public void meterStripSwitchesOutletsAndAllAndShowsItsReadings() throws Exception {
        MeterMs4ControlActivity a = open(R.id.ms3_listview, STRIP, MeterMs4ControlActivity.class);
        Module m = model(STRIP);
        // The starting states are recorded so that each outlet's toggle is checked as a flip,
        // whichever state earlier tests left.
        int k1 = m.relay[0], k2 = m.relay[1];
        a.findViewById(R.id.strips_one_switch).performClick();
        settle(500);
        a.findViewById(R.id.strips_two_switch).performClick();
        settle(3500);
        assertEquals(1 - k1, m.relay[0]);
        assertEquals(1 - k2, m.relay[1]);
        // An outlet that started off must now draw the on switch, and one that started on must
        // draw the off switch.
        assertTrue(drawn(a.findViewById(R.id.strips_one_switch), k1 == 0 ? R.drawable.switch_on : R.drawable.switch_off));

        // If all four outlets are already on, one click first changes that, so the next click's
        // effect can be checked as all four on.
        if (m.relay[0] + m.relay[1] + m.relay[2] + m.relay[3] == 4) {
            a.findViewById(R.id.all_control_switch).performClick();
            settle(3500);
        }
        a.findViewById(R.id.all_control_switch).performClick();
        settle(3500);
        assertEquals(4, m.relay[0] + m.relay[1] + m.relay[2] + m.relay[3]);
        assertTrue(drawn(a.findViewById(R.id.all_control_switch), R.drawable.all_on));

        a.findViewById(R.id.btn_meter_info).performClick();
        // The readings open in a dialog, so the labels are read from its window.
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("220.0 V", text(info, R.id.param_voltage));
        assertEquals("350.0 W", text(info, R.id.param_real_time_power));
        // The strip counts at 1.2 kWh a day. Its label is parsed the same way value() parses a
        // screen's label.
        assertEquals(today(1.2), Double.parseDouble(text(info, R.id.param_meter_today).split(" ")[0]), 0.02);
    }

    private MeterSp2EnergyActivity energy(Activity meter) throws Exception {
        meter.findViewById(R.id.btn_meter).performClick();
        // Waits for the statistics to load before a tab is read.
        MeterSp2EnergyActivity e = started(MeterSp2EnergyActivity.class, 2000);
        settle(3000);
        return e;
    }

    @Test
    public void theTariffIsCheckedSavedAndPricesTheDay() throws Exception {
        MeterSp2ControlActivity a = open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class);
        a.findViewById(R.id.btn_setting).performClick();
        Sp2SettingActivity set = started(Sp2SettingActivity.class, 2000);
        set.findViewById(R.id.set_power_waste_layout).performClick();
        MeterPowerWasteActivity w = started(MeterPowerWasteActivity.class, 2000);
        String[] hours = {"8", "20", "20", "7"};
        int[] ids = {R.id.edit_peak_start_hour, R.id.edit_peak_end_hour, R.id.edit_valley_start_hour, R.id.edit_valley_end_hour};
        // Peak runs 8 to 20 and valley 20 to 7, which leaves 7 to 8 covered by neither.
        for (int i = 0; i < 4; i++) ((EditText) w.findViewById(ids[i])).setText(hours[i]);
        ((EditText) w.findViewById(R.id.edit_peak_price)).setText("1,2");
        w.findViewById(R.id.btn_confirm_set).performClick();
        // A comma as the decimal mark is refused with the time-format toast.
        assertEquals(w.getString(R.string.str_error_time_format), ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.edit_peak_price)).setText("1.2");
        ((EditText) w.findViewById(R.id.edit_valley_price)).setText("0.4");
        settle(600);
        w.findViewById(R.id.btn_confirm_set).performClick();
        // Valid prices are still refused while the two periods leave a gap.
        assertEquals(w.getString(R.string.str_error_peak_valley_format), ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.edit_valley_end_hour)).setText("8");
        settle(600);
        w.findViewById(R.id.btn_confirm_set).performClick();
        assertTrue(w.isFinishing());

        // The day tab is the local activity with id "1" inside the statistics screen.
        Activity day = energy(a).getLocalActivityManager().getActivity("1");
        double peak = value(day, R.id.day_peak_power), valley = value(day, R.id.day_valley_power);
        Calendar c = Calendar.getInstance();
        // the first half hour of the peak counts once its second reading is in
        if (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) >= 8 * 60 + 10) assertTrue(peak > 0);
        else if (c.get(Calendar.HOUR_OF_DAY) < 8) assertEquals(0, peak, 0);
        // The charge is truncated to cents. For example, 2.0 kWh at peak and 1.0 kWh at valley
        // give floor(280.0) / 100 = 2.80.
        assertEquals(Math.floor((peak * 1.2 + valley * 0.4) * 100) / 100, value(day, R.id.day_charge_total), 0.011);
    }

    @Test
    public void energyStatisticsShowTheDayMonthAndYearTheMeterCounted() throws Exception {
        MeterSp2EnergyActivity e = energy(open(R.id.sp2_listview, METER, MeterSp2ControlActivity.class));
        Activity day = e.getLocalActivityManager().getActivity("1");
        assertFalse(day.findViewById(R.id.first_peroid).isShown());
        // a half hour counts from its first to its last 5-minute reading, the meter in 10 Wh steps
        assertEquals(today(2.4) * 5 / 6, value(day, R.id.day_power_total), 0.1);
        assertEquals(value(day, R.id.day_power_total), value(day, R.id.day_peak_power) + value(day, R.id.day_valley_power), 0.011);

        // 2.4 kWh a day; the first day of a month or year is summed from its hours, its first hour left out
        Calendar c = Calendar.getInstance();
        e.findViewById(R.id.btn_energy_month).performClick();
        settle(4000);
        Activity month = e.getLocalActivityManager().getActivity("3");
        double total = value(month, R.id.month_total_power);
        assertTrue(month.findViewById(R.id.month_total_power).isShown());
        assertFalse(month.findViewById(R.id.day_power_total).isShown());
        // Checked only after the 1st of the month. On the 15th, for example, the total is 2.4 × 14
        // − 0.1 = 33.5 kWh plus today's use.
        if (c.get(Calendar.DAY_OF_MONTH) > 1) assertEquals(2.4 * (c.get(Calendar.DAY_OF_MONTH) - 1) - 0.1 + today(2.4), total, 0.05);
        // The three parts of the month must add up to its total within rounding.
        assertEquals(total, value(month, R.id.first_peroid) + value(month, R.id.second_peroid) + value(month, R.id.third_peroid), 0.03);

        e.findViewById(R.id.btn_energy_year).performClick();
        settle(5000);
        Activity year = e.getLocalActivityManager().getActivity("4");
        total = value(year, R.id.year_total_power);
        assertFalse(year.findViewById(R.id.month_total_power).isShown());
        // The same sum over the year, using the days before today.
        if (c.get(Calendar.DAY_OF_YEAR) > 1) assertEquals(2.4 * (c.get(Calendar.DAY_OF_YEAR) - 1) - 0.1 + today(2.4), total, 0.05);
        assertEquals(total, value(year, R.id.first_quarter) + value(year, R.id.second_quarter)
                + value(year, R.id.third_quarter) + value(year, R.id.fourth_quarter), 0.05);
        // the graph holds the year's one line: a tap at the top of any month picks a point of line 0
        LineGraph graph = (LineGraph) year.findViewById(R.id.energy_graph);
        // A one-element array lets the lambda add to a value it cannot reassign. The listener adds
        // each picked line's index, so the sum stays 0 only if no tap picks another line.
        int[] lines = {0};
        graph.setOnPointClickedListener((line, point, name) -> lines[0] += line);
        // One tap for each of the twelve months, at the middle of its column and 24 dp below the
        // top of the graph.
        for (int i = 0; i < 12; i++)
            graph.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (i + 0.5f) * graph.getWidth() / 12,
                    24 * graph.getResources().getDisplayMetrics().density, 0));
        assertEquals(0, lines[0]);
    }

    @Test
    public void aMeterStripOutletIsPickedAsASceneAction() throws Exception {
        SceneData night = new SceneData();
        night.setId(707);
        night.setName("Night");
        // Stores a scene with a known id so it can be found in the scene grid below.
        new SceneDataDao(list.getHelper()).createOrUpdate(night);
        tab.findViewById(R.id.main_tab_addExam).performClick();
        settle(600);
        GridView scenes = (GridView) tab.getCurrentActivity().findViewById(R.id.scene_gridview);
        for (int i = 0; i < scenes.getCount(); i++)
            if (((SceneData) scenes.getAdapter().getItem(i)).getId() == 707) scenes.performItemClick(null, i, i);
        SceneEditActivity edit = started(SceneEditActivity.class, 2000);
        edit.findViewById(R.id.btn_next).performClick();
        settle(600);
        edit.findViewById(R.id.btn_add_scene_content).performClick();
        SelectDeviceActivity devices = started(SelectDeviceActivity.class, 2000);
        ListView strips = (ListView) devices.findViewById(R.id.ms3_listview);
        for (int i = 0; i < strips.getCount(); i++) if (STRIP.equals(device(strips, i))) strips.performItemClick(null, i, i);
        SelectMeterMs4Activity pick = started(SelectMeterMs4Activity.class, 2000);
        // Chooses the second outlet, which opens a dialog listing the actions.
        pick.findViewById(R.id.strips_two_switch).performClick();
        ListView items = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // Picking the list item at position 1 should produce action 1 in the result.
        items.performItemClick(null, 1, 1);
        Intent action = Stands.nextStarted(2000);
        assertEquals(SceneEditActivity.class.getName(), action.getComponent().getClassName());
        // The editor is restarted with the chosen action, a name built from the outlet label and
        // the strip's name, and the device.
        assertEquals(1L, action.getLongExtra("INTENT_ACTION", -1));
        assertEquals(pick.getString(R.string.format_switch_open, pick.getString(R.string._u_S2, "Meter strip")),
                action.getStringExtra("INTENT_NAME"));
        // Outlets are numbered from 0, so the second outlet is sub-device 1.
        assertEquals(1, ((ManageDevice) action.getSerializableExtra("INTENT_DEVICE")).getSubDevice());
    }
}
