/*
 * Drives the scene editor through Robolectric and checks what it saves. The first test opens the
 * editor from the home grid and adds one action per device family, each through
 * SelectDeviceActivity and then that family's own picker. It then changes a delay and a name,
 * deletes an action, saves, and reads the rows back from SceneContentDataDao. The second test
 * checks that deleting everything on the home screen also removes the scene's actions, timers and
 * coming-home row. The helpers share the fields edit and asked: pick records the request that
 * handBack or receiveResult answers, and every helper reads the editor through edit, so edit must
 * be set first.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AddSceneActivity;
import com.norvidor.honyar.activity.SceneAutoEditActivity;
import com.norvidor.honyar.activity.SceneEditActivity;
import com.norvidor.honyar.activity.SceneTimerActivity;
import com.norvidor.honyar.activity.SceneTimerListActivity;
import com.norvidor.honyar.activity.SelectDeviceActivity;
import com.norvidor.honyar.activity.selectMs4Activity;
import com.norvidor.honyar.activity.selectTwoLineActivity;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SceneTimerDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** A scene's content edited: actions picked per device family, delays, names, order, delete, save. */
@RunWith(RobolectricTestRunner.class)
public class ScenesEditTest extends ScenesApp {
    /**
     * The assertions further down expect these MACs to carry the names Desk plug, TV strip and
     * Hall switch in the LAN loaded by ScenesApp.
     */
    static final String PLUG = "02:00:00:00:06:01", STRIP = "02:00:00:00:06:02", SWITCH = "02:00:00:00:06:03";

    /**
     * Each helper calls edit.get(), so a test must assign this from next(SceneEditActivity.class)
     * before it calls pick, handBack or names.
     */
    ActivityController<SceneEditActivity> edit;
    /**
     * Kept so a picker that finishes with a result can be answered through receiveResult against
     * this same request.
     */
    Intent asked;

    /** Adds an action: SelectDeviceActivity, the row of that device, then the family's own picker. */
    SelectDeviceActivity pick(int list, String mac) throws Exception {
        click(edit.get(), R.id.btn_add_scene_content);
        asked = Stands.nextStarted(3000);
        SelectDeviceActivity pick = Robolectric.buildActivity(SelectDeviceActivity.class, asked).setup().get();
        ListView lv = (ListView) pick.findViewById(list);
        // Every row with that MAC is clicked. If no row matches, nothing is picked and the test's
        // next step fails.
        for (int i = 0; i < lv.getCount(); i++)
            if (mac.equals(((ManageDevice) lv.getItemAtPosition(i)).getDeviceMac())) lv.performItemClick(null, i, i);
        return pick;
    }

    /** The picker hands its choice to the running scene editor (a singleTask screen). */
    void handBack() throws Exception {
        // The picker starts SceneEditActivity again. Because that screen is singleTask, the intent
        // goes through newIntent to the running controller, so the actions added earlier stay in
        // the editor.
        Intent i = Stands.nextStarted(3000);
        assertEquals(SceneEditActivity.class.getName(), i.getComponent().getClassName());
        edit.newIntent(i);
    }

