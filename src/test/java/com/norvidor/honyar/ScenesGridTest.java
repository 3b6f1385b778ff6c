/*
 * Tests the home screen's two grids: scene tiles and shortcut tiles, with device states read from
 * the stub LAN. Each test seeds the database through the ScenesApp helpers and returns home with
 * backHome, so the screen reloads before it is read. The test then drives the grids, their
 * long-press menus and the edit mode. It checks the tiles, the toasts, the stub devices' relays
 * and names, the database rows and the scene icon files. Menu items are picked by position, so the
 * indices used here follow the order of each dialog's items.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import android.widget.Gallery;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AddSceneActivity;
import com.norvidor.honyar.activity.Ms4ControlActivity;
import com.norvidor.honyar.activity.ShortcutEditActivity;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.activity.SceneEditActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Module;

/** The home grid, scenes made and managed from it, shortcuts used and managed from it. */
@RunWith(RobolectricTestRunner.class)
public class ScenesGridTest extends ScenesApp {

    /**
     * PLUG also matches the constant of the same name in the other scene tests, so all of them use
     * the same stub device.
     */
    static final String PLUG = "02:00:00:00:06:01", STRIP = "02:00:00:00:06:02";

    @Test
    public void theGridShowsScenesAndShortcutsWithTheDevicesStateAndEmptiesInEditMode() throws Exception {
        // Scene 2 has three actions, two of them for the strip. The check on tile 1 below expects
        // one sub-view per action.
        scene(1, "Morning", new Object[] {PLUG, 1, 0}, new Object[] {STRIP, 2, 0});
        scene(2, "Night", new Object[] {PLUG, 0, 0}, new Object[] {STRIP, 0, 0}, new Object[] {STRIP, 2, 500});
        shortcut(PLUG, 0);
        shortcut(STRIP, 2);
        // These are the stub LAN's device objects. Writing to relay changes what the app reads on
        // its next state query.
        Module plug = model(PLUG), strip = model(STRIP);
        plug.relay[0] = 1;
        // The assertions tie the plug shortcut with action 0 to relay[0], and the strip shortcut
        // with action 2 to relay[1]. So tile 0 should show on and tile 1 off.
        strip.relay[1] = 0;
        backHome();
        ((PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        // The pull-to-refresh starts state queries, and 1500 ms of settling lets their answers
        // reach the tiles before shownOn reads them.
        settle(1500);
        assertEquals(Arrays.asList("Morning", "Night"), tiles(home, R.id.scene_gridview, R.id.scene_name));
        GridView scenes = (GridView) home.findViewById(R.id.scene_gridview);
        assertEquals(3, ((ViewGroup) scenes.getAdapter().getView(1, null, scenes).findViewById(R.id.sub_scene_layout)).getChildCount());
        ManageDeviceDao devices = new ManageDeviceDao(home.getHelper());
        // Shortcut tiles show the device name stored under the MAC, in the order the shortcuts
        // were created.
        assertEquals(Arrays.asList(devices.queryForId(PLUG).getDeviceName(), devices.queryForId(STRIP).getDeviceName()),
                tiles(home, R.id.shortcut_gridView, R.id.shortcut_name));
        assertTrue(shownOn(home, 0));
        assertFalse(shownOn(home, 1));
        // Reversing both states and refreshing again shows that the tiles follow the devices and
        // not a cached value.
        plug.relay[0] = 0;
        strip.relay[1] = 1;
        ((PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        settle(1500);
        assertFalse(shownOn(home, 0));
        assertTrue(shownOn(home, 1));

        home.findViewById(R.id.btn_edit).performClick();
        // In edit mode every scene tile shows its delete button. Tile 0 is checked as a sample.
        assertEquals(View.VISIBLE, scenes.getAdapter().getView(0, null, scenes).findViewById(R.id.btn_scene_del).getVisibility());
        home.findViewById(R.id.btn_delete_all).performClick();
        choose(0);
        settle(300);
        assertEquals(0, scenes.getAdapter().getCount());
        assertEquals(0, ((GridView) home.findViewById(R.id.shortcut_gridView)).getAdapter().getCount());
        // The edit button stays visible even with both grids empty.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_edit).getVisibility());
    }

    @Test
    public void aTapOnAShortcutTogglesItsPlugOrStripOutlet() throws Exception {
        shortcut(PLUG, 0);
        // The assertions below expect a strip shortcut with action 3 to switch relay[2].
        shortcut(STRIP, 3);
        backHome();
        settle(1000);
        Module plug = model(PLUG), strip = model(STRIP);
        // The starting state is recorded, so the toggle check holds whatever state the stub starts
        // with. For example, was = 0 expects relay 1 and the switch_on toast.
        int was = plug.relay[0];
        tap(home, R.id.shortcut_gridView, 0);
        settle(500);
        assertEquals(1 - was, plug.relay[0]);
        assertEquals(home.getString(was == 0 ? R.string.switch_on : R.string.switch_off), ShadowToast.getTextOfLatestToast());
        tap(home, R.id.shortcut_gridView, 0);
        settle(500);
        assertEquals(was, plug.relay[0]);
        tap(home, R.id.shortcut_gridView, 1);
        settle(500);
        assertEquals(1, strip.relay[2]);
        assertTrue(shownOn(home, 1));
        tap(home, R.id.shortcut_gridView, 1);
        settle(500);
        assertEquals(0, strip.relay[2]);
    }

    @Test
    public void aShortcutOpensItsDeviceScreenIsRenamedOnTheDeviceAndIsDeleted() throws Exception {
        shortcut(PLUG, 0);
        shortcut(STRIP, 1);
        backHome();
        longPress(home, R.id.shortcut_gridView, 1);
        // Menu item 0 should start the strip's control screen. Only the started intent is checked;
        // the screen itself is not built.
        choose(0);
        assertEquals(Ms4ControlActivity.class.getName(), Stands.nextStarted(3000).getComponent().getClassName());

        longPress(home, R.id.shortcut_gridView, 0);
        choose(1);
        ShortcutEditActivity edit = next(ShortcutEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.device_name)).setText("");
        edit.findViewById(R.id.save_button).performClick();
        // An empty name is refused with a toast and the screen stays open.
        assertEquals(edit.getString(R.string._name_should_not_be_null), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.device_name)).setText("Reading lamp");
        // Waits 600 ms so the single-click guard accepts this second save on the same button.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        edit.findViewById(R.id.save_button).performClick();
        settle(500);
        assertTrue(edit.isFinishing());
        // The new name is sent to the device itself, so the stub module's name changes.
        assertEquals("Reading lamp", ((Module) model(PLUG)).name);
        longPress(home, R.id.shortcut_gridView, 1);
        choose(1);
        edit = next(ShortcutEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.device_name)).setText("TV");
        edit.findViewById(R.id.save_button).performClick();
        settle(300);
        backHome();
        // After backHome the grid reads the names again, in creation order: plug first, then
        // strip.
        assertEquals(Arrays.asList("Reading lamp", "TV"), tiles(home, R.id.shortcut_gridView, R.id.shortcut_name));

        longPress(home, R.id.shortcut_gridView, 0);
        // Menu item 2 deletes the shortcut and choose(0) confirms, leaving only the strip's tile.
        choose(2);
        choose(0);
        settle(500);
        assertEquals(Arrays.asList("TV"), tiles(home, R.id.shortcut_gridView, R.id.shortcut_name));
    }

    @Test
    public void aSceneIsCreatedRenamedCopiedAndDeletedFromTheGrid() throws Exception {
        home.findViewById(R.id.btn_add_device).performClick();
        AddSceneActivity add = next(AddSceneActivity.class).get();
        String[] modes = add.getResources().getStringArray(R.array.scene_mode);
        ((EditText) add.findViewById(R.id.edit_sence_name)).setText("");
        add.findViewById(R.id.btn_save_sence).performClick();
        assertEquals(add.getString(R.string._name_should_not_be_null), ShadowToast.getTextOfLatestToast());
        // Picking gallery icon 1 fills in the name with entry 1 of scene_mode.
        tap(add, R.id.scene_icon_gallery, 1);
        assertEquals(modes[1], ((EditText) add.findViewById(R.id.edit_sence_name)).getText().toString());
        add.findViewById(R.id.btn_save_sence).performClick();
        next(SceneEditActivity.class);
        backHome();
        assertEquals(Arrays.asList(modes[1]), tiles(home, R.id.scene_gridview, R.id.scene_name));
        // The scene tables were cleared in ScenesApp, and the test expects this first scene's icon
        // to be written as scene_1.png.
        assertTrue(new File(Settings.SCENE_ICON_PATH, "scene_1.png").length() > 0);

        longPress(home, R.id.scene_gridview, 0);
        // Menu item 1 opens AddSceneActivity again, this time to rename the scene.
        choose(1);
        add = next(AddSceneActivity.class).get();
        ((EditText) add.findViewById(R.id.edit_sence_name)).setText("Evening");
        add.findViewById(R.id.btn_save_sence).performClick();
        settle(500);
        backHome();
        assertEquals(Arrays.asList("Evening"), tiles(home, R.id.scene_gridview, R.id.scene_name));

        longPress(home, R.id.scene_gridview, 0);
        // Menu item 2 copies the scene: the copy keeps the name and gets its own icon file,
        // scene_2.png.
        choose(2);
        settle(500);
        assertEquals(Arrays.asList("Evening", "Evening"), tiles(home, R.id.scene_gridview, R.id.scene_name));
        assertTrue(new File(Settings.SCENE_ICON_PATH, "scene_2.png").exists());
        longPress(home, R.id.scene_gridview, 0);
        // Menu item 3 deletes tile 0 after the confirmation, so one Evening tile is left.
        choose(3);
        choose(0);
        settle(500);
        assertEquals(Arrays.asList("Evening"), tiles(home, R.id.scene_gridview, R.id.scene_name));
    }

    @Test
    public void aCopiedSceneKeepsItsLightSettings() throws Exception {
        // The same MAC is LIGHT in ScenesLightTest. The light fields are set on the stored row
        // directly, because scene() writes only the device, action and delay.
        scene(1, "Reading", new Object[] {"02:00:00:00:06:05", 1, 0});
        SceneContentDataDao contents = new SceneContentDataDao(home.getHelper());
        SceneContentData light = contents.querySceneContentBySceneId(1).get(0);
        light.setHonyarNewLight_bright(40);
        light.setHonyarNewLight_colorTemp(70);
        light.setHonyarNewLight_sceenMode(2);
        contents.update(light);
        backHome();
        longPress(home, R.id.scene_gridview, 0);
        choose(2);
        settle(500);
        // The copy is expected to be scene 2, with its actions stored under that id.
        SceneContentData copy = contents.querySceneContentBySceneId(2).get(0);
        assertEquals(Arrays.asList(40, 70, 2), Arrays.asList(copy.getHonyarNewLight_bright(),
                copy.getHonyarNewLight_colorTemp(), copy.getHonyarNewLight_sceenMode()));
    }
}
