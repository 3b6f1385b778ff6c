/*
 * Drives the alarm host's linkage-rule screens as a user would, and checks what the host stub
 * stores. The rule screen is opened from the home screen's slide menu. The setTrigger and
 * setCommand helpers each open a picker, choose an entry by its shown name and bring the choice
 * back into the live rule screen. save presses the rule screen's save button and waits for that
 * screen to close. The host stub's ruleText map is the record of saved rules, and rule() reads the
 * listed rows back as text. The second test first learns keys on an RM through RemotesSteps, then
 * picks them as commands of one rule.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.S1AddIFTTTActivity;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.S1SelectCommandActivity;
import com.norvidor.honyar.activity.S1SelectTimeActivity;
import com.norvidor.honyar.activity.S1SelectTriggerActivity;
import com.norvidor.honyar.activity.S1SensorInfoActivity;
import com.norvidor.honyar.activity.S1SingleSensorHistoryActivity;
import com.norvidor.honyar.activity.SelectRmMenuActivity;
import com.norvidor.honyar.db.data.SubIRTableData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.AlarmHost;

/** Alarm host 10018: linkage rules (trigger, time window, device command) made, listed, changed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class S1RulesTest extends S1App {
    /**
     * The host the first test drives; its stub offers the "Stairs motion" trigger and the "Siren
     * plug" command that the steps pick by name.
     */
    static final String MAC = "02:00:00:00:0c:05";
    /** An alarm host with no rules of other tests, and an RM whose remotes a rule may send. */
    static final String HOST = "02:00:00:00:0c:08", RM = "02:00:00:00:0c:09";

    /** Taps the entry named so in a picker list. */
    static void tap(ListView lv, String name) throws InterruptedException {
        // Tries up to 50 passes with settle(100) between them, because a picker's list can fill
        // after it opens. Each pass builds every row afresh through the adapter, so rows that
        // would be off screen are found too.
        for (int tries = 0; tries < 50; tries++, settle(100))
            for (int i = 0; i < lv.getCount(); i++) {
                View v = lv.getAdapter().getView(i, null, lv);
                TextView n = (TextView) v.findViewById(R.id.item_name);
                // Some pickers name a row in item_name and others in name; the match against the
                // shown text is exact and untrimmed.
                if (name.equals((n != null ? n : (TextView) v.findViewById(R.id.name)).getText().toString())) {
                    // The position is also passed as the row id.
                    lv.performItemClick(v, i, i);
                    return;
                }
            }
        // Reached only when no pass found a row with this exact text.
        throw new AssertionError("no entry " + name);
    }

    /** On the rule screen: the trigger named so is picked. */
    void setTrigger(ActivityController<S1AddIFTTTActivity> add, String trigger) throws Exception {
        click(add.get().findViewById(R.id.set_environment_layout));
        S1SelectTriggerActivity t = next(S1SelectTriggerActivity.class).get();
        settle(500);
        tap((ListView) t.findViewById(R.id.place_lsit), trigger);
        click(t.findViewById(R.id.btn_right));
        // The picker's finish is not delivered to the rule screen by itself. The rule screen's
        // pending request is taken, which removes it from the shadow's list, and the picker's
        // result code and intent are replayed into it.
        sh(add.get()).receiveResult(sh(add.get()).getNextStartedActivityForResult().intent, sh(t).getResultCode(),
                sh(t).getResultIntent());
        // The rule screen's trigger label must now show the picked name.
        assertEquals(trigger, ((TextView) add.get().findViewById(R.id.environment_value)).getText().toString());
    }

    /** On the rule screen: the plug's command (row 0 open, 1 close). */
    void setCommand(ActivityController<S1AddIFTTTActivity> add, int command) throws Exception {
        click(add.get().findViewById(R.id.set_command_layout));
        S1SelectCommandActivity c = next(S1SelectCommandActivity.class).get();
        settle(500);
        tap((ListView) c.findViewById(R.id.sp_lsit), "Siren plug");
        // Tapping the plug opens a choice dialog, and the row index picks its command.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(command);
        click(c.findViewById(R.id.btn_right));
        // Unlike the trigger picker, the command picker goes back by starting the rule screen with
        // a new intent rather than by a result. That intent is waited for for up to 2000 and
        // handed to the same controller through newIntent.
        Intent back = Stands.nextStarted(2000);
        assertEquals(S1AddIFTTTActivity.class.getName(), back.getComponent().getClassName());
        add.newIntent(back);
        // Drops the request made when the command row was clicked, so a later
        // getNextStartedActivityForResult on the rule screen gets its own request.
        sh(add.get()).getNextStartedActivityForResult();
    }

    /**
     * Presses save, waits until the rule screen is finishing and only then checks the toast, so
     * the toast is the one shown by a successful save.
     */
    static void save(final ActivityController<S1AddIFTTTActivity> add) throws Exception {
        click(add.get().findViewById(R.id.btn_right));
        waitFor(new Cond() { public boolean ok() { return add.get().isFinishing(); } });
        assertEquals(add.get().getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(add.get().isFinishing());
    }

    /** Row i of the rule list as its cloud details fill it: triggers, commands, time window. */
    static String[] rule(ListView rules, int i) throws InterruptedException {
        // The row is built fresh and only then settled, because its trigger and command text
        // arrive later. When the time view is hidden the third field is "", so a rule with no
        // window joins as "trigger|command|".
        View v = rules.getAdapter().getView(i, null, rules);
        settle(800);
        return new String[] {((TextView) v.findViewById(R.id.iftt_all)).getText().toString(),
                ((TextView) v.findViewById(R.id.then_all)).getText().toString(),
                v.findViewById(R.id.exectue_time).getVisibility() == View.VISIBLE
                        ? ((TextView) v.findViewById(R.id.exectue_time)).getText().toString() : ""};
    }

    /**
     * Walks one rule's life: an empty or half-set rule is refused, two rules are saved and listed,
     * the first gets a time window, a sensor that a rule uses asks before deletion, and the second
     * rule is deleted.
     */
    @Test
    public void rulesAreMadeListedChangedAndDeleted() throws Exception {
        AlarmHost host = host(MAC);
        S1HomeActivity a = openHost(MAC);
        click(a.findViewById(R.id.slide_device));
        click(a.findViewById(R.id.s1_linkage));
        click(a.findViewById(R.id.btn_add));
        ActivityController<S1AddIFTTTActivity> add = next(S1AddIFTTTActivity.class);
        click(add.get().findViewById(R.id.btn_right));
        // With neither trigger nor command set, the trigger error is the one shown, so the trigger
        // is checked first.
        assertEquals(a.getString(R.string.err_select_enviromental_param), ShadowToast.getTextOfLatestToast());
        setTrigger(add, "Stairs motion");
        click(add.get().findViewById(R.id.btn_right));
        assertEquals(a.getString(R.string.please_set_order), ShadowToast.getTextOfLatestToast());
        setCommand(add, 0);
        String open = "Siren plug " + a.getString(R.string.open);
        assertEquals(open, ((TextView) add.get().findViewById(R.id.command)).getText().toString());
        save(add);
        // The host stub holds one rule text per saved rule.
        assertEquals(1, host.ruleText.size());

        poll();
        click(a.findViewById(R.id.btn_add));
        add = next(S1AddIFTTTActivity.class);
        setTrigger(add, a.getString(R.string.caution));
        setCommand(add, 1);
        save(add);
        // The home list is read only after poll(), so both saved rules are shown.
        poll();
        ListView rules = (ListView) a.findViewById(R.id.ifttt_list);
        assertEquals(2, rules.getCount());
        // Example: row 0 joins to "Stairs motion|Siren plug <open>|", with the empty third field
        // since no time window is set yet.
        assertEquals("Stairs motion|" + open + "|", String.join("|", rule(rules, 0)));
        assertEquals(a.getString(R.string.caution) + "|Siren plug " + a.getString(R.string.close) + "|",
                String.join("|", rule(rules, 1)));

        // the first rule gets a time window: 22:00 to 06:00
        rules.performItemClick(null, 0, 0);
        // Clicking a listed rule opens the same rule screen, now editing that rule.
        add = next(S1AddIFTTTActivity.class);
        click(add.get().findViewById(R.id.set_command_layout)); // the plug has its command: not offered again
        S1SelectCommandActivity c = next(S1SelectCommandActivity.class).get();
        settle(1500);
        // The command list is empty, and the plug shows instead as the first child of
        // device_layout.
        assertEquals(0, ((ListView) c.findViewById(R.id.sp_lsit)).getCount());
        View command = ((ViewGroup) c.findViewById(R.id.device_layout)).getChildAt(0);
        assertEquals("Siren plug", ((TextView) command.findViewById(R.id.name)).getText().toString());
        // The picker is closed with no result, so its pending request on the rule screen is
        // dropped next.
        c.finish();
        sh(add.get()).getNextStartedActivityForResult();
        click(add.get().findViewById(R.id.set_time_layout));
        S1SelectTimeActivity time = next(S1SelectTimeActivity.class).get();
        ((CheckBox) time.findViewById(R.id.timer_enable)).setChecked(true);
        ((TimePicker) time.findViewById(R.id.start_time_picker)).setCurrentHour(22);
        ((TimePicker) time.findViewById(R.id.start_time_picker)).setCurrentMinute(0);
        ((TimePicker) time.findViewById(R.id.end_time_picker)).setCurrentHour(6);
        ((TimePicker) time.findViewById(R.id.end_time_picker)).setCurrentMinute(0);
        click(time.findViewById(R.id.btn_right));
        sh(add.get()).receiveResult(sh(add.get()).getNextStartedActivityForResult().intent, sh(time).getResultCode(),
                sh(time).getResultIntent());
        // The next-day view shows because the end time 06:00 comes before the start time 22:00.
        assertEquals(View.VISIBLE, add.get().findViewById(R.id.the_next_day_view).getVisibility());
        save(add);
        poll();
        assertEquals(2, rules.getCount());
        // The edit keeps two rules, and row 0 now has the time column "22:00-06:00".
        assertEquals("Stairs motion|" + open + "|22:00-06:00", String.join("|", rule(rules, 0)));
        // The stored rule text carries the start hour as the JSON field startTimerHour.
        assertTrue(new ArrayList<String>(host.ruleText.values()).toString().contains("\"startTimerHour\":22"));

        // the stairs sensor is used by a rule: deleting it asks first
        ((ListView) a.findViewById(R.id.sensor_listview)).performItemClick(null, 1, 1);
        // Sensor row 1 opens its history, whose right button leads to the sensor's info screen.
        click(next(S1SingleSensorHistoryActivity.class).get().findViewById(R.id.btn_right));
        S1SensorInfoActivity info = next(S1SensorInfoActivity.class).get();
        click(info.findViewById(R.id.btn_delete));
        final String ask = a.getString(R.string.error_delete_sensor);
        // The warning comes up only after a delay and an older dialog may still be the latest, so
        // the message itself is waited for.
        waitFor(new Cond() { public boolean ok() { return ask.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()); } });
        assertEquals(ask, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The negative button leaves the sensor in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // the second rule is deleted
        poll();
        // Calls the long-click handler directly with no view; position 1 is the second rule,
        // "Caution" closing the plug.
        rules.getOnItemLongClickListener().onItemLongClick(rules, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(600);
        // Both the list and the host stub are down to one rule.
        assertEquals(1, rules.getCount());
        assertEquals(1, host.ruleText.size());
    }

    /**
     * Learns a TV power key and a custom remote's key on the RM, uses both as commands of one
     * rule, and checks the saved rule text holds the first stored entry of each.
     */
    @Test
    public void aRuleTakesAKeyOfATvAndOfACustomRemote() throws Exception {
        ListView rms = (ListView) list.findViewById(R.id.rm2_listview);
        List<String> fan = RemotesSteps.customKey(rms, RM);
        RemotesSteps.toTemplates(rms, RM);
        BaseActivity tv = (BaseActivity) RemotesSteps.screen(RemotesSteps.addRemote(3, -1));
        tv.findViewById(R.id.btn_tv_power).performClick(); // learned
        RemotesSteps.settle(1800);
        // Holds what was stored for the TV's key at index 0 after it was learned.
        List<String> power = RemotesSteps.stored(tv, (SubIRTableData) tv.getIntent().getSerializableExtra("INTENT_SUB_RM"), 0);

        S1HomeActivity a = openHost(HOST);
        click(a.findViewById(R.id.slide_device));
        click(a.findViewById(R.id.s1_linkage));
        click(a.findViewById(R.id.btn_add));
        ActivityController<S1AddIFTTTActivity> add = next(S1AddIFTTTActivity.class);
        setTrigger(add, a.getString(R.string.caution));
        click(add.get().findViewById(R.id.set_command_layout));
        ActivityController<S1SelectCommandActivity> c = next(S1SelectCommandActivity.class);
        // Tapping a remote in the command picker opens SelectRmMenuActivity with that remote's own
        // screen, and the key is pressed there.
        tap((ListView) c.get().findViewById(R.id.rm_lsit), "TV");
        RemotesSteps.screen(next(SelectRmMenuActivity.class).get()).findViewById(R.id.btn_tv_power).performClick();
        // The menu goes back to the command picker by a new intent, which must reach the picker
        // before the next remote is tapped.
        c.newIntent(Stands.nextStarted(2000));
        tap((ListView) c.get().findViewById(R.id.rm_lsit), "Custom remote 1");
        // Presses the first key in the custom remote's grid.
        RemotesSteps.tap((ViewGroup) RemotesSteps.screen(next(SelectRmMenuActivity.class).get()).findViewById(R.id.custom_griadview), 0);
        c.newIntent(Stands.nextStarted(2000));
        click(c.get().findViewById(R.id.btn_right));
        // The picker goes back to the rule screen by a new intent, and the request from the
        // command row is dropped, as in setCommand.
        add.newIntent(Stands.nextStarted(2000));
        sh(add.get()).getNextStartedActivityForResult();
        save(add);
        String rule = host(HOST).ruleText.values().iterator().next();
        // The rule text is the assertion message, so a failure shows what was stored.
        assertTrue(rule, rule.contains(power.get(0)) && rule.contains(fan.get(0)));
    }
}
