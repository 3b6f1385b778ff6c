/*
 * Drives the lamp control screens through the start shared with SwitchesApp. Each test takes a
 * stub lamp by MAC, sets the fields it will check to a known value, opens the lamp from the SL
 * list and works its buttons, bars, scene grids, timer screens or settings. It then asserts on the
 * stub's fields, on the task lists cached in RmtApplaction.mControlDevice, or on timers read back
 * from the device. slide imitates a drag that ends on a value. lightTimers reads the new light's
 * timers with a direct request through the app's network SDK, so a test can check the device
 * without going through any screen.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.activity.BeltLampControl;
import com.norvidor.honyar.activity.HonyarNewLightATimerList;
import com.norvidor.honyar.activity.NewLighrTimeEditActivity;
import com.norvidor.honyar.activity.SceneLightAContral;
import com.norvidor.honyar.activity.SlMainControlActivity;
import com.norvidor.honyar.activity.SlSettingActivity;
import com.norvidor.honyar.activity.SlTimerEditActivity;
import com.norvidor.honyar.activity.SlTimerListActivity;
import com.norvidor.honyar.db.dao.LightSceneDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.view.ColorPickerView;
import com.norvidor.ms3jni.BLHonyarDataParse;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Lamp;

/** Lamps: SL lamps 10020..10023, new light 20179 (scene light A, belt lamp). */
@RunWith(RobolectricTestRunner.class)
public class SwitchesLampTest extends SwitchesApp {

    /** Drags a bar to value and lets go. */
    static void slide(View bar, int value) throws Exception {
        ((SeekBar) bar).setProgress(value);
        // setProgress alone is not a finished drag, so the stop-tracking callback a user's release
        // fires is called by hand with the bar already at its new value.
        shadowOf((SeekBar) bar).getOnSeekBarChangeListener().onStopTrackingTouch((SeekBar) bar);
        // Lets the command sent on release reach the stub lamp before the caller asserts on it.
        settle();
    }

    /**
     * On lamp A this works the head lamp, the tiny lamp, both bars, a preset and a built-in scene,
     * then switches the head lamp off. On colour lamp B it works the picker and the white bar.
     */
    @Test
    public void slLampsSwitchDimTintAndTakeScenes() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0b");
        // Both outputs start off, so each click's effect on the stub is known.
        lamp.relay[0] = 0;
        lamp.tinyLamp = 0;
        SlMainControlActivity a = open(R.id.sl_listview, "SL lamp A", SlMainControlActivity.class);
        click(a.findViewById(R.id.bt_head_lamp));
        assertEquals(1, lamp.relay[0]);
        assertEquals(R.drawable.new_switch_on, bg(a.findViewById(R.id.btn_sl_contral)));
        click(a.findViewById(R.id.bt_tiny_lamp));
        assertEquals(1, lamp.tinyLamp);
        slide(a.findViewById(R.id.sb_light), 300);
        assertEquals(300, lamp.light);
        slide(a.findViewById(R.id.sb_tem), 50);
        // The temperature bar runs against the lamp's value: bar 50 sets tem 202 - 50 = 152.
        assertEquals(202 - 50, lamp.tem);
        click(a.findViewById(R.id.iv_a_3)); // preset 360 / 80
        assertEquals(360, lamp.light);
        assertEquals(202 - 80, lamp.tem);
        GridView scenes = (GridView) a.findViewById(R.id.sceen_gridview);
        // performItemClick runs the grid's handler directly, so settle is needed for the command
        // to arrive.
        scenes.performItemClick(null, 1, 1); // built-in scene 2: 120 / 30
        settle();
        assertEquals(120, lamp.light);
        assertEquals(202 - 30, lamp.tem);
        // Switching the head lamp off here also leaves the tiny lamp at 0, as the next asserts
        // check.
        click(a.findViewById(R.id.bt_head_lamp));
        assertEquals(0, lamp.relay[0]);
        assertEquals(0, lamp.tinyLamp);

