/*
 * Tests the alarm screens against the stubbed player's alarm table, a list of strings such as
 * 1-7:30-8a-SOURCE1 whose first field the switch flips from 1 to 0. addAlarm walks the add flow
 * through the set, week and source screens, each built from the next started intent by next, and
 * row renders one list row fresh through the adapter. The first test adds two alarms, checks the
 * stored strings and the rows shown, switches one off and then fills the table so a further save
 * is refused. The second checks a recycled row view and a toggle on an alarm whose source contains
 * hyphens.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1AlarmListActivity;
import com.norvidor.honyar.activity.M1AlarmSetActivity;
import com.norvidor.honyar.activity.M1AlarmSourceActivity;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.activity.M1SelectWeekActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.MusicPlayer;

/** The player's alarms: added with time, days and source slot, listed, switched off; a full table refuses one. */
@RunWith(RobolectricTestRunner.class)
public class M1AlarmTest extends M1App {
    /** From the list's "+": time, the days picked in the week screen, the slot picked in the source screen; save. */
    static void addAlarm(M1AlarmListActivity list, int hour, int min, int[] days, String slotName) throws Exception {
        // The "+" button starts the set screen; next asserts the started intent names that class
        // and builds it.
        click(list.findViewById(R.id.btn_right_add));
        ActivityController<M1AlarmSetActivity> c = next(M1AlarmSetActivity.class);
        M1AlarmSetActivity set = c.get();
        TimePicker time = (TimePicker) set.findViewById(R.id.alarm_time_picker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(min);
        // With no days the week screen is never opened, and the player stores 0 in the day field,
        // as for the 22:05 alarm below.
        if (days.length > 0) {
            click(set.findViewById(R.id.repeat_layout));
            M1SelectWeekActivity week = next(M1SelectWeekActivity.class).get();
            for (int d : days) {
                ListView lv = (ListView) week.findViewById(R.id.week_lsit);
                // Positions are passed as both position and id; positions 1 and 3 come out as
                // Mon,Wed in the list checked later.
                lv.performItemClick(null, d, d);
            }
            click(week.findViewById(R.id.btn_right));
            // Activities built separately do not pass results to one another, so the week screen's
            // result is handed to the set screen by hand, matched through the intent that started
            // the week screen.
            shadow(set).receiveResult(week.getIntent(), Activity.RESULT_OK, shadow(week).getResultIntent());
        }
        click(set.findViewById(R.id.ring_layout));
        M1AlarmSourceActivity ring = next(M1AlarmSourceActivity.class).get();
        // Picking a slot starts the set screen again instead of returning a result, so the next
        // started intent must name M1AlarmSetActivity.
        tapItem(ring.getWindow().getDecorView(), slotName);
        Intent back = Stands.nextStarted(1000);
        assertEquals(M1AlarmSetActivity.class.getName(), back.getComponent().getClassName());
        c.newIntent(back); // singleTask: the open set screen gets the slot
        assertEquals(slotName, ((TextView) set.findViewById(R.id.ring_value)).getText().toString());
        // The set screen's right button saves; the caller checks the toast and the player's table.
        click(set.findViewById(R.id.btn_right));
    }

    static String row(ListView lv, int i, int id) {
        // A null convertView makes the adapter inflate a new row on each call, so the text
        // reflects the adapter's current data rather than a view drawn earlier.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void alarmsAreAddedListedAndSwitchedOff() throws Exception {
        MusicPlayer m = player(KITCHEN);
        m.alarms.clear();
        M1HomeActivity home = openPlayer(KITCHEN);
        click(home.findViewById(R.id.btn_alarm));
        ActivityController<M1AlarmListActivity> c = next(M1AlarmListActivity.class);
        settle(300);
        ListView lv = (ListView) c.get().findViewById(R.id.list_alarm);
        // The table was cleared above, so the list must start empty.
        assertEquals(0, lv.getCount());

        addAlarm(c.get(), 7, 30, new int[] {1, 3}, "SD-news");
        assertEquals(c.get().getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        addAlarm(c.get(), 22, 5, new int[0], "SD-music");
        // The player keeps minutes unpadded, 22:5, while the list shows 22:05; the SD slot names
        // map to SOURCE1 and SOURCE0.
        assertEquals(Arrays.asList("1-7:30-8a-SOURCE1", "1-22:5-0-SOURCE0"), m.alarms);
        // The list is read again only after its screen is paused, resumed and given time for the
        // reply.
        c.pause().resume();
        settle(300);
        assertEquals(2, lv.getCount());
        assertEquals("07:30", row(lv, 0, R.id.tv_time));
        assertEquals("Mon,Wed", row(lv, 0, R.id.tv_week));
        assertEquals("22:05", row(lv, 1, R.id.tv_time));
        assertEquals("SOURCE0", row(lv, 1, R.id.tv_source));

        // The switch is pressed on a freshly built row; the click must reach the player and flip
        // only the first field of entry 0.
        View first = lv.getAdapter().getView(0, null, lv);
        click(first.findViewById(R.id.btn_enable));
        assertEquals("0-7:30-8a-SOURCE1", m.alarms.get(0));
        // A row built after the toggle shows the switch_off drawable, so the adapter's data
        // changed and not just the old view.
        assertEquals(R.drawable.switch_off,
                shadowOf(lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_enable).getBackground()).getCreatedFromResId());

        // the player has five alarm places
        m.alarms.addAll(Arrays.asList("1-6:0-0-SOURCE0", "1-6:10-0-SOURCE0", "1-6:20-0-SOURCE0"));
        // The three added entries bring the table to five, so this save must toast save_fail and
        // leave the table at five with no 8:00 entry.
        addAlarm(c.get(), 8, 0, new int[0], "SD-music");
        assertEquals(c.get().getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(5, m.alarms.size());
        assertTrue(!m.alarms.contains("1-8:0-0-SOURCE0"));
    }

    @Test
    public void aRecycledRowDropsItsWeekAndAToggleKeepsAHyphenedAddress() throws Exception {
        MusicPlayer m = player(KITCHEN);
        m.alarms.clear();
        m.alarms.addAll(Arrays.asList("1-7:30-8a-SOURCE1", "1-6:0-0-http://radio.example/jazz-fm"));
        click(openPlayer(KITCHEN).findViewById(R.id.btn_alarm));
        ListView lv = (ListView) next(M1AlarmListActivity.class).get().findViewById(R.id.list_alarm);
        settle(300);
        // Row 0, whose week text is Mon,Wed, is passed as convertView for row 1, whose day field
        // is 0; the reused view must show an empty week.
        View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv); // scrolled: a view reused
        assertEquals("", ((TextView) row.findViewById(R.id.tv_week)).getText().toString());
        // The source of row 1 contains hyphens, and the toggle must change only its leading 1 to 0
        // while keeping the address whole.
        click(row.findViewById(R.id.btn_enable));
        assertEquals(Arrays.asList("1-7:30-8a-SOURCE1", "0-6:0-0-http://radio.example/jazz-fm"), m.alarms);
    }
}