    /** The action names the editor lists. */
    List<String> names() {
        ListView lv = (ListView) edit.get().findViewById(R.id.scenecontent_listview);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < lv.getCount(); i++)
            l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.sceneItemName)).getText().toString());
        return l;
    }

    @Test
    public void actionsArePickedPerFamilyTimedRenamedDeletedAndSavedInOrder() throws Exception {
        // The scene has no actions, so the three actions added below are the only ones in the
        // list.
        scene(1, "Evening");
        backHome();
        tap(home, R.id.scene_gridview, 0);
        edit = next(SceneEditActivity.class);
        assertEquals(View.VISIBLE, edit.get().findViewById(R.id.scene_add).getVisibility());
        click(edit.get(), R.id.btn_next);

        // The plug's picker finishes with an activity result instead of starting the editor.
        // choose(1) picks item 1 of the dialog its row opens, and the result is delivered by hand
        // against the recorded request.
        SelectDeviceActivity p = pick(R.id.sp2_listview, PLUG);
        choose(1);
        ShadowActivity picker = Shadow.extract(p);
        ((ShadowActivity) Shadow.extract(edit.get())).receiveResult(asked, picker.getResultCode(), picker.getResultIntent());

        pick(R.id.switch_listview, SWITCH);
        click(next(selectTwoLineActivity.class).get(), R.id.btn_allon);
        handBack();

        pick(R.id.ms3_listview, STRIP);
        click(next(selectMs4Activity.class).get(), R.id.strips_two_switch);
        choose(1);
        handBack();

        // The strip action's label wraps the S2 sub-socket form of the strip's name. The expected
        // list follows the order in which the actions were added.
        String s2 = edit.get().getString(R.string._u_S2, "TV strip");
        assertEquals(Arrays.asList(edit.get().getString(R.string.format_switch_open, "Desk plug"),
                edit.get().getString(R.string.format_twoline_all_open, "Hall switch"),
                edit.get().getString(R.string.format_switch_open, s2)), names());

        ListView lv = (ListView) edit.get().findViewById(R.id.scenecontent_listview);
        // Row 2 is the strip. The assertions expect wheel item 3 to be saved as a delay of 1500
        // ms.
        clickView(lv.getAdapter().getView(2, null, lv).findViewById(R.id.sceneItemTime));
        inDialog(WheelView.class).setCurrentItem(3);
        choose(0);
        clickView(lv.getAdapter().getView(0, null, lv).findViewById(R.id.sceneItemName));
        inDialog(EditText.class).setText("Lamp on");
        choose(0);
        // Long-pressing row 1, the switch, and picking menu item 2 and then the confirm button
        // removes it, so two actions remain.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        choose(2);
        choose(0);
        assertEquals(2, names().size());

        click(edit.get(), R.id.btn_save);
        // Gives the save time to reach the database before it is queried.
        settle(500);
        List<SceneContentData> saved = new SceneContentDataDao(home.getHelper()).querySceneContentBySceneId(1);
        assertEquals(2, saved.size());
        assertEquals("Lamp on", saved.get(0).getName());
        assertEquals(PLUG, saved.get(0).getDeviceMac());
        assertEquals(1, saved.get(0).getAction());
        assertEquals(STRIP, saved.get(1).getDeviceMac());
        assertEquals(1, saved.get(1).getAction());
        // The strip's S2 outlet, chosen with strips_two_switch, is expected to be stored as
        // sub-device 1.
        assertEquals(1, saved.get(1).getSubDevId());
        assertEquals(1500, saved.get(1).getDelay());
    }

    @Test
    public void deleteAllTakesTheScenesActionsTimersAndHomeRowsAlong() throws Exception {
        // Gives scene 1 an action, a timer and a coming-home setting, so the later checks can show
        // that all three are removed.
        scene(1, "Evening", new Object[] {PLUG, 1, 0});
        backHome();
        longPress(home, R.id.scene_gridview, 0);
        choose(0);
        click(next(SceneEditActivity.class).get(), R.id.scene_auto_edit_layout);
        SceneAutoEditActivity auto = next(SceneAutoEditActivity.class).get();
        click(auto, R.id.btn_auto_home_enable);
        click(auto, R.id.timer_task_layout);
        click(next(SceneTimerListActivity.class).get(), R.id.btn_add_timer);
        SceneTimerActivity t = next(SceneTimerActivity.class).get();
        ((EditText) t.findViewById(R.id.timer_name)).setText("Alarm");
        click(t, R.id.btn_save);
        settle(300);
        backHome();
        home.findViewById(R.id.btn_edit).performClick();
        home.findViewById(R.id.btn_delete_all).performClick();
        // choose(0) presses the confirm button, because this confirmation has no item list.
        choose(0);
        settle(300);

        home.findViewById(R.id.btn_add_device).performClick();
        // The tables are now empty again, so the new scene is expected to reuse id 1. Any leftover
        // rows for id 1 would therefore show up in the checks below.
        click(next(AddSceneActivity.class).get(), R.id.btn_save_sence);
        edit = next(SceneEditActivity.class);
        assertEquals(0, names().size());
        assertEquals(0, new SceneTimerDao(home.getHelper()).queryTimerListBySceneId(1).size());
        assertFalse(new GoHomeDataDao(home.getHelper()).sceneExist(1));
    }
}