        Lamp b = (Lamp) device("02:00:00:00:08:0c");
        SlMainControlActivity colour = open(R.id.sl_listview, "SL lamp B", SlMainControlActivity.class);
        ColorPickerView picker = (ColorPickerView) colour.findViewById(R.id.cp_sl);
        // The picker's listener is called directly with hue 120 and saturation 9, the values a
        // drag on the wheel would report.
        picker.getOnColorChangedListener().onColorChanged(120, 9);
        settle();
        assertEquals(120, b.color);
        assertEquals(9, b.saturation);
        slide(colour.findViewById(R.id.sb_tem), 201); // on the colour lamp the white bar is hue 40, saturation 0..17
        assertEquals(40, b.color);
        assertEquals(17, b.saturation);
    }

    @Test
    public void slLampTimersWeeklyAndOnce() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0d");
        // Both of the stub's task lists are emptied so the size checks count only this test's
        // saves.
        lamp.timers.periodicTaskList.clear();
        lamp.timers.timerTaskList.clear();
        SlMainControlActivity a = open(R.id.sl_listview, "SL lamp Y", SlMainControlActivity.class);
        click(a.findViewById(R.id.time_list_activity));
        ActivityController<SlTimerListActivity> list = next(SlTimerListActivity.class);
        click(list.get().findViewById(R.id.btn_add_timer));
        SlTimerEditActivity edit = next(SlTimerEditActivity.class).get();
        // Wednesday lands in weeks[3]; a later assert reads Monday from weeks[1].
        click(edit.findViewById(R.id.week_wed));
        click(edit.findViewById(R.id.btn_save));
        assertEquals(1, lamp.timers.periodicTaskList.size());
        assertEquals(2, lamp.timers.periodicTaskList.get(0).enable); // the head lamp
        assertEquals(1, lamp.timers.periodicTaskList.get(0).weeks[3]);

        // Pausing and resuming stands for coming back to the list, so its resume runs again before
        // the next add.
        list.pause().resume();
        click(list.get().findViewById(R.id.btn_add_timer));
        edit = next(SlTimerEditActivity.class).get();
        // btn_timer switches the editor to a one-off timer, whose shown off time is kept to
        // compare with the list row.
        click(edit.findViewById(R.id.btn_timer));
        String off = ((TextView) edit.findViewById(R.id.timer_off_time_text)).getText().toString();
        click(edit.findViewById(R.id.btn_save));
        assertEquals(1, lamp.timers.timerTaskList.size());
        // The one-off's on half gets 2, the same value the weekly task's enable got.
        assertEquals(2, lamp.timers.timerTaskList.get(0).onEnable);
        list.pause().resume();
        assertEquals(1, ((ListView) list.get().findViewById(R.id.period_listview)).getCount());
        assertEquals(1, ((ListView) list.get().findViewById(R.id.timer_listview)).getCount());

        click(list.get().findViewById(R.id.btn_add_timer)); // a one-off with its off half switched off
        edit = next(SlTimerEditActivity.class).get();
        click(edit.findViewById(R.id.btn_timer));
        // This button turns the one-off's off half off before saving.
        click(edit.findViewById(R.id.timer_off_time_enable_button));
        click(edit.findViewById(R.id.btn_save));
        list.pause().resume();
        ListView once = (ListView) list.get().findViewById(R.id.timer_listview);
        // Row 0 is the first one-off and shows the off time read from its editor. Row 1 is the one
        // saved with its off half off and shows the unable string.
        assertEquals(off, ((TextView) once.getAdapter().getView(0, null, once).findViewById(R.id.off_time)).getText());
        assertEquals(list.get().getString(R.string.unable), ((TextView) once.getAdapter().getView(1, null, once)
                .findViewById(R.id.off_time_enable_state)).getText().toString());

        offLan(); // edits whose save fails leave the stored tasks as they were
        ((ListView) list.get().findViewById(R.id.period_listview)).performItemClick(null, 0, 0);
        edit = next(SlTimerEditActivity.class).get();
        // Monday is added to the weekly task, and the save fails because no device is left on the
        // LAN.
        click(edit.findViewById(R.id.week_mon));
        click(edit.findViewById(R.id.btn_save));
        once.performItemClick(null, 0, 0);
        edit = next(SlTimerEditActivity.class).get();
        // The one-off's on half is toggled and saved, which fails in the same way.
        click(edit.findViewById(R.id.timer_on_time_enable_button));
        click(edit.findViewById(R.id.btn_save));
        ListView weekly = (ListView) list.get().findViewById(R.id.period_listview); // and so does a failed toggle
        click(weekly.getAdapter().getView(0, null, weekly).findViewById(R.id.time_enable_button));
        // The cached lists still hold the tasks as first saved: weekly enable 2 without Monday,
        // and one-off on half 2.
        assertEquals(2, RmtApplaction.mControlDevice.getSp2PeriodicTaskList().get(0).enable);
        assertEquals(0, RmtApplaction.mControlDevice.getSp2PeriodicTaskList().get(0).weeks[1]);
        assertEquals(2, RmtApplaction.mControlDevice.getSp2TimerTaskInfoList().get(0).onEnable);
    }

    /**
     * A long press on the tiny lamp opens its timer list without switching it, and each row of
     * that list opens the editor for its own position.
     */
    @Test
    public void slLampLongPressOpensTimersOnlyAndEachRowItsOwnTimer() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0d");
        lamp.timers.periodicTaskList.clear();
        lamp.timers.timerTaskList.clear();
        // tinyLamp starts at 0 so the later assert shows the long press did not switch it.
        lamp.tinyLamp = 0;
        SlMainControlActivity a = open(R.id.sl_listview, "SL lamp Y", SlMainControlActivity.class);
        click(a.findViewById(R.id.time_list_activity)); // a one-off for the head lamp
        click(next(SlTimerListActivity.class).get().findViewById(R.id.btn_add_timer));
        SlTimerEditActivity edit = next(SlTimerEditActivity.class).get();
        click(edit.findViewById(R.id.btn_timer));
        click(edit.findViewById(R.id.btn_save));
        // back() resumes the control screen that next() paused while the timer screens covered it.
        back();
        View tiny = a.findViewById(R.id.bt_tiny_lamp); // held down: its timers, no switching
        // settle lets the long-click handler start the timer list that next() then expects.
        Stands.longPress(tiny);
        settle();
        ActivityController<SlTimerListActivity> list = next(SlTimerListActivity.class);
        assertEquals(0, lamp.tinyLamp);
        click(list.get().findViewById(R.id.btn_add_timer));
        edit = next(SlTimerEditActivity.class).get();
        click(edit.findViewById(R.id.btn_timer));
        click(edit.findViewById(R.id.btn_save));
        list.pause().resume();
        ListView rows = (ListView) list.get().findViewById(R.id.timer_listview);
        // The head lamp's one-off and the tiny lamp's one-off are both listed.
        assertEquals(2, rows.getCount());
        rows.performItemClick(null, 1, 1);
        // Row 1 must hand position 1 to its editor; -1 is the default, returned when the extra is
        // absent.
        assertEquals(1, next(SlTimerEditActivity.class).get().getIntent().getIntExtra("INTENT_POSITION", -1));
        back(); // a rotation re-creates the scene page
        int shown = ((GridView) a.findViewById(R.id.sceen_gridview)).getCount();
        // recreate() rebuilds the control screen as a rotation would, and the grid must keep its
        // item count.
        assertEquals(shown, ((GridView) control.recreate().get().findViewById(R.id.sceen_gridview)).getCount());
    }

    @Test
    public void sceneLightSwitchesTakesScenesAndKeepsCustomOnes() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0e");
        // sw starts at 0 so the switch click must turn it on.
        lamp.sw = 0;
        SceneLightAContral a = open(R.id.sl_listview, "Scene light", SceneLightAContral.class);
        click(a.findViewById(R.id.btn_scenelight_contral));
        assertEquals(1, lamp.sw);
        assertEquals(R.drawable.new_switch_on, bg(a.findViewById(R.id.btn_scenelight_contral)));
        GridView scenes = (GridView) a.findViewById(R.id.sceen_gridview);
        // Grid position 3 is the fourth item and sets scene 4 on the lamp.
        scenes.performItemClick(null, 3, 3);
        settle();
        assertEquals(4, lamp.scene);
        // The count before a custom scene is added, compared after saving and after recreating.
        int shown = scenes.getCount();

        // a custom scene: the sheet's bars drive the lamp, save names and keeps it
        click(a.findViewById(R.id.btn_arrow_up));
        // The up arrow opens the sheet, taken here as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        slide(sheet.findViewById(R.id.seekBar_light), 40);
        // Bar 40 gives brightness 399, and the lamp is set to scene 8 while the sheet drives it.
        assertEquals(399, lamp.br);
        assertEquals(8, lamp.scene);
        // Saving asks for a name in an alert, whose text field is found by its class.
        sheet.findViewById(R.id.btn_save_scene).performClick();
        ((EditText) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class, null))
                .setText("Reading corner");
        // Once confirmed, the grid holds one more scene.
        confirm();
        assertEquals(shown + 1, ((GridView) a.findViewById(R.id.sceen_gridview)).getCount());
        control.recreate(); // a rotation re-creates the scene page
        // After recreate the new activity comes from control.get(), since the old one is gone.
        assertEquals(shown + 1, ((GridView) control.get().findViewById(R.id.sceen_gridview)).getCount());
    }

    @Test
    public void sceneLightSheetsWhiteBarKeepsTheScenesBrightness() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0e");
        SceneLightAContral a = open(R.id.sl_listview, "Scene light", SceneLightAContral.class);
        ((GridView) a.findViewById(R.id.sceen_gridview)).performItemClick(null, 1, 1); // built-in scene 2: 900 / 400
        settle();
        click(a.findViewById(R.id.btn_arrow_up));
        slide(ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_color), 30); // only the white bar moves
        // Brightness stays at the 900 the built-in scene set.
        assertEquals(900, lamp.br);
    }

    @Test
    public void beltLampSwitchesTakesColourScenesAndWhiteLevel() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0f");
        // sw starts at 0 so the switch click must turn it on.
        lamp.sw = 0;
        BeltLampControl a = open(R.id.sl_listview, "Belt lamp", BeltLampControl.class);
        click(a.findViewById(R.id.btn_scenelight_contral));
        assertEquals(1, lamp.sw);
        ((GridView) a.findViewById(R.id.sceen_gridview)).performItemClick(null, 3, 3); // sky blue
        settle();
        assertEquals(4, lamp.scene);
        // Sky blue sets scene 4 with sx 0 and bh and br at 255.
        assertEquals(0, lamp.sx);
        assertEquals(255, lamp.bh);
        assertEquals(255, lamp.br);
        click(a.findViewById(R.id.btn_arrow_up));
        slide(ShadowDialog.getLatestDialog().findViewById(R.id.sb_light), 201); // white level 10.24 * (401 - 201)
        // 10.24 × (401 - 201) = 10.24 × 200 = 2048.
        assertEquals(2048, lamp.ct);
    }

    @Test
    public void beltLampCustomScenesKeepTheirWhiteLevel() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0f");
        BeltLampControl a = open(R.id.sl_listview, "Belt lamp", BeltLampControl.class);
        // Each pass sets a white level in the sheet and keeps it as a custom scene. Bar 201 gives
        // 10.24 × 200 = 2048, and bar 101 gives 10.24 × 300 = 3072.
        for (int level : new int[] {201, 101}) { // colour temperature 2048, 3072
            click(a.findViewById(R.id.btn_arrow_up));
            Dialog sheet = ShadowDialog.getLatestDialog();
            slide(sheet.findViewById(R.id.sb_light), level);
            sheet.findViewById(R.id.btn_cancle_scene).performClick();
            confirm();
        }
        // The two scenes just kept are the last two entries of getNewLightAList, at last - 1 and
        // last.
        int last = RmtApplaction.mControlDevice.getNewLightAList().size() - 1;
        for (int k : new int[] {last - 1, last}) { // eight scenes a page
            // Scene k is on page k / 8 at position k % 8. The page's fragment is found by the tag
            // FragmentPagerAdapter gives it, android:switcher:<pager id>:<page>. For example, with
            // last 9, scene 9 is page 1 at position 1.
            GridView page = (GridView) a.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.as_viewpager + ":" + k / 8).getView()
                    .findViewById(R.id.sceen_gridview);
            page.performItemClick(null, k % 8, k % 8);
            settle();
            // The newest scene must bring back 3072, and the one before it 2048.
            assertEquals(k == last ? 3072 : 2048, lamp.ct);
        }
        // the scenes table outlives the test: leave it as found
        new LightSceneDataDao(a.getHelper())
                .delete(RmtApplaction.mControlDevice.getNewLightAList().subList(last - 1, last + 1));
    }

    /** The new light's timers as the device holds them, read with the project's own query. */
    static ArrayList<PeriodInfo> lightTimers(ManageDevice d) {
        // setTimeData wraps the timer query for this device. The reply's byte result is then
        // parsed into the period list that is returned.
        String reply = RmtApplaction.mBlNetworkSdk.requestDispatch(
                BLNetworkParser.setTimeData(d, ModuleTimerParse.getInstance().queryAllTimerList()));
        return ModuleTimerParse.getInstance()
                .parseAllTimerList(BLNetworkParser.getByteResult(d, reply).getData(), 10).getPeriodList();
    }

    @Test
    public void newLightTimerIsAddedKeepsItsLightCommandWhenSwitchedOff() throws Exception {
        Lamp lamp = (Lamp) device("02:00:00:00:08:0e");
        SceneLightAContral a = open(R.id.sl_listview, "Scene light", SceneLightAContral.class);
        // d is the device the opened screen made current, used below for direct requests to it.
        ManageDevice d = RmtApplaction.mControlDevice;
        for (PeriodInfo p : lightTimers(d)) // earlier runs' timers
            RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.setTimeData(d,
                    ModuleTimerParse.getInstance().deleteTimerTask(2, p.getIndex(), 1)));
        click(a.findViewById(R.id.time_list_activity));
        ActivityController<HonyarNewLightATimerList> list = next(HonyarNewLightATimerList.class);
        // The list must start only once: no further start may come within a second.
        assertNull("the timer list started twice", Stands.nextStarted(1000));
        click(list.get().findViewById(R.id.btn_add_timer));
        NewLighrTimeEditActivity edit = next(NewLighrTimeEditActivity.class).get();
        click(edit.findViewById(R.id.btn_week_thu));
        BLNetwork sdk = RmtApplaction.mBlNetworkSdk; // no request of the editor may hold up the main thread
        boolean[] onMain = {false};
        // The SDK is swapped for a wrapper that records any call made on the main looper from a
        // frame of the editor class, then forwards it to the real SDK.
        RmtApplaction.mBlNetworkSdk = new BLNetwork() {
            @Override
            public String requestDispatch(String json) {
                onMain[0] |= Looper.myLooper() == Looper.getMainLooper() && java.util.Arrays.stream(new Throwable().getStackTrace())
                        .anyMatch(f -> f.getClassName().startsWith(NewLighrTimeEditActivity.class.getName()));
                return sdk.requestDispatch(json);
            }
        };
        // The finally block puts the real SDK back even if the click throws, so later requests and
        // tests use it.
        try {
            click(edit.findViewById(R.id.btn_complete));
        } finally {
            RmtApplaction.mBlNetworkSdk = sdk;
        }
        assertFalse("a request on the main thread", onMain[0]);
        // The toast must show the editor's fixed save message.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
        settle();
        ListView rows = (ListView) list.get().findViewById(R.id.period_listview);
        assertEquals(1, rows.getCount());
        // The stored command must equal the bytes the native parser builds from the lamp's current
        // ct, br and scene, with 1 as the last argument.
        byte[] cmd = lightTimers(d).get(0).getCmd();
        assertArrayEquals(new BLHonyarDataParse().turnOnOffLight(lamp.ct, lamp.br, lamp.scene, 1), cmd);

        // Switching the row off sets enable 0 on the device but leaves the command bytes
        // unchanged.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.time_enable_button));
        assertEquals(0, lightTimers(d).get(0).getEnable());
        assertArrayEquals(cmd, lightTimers(d).get(0).getCmd());
        list.pause().resume(); // the list drops switched-off timers
        settle();
        // rows belongs to the same activity, so after its resume it shows no row, and the device
        // holds no timer either.
        assertEquals(0, rows.getCount());
        assertEquals(0, lightTimers(d).size());
    }

    @Test
    public void lampSettingsLockBothKindsAndOpenTheTimers() throws Exception {
        Lamp sl = (Lamp) device("02:00:00:00:08:0c");
        Lamp light = (Lamp) device("02:00:00:00:08:0e");
        // Both locks start at 0 so each lock click must set 1.
        sl.lock = 0;
        light.lock = 0;
        SlMainControlActivity a = open(R.id.sl_listview, "SL lamp B", SlMainControlActivity.class);
        click(a.findViewById(R.id.btn_more));
        SlSettingActivity s = next(SlSettingActivity.class).get();
        click(s.findViewById(R.id.btn_device_lock_enable));
        // Turning the lock on asks first, and confirm accepts it.
        confirm();
        assertEquals(1, sl.lock);
        // The settings screen's timer row opens the SL timer list, which next() asserts.
        click(s.findViewById(R.id.timer_task_layout));
        next(SlTimerListActivity.class);

        SceneLightAContral b = open(R.id.sl_listview, "Scene light", SceneLightAContral.class);
        click(b.findViewById(R.id.btn_more));
        // The scene light opens the same SlSettingActivity, and its lock works the same way.
        click(next(SlSettingActivity.class).get().findViewById(R.id.btn_device_lock_enable));
        confirm();
        assertEquals(1, light.lock);
    }
}
