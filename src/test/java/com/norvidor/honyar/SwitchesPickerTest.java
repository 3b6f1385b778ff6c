/*
 * Builds scene and alarm-rule actions through the device pickers under Robolectric. The scene test
 * creates a scene from the home tab. For each action, pick opens the device list from the scene
 * editor and returns the picker, and choose selects a dialog item and hands the Intent the picker
 * starts back to the stored editor controller. The saved rows are then read from the database and
 * checked in the order the actions were added. The alarm test does the same for a rule's command
 * list. It also checks that a lamp's action still comes back after the program's current device
 * has been changed.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AddSceneActivity;
import com.norvidor.honyar.activity.S1AddIFTTTActivity;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.S1SelectCommandActivity;
import com.norvidor.honyar.activity.SceneEditActivity;
import com.norvidor.honyar.activity.SelectHonyarSlNewActivity;
import com.norvidor.honyar.activity.SelectDeviceActivity;
import com.norvidor.honyar.activity.SelectSceneLightAContral;
import com.norvidor.honyar.activity.SelectSlMainControlActivity;
import com.norvidor.honyar.activity.ShortcutActivity;
import com.norvidor.honyar.activity.selectMs3Activity;
import com.norvidor.honyar.activity.selectNewSwitch3Activity;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Switch and light actions picked for a scene: home tab -> new scene -> add action -> device -> picker. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesPickerTest extends SwitchesApp {
    /**
     * Controller of the scene editor, set in the scene test before pick or choose run, since both
     * read it.
     */
    ActivityController<SceneEditActivity> edit;

    /** Adds an action for the device named so in the list group and returns its picker. */
    <T extends android.app.Activity> T pick(int listId, String name, Class<T> picker) throws Exception {
        click(edit.get().findViewById(R.id.btn_add_scene_content));
        SelectDeviceActivity devices = next(SelectDeviceActivity.class).get();
        // tapRow matches the row by its shown name, so listId must be the list group that holds
        // that device.
        tapRow(devices.findViewById(listId), name);
        return next(picker).get();
    }

    /** Chooses item i of the picker's on/off list; the scene editor (singleTask) gets the action. */
    void choose(int i) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
        // The picker answers by starting the scene editor. The started Intent is taken and checked
        // to target it.
        Intent back = Stands.nextStarted(3000);
        assertEquals(SceneEditActivity.class.getName(), back.getComponent().getClassName());
        // Because the editor is singleTask, the Intent goes through newIntent to the existing
        // controller rather than a new activity, which is how the action reaches it.
        edit.newIntent(back);
    }

    @Test
    public void stripSwitchAndLampActionsArePickedForAScene() throws Exception {
        // The home tab's activity is found in the tab host's activity manager by its tab label.
        ShortcutActivity home = (ShortcutActivity) tab.getLocalActivityManager().getActivity(tab.getString(R.string.tab_home_page));
        click(home.findViewById(R.id.btn_add_device));
        AddSceneActivity add = next(AddSceneActivity.class).get();
        ((EditText) add.findViewById(R.id.edit_sence_name)).setText("Night");
        click(add.findViewById(R.id.btn_save_sence));
        edit = next(SceneEditActivity.class);

        click(pick(R.id.ms3_listview, "MS3 strip", selectMs3Activity.class).findViewById(R.id.switch_control_k2));
        choose(1);
        click(pick(R.id.switch_listview, "New switch 3", selectNewSwitch3Activity.class).findViewById(R.id.btn_power_line3));
        choose(0);
        SelectSlMainControlActivity sl = pick(R.id.sl_listview, "SL lamp A", SelectSlMainControlActivity.class);
        ((GridView) sl.findViewById(R.id.sceen_gridview)).performItemClick(null, 2, 2); // built-in scene 3
        click(sl.findViewById(R.id.btn_sl_contral));
        choose(1);
        click(pick(R.id.sl_listview, "Scene light", SelectSceneLightAContral.class).findViewById(R.id.btn_scenelight_contral));
        choose(1);

        click(edit.get().findViewById(R.id.btn_save));
        List<SceneContentData> saved = new SceneContentDataDao(home.getHelper())
                .querySceneContentBySceneId(((SceneData) edit.get().getIntent().getSerializableExtra("INTENT_SCENE")).getId());
        // The strip row is named by wrapping the device name in the k2 format and then in the
        // switch-open format.
        String strip = edit.get().getString(R.string._u_k2, "MS3 strip");
        assertEquals(edit.get().getString(R.string.format_switch_open, strip), saved.get(0).getName());
        assertEquals(1, saved.get(0).getAction());
        assertEquals(8, saved.get(1).getAction());
        // Row 2 is the lamp with built-in scene 3 picked at grid position 2, named with suffix A3
        // and storing light 200.
        assertEquals(edit.get().getString(R.string.format_switch_open, "SL lamp A Scene A3"), saved.get(2).getName());
        assertEquals(1, saved.get(2).getAction());
        assertEquals(200, saved.get(2).getHonyar_sl_param_light());
        assertEquals(1, saved.get(3).getAction());
        assertEquals(edit.get().getString(R.string.format_switch_open, "Scene light Reading"), saved.get(3).getName());
    }

    @Test
    public void lampActionOfAnAlarmRule() throws Exception {
        S1HomeActivity host = open(R.id.s1_listview, "Alarm", S1HomeActivity.class);
        click(host.findViewById(R.id.menu_frame).findViewById(R.id.btn_add));
        S1AddIFTTTActivity rule = next(S1AddIFTTTActivity.class).get();
        click(rule.findViewById(R.id.set_command_layout));
        ActivityController<S1SelectCommandActivity> commands = next(S1SelectCommandActivity.class);
        tapRow(commands.get().findViewById(R.id.sp_lsit), "SL lamp A");
        SelectHonyarSlNewActivity lamp = next(SelectHonyarSlNewActivity.class).get();
        // The lamp picker's save starts the command list, and that Intent is delivered to the
        // existing command controller.
        click(lamp.findViewById(R.id.iv_a_2)); // 200 / 80
        click(lamp.findViewById(R.id.btn_save));
        Intent back = Stands.nextStarted(3000);
        assertEquals(S1SelectCommandActivity.class.getName(), back.getComponent().getClassName());
        commands.newIntent(back);
        // find searches the window for a TextView with the given text, so the action's row must
        // show the lamp name in the switch-open format.
        TextView name = (TextView) find(commands.get().getWindow().getDecorView(), TextView.class,
                lamp.getString(R.string.format_switch_open, "SL lamp A"));
        assertNotNull(name);

        // the program's current device is no longer the host (a widget switched it): the action still comes back
        RmtApplaction.mControlDevice = (ManageDevice) lamp.getIntent().getSerializableExtra("INTENT_DEVICE");
        tapRow(commands.get().findViewById(R.id.sp_lsit), "SL lamp B");
        click(next(SelectHonyarSlNewActivity.class).get().findViewById(R.id.btn_save));
        back = Stands.nextStarted(3000);
        assertNotNull(back);
        assertEquals(S1SelectCommandActivity.class.getName(), back.getComponent().getClassName());
    }
}
