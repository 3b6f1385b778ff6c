/*
 * Robolectric tests of the devices tab's edit mode and edit screen on the HOME_LAN device set.
 * Each delete path must remove the device from the table along with its scene items and shortcuts,
 * while a control device keeps its own. The edit screen tests check that an empty name is refused
 * and that a new name, the lock and the icon reach both Lan and the table. useInSceneAndShortcut
 * seeds a scene item and shortcut and is also used by the data-share test.
 */
package com.norvidor.honyar;

import static com.norvidor.honyar.HomeStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.EditDeviceActivity;
import com.norvidor.honyar.activity.SelectorTempIconActivity;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Lan;

/** Edit mode: deleting a device or a group, editing a device's name, lock and icon (this part's LAN). */
@RunWith(RobolectricTestRunner.class)
public class HomeEditDeviceTest {
    @Before
    public void host() {
        // Sets the device set before each test; lan() clears it after.
        Stands.start();
        System.setProperty("stubs.devices", HOME_LAN);
    }

    @After
    public void lan() {
        System.clearProperty("stubs.devices");
    }

    /** A scene item and a shortcut for the device, as the scene and shortcut screens store them. */
    static SceneContentData useInSceneAndShortcut(Activity a, ManageDevice d) throws Exception {
        // Stores a scene 1 item and a shortcut with sub id 0 named after the device, and returns
        // the item so callers can look it up or change it by id.
        SceneContentData c = new SceneContentData();
        c.setSceneId(1);
        c.setDeviceId(d.getId());
        c.setDeviceMac(d.getDeviceMac());
        new SceneContentDataDao(((BaseActivity) a).getHelper()).create(c);
        new ShortcutDataDao(((BaseActivity) a).getHelper()).createShortcut(d.getId(), 0, d.getDeviceMac(), d.getDeviceName());
        return c;
    }

    /**
     * Polls up to 5 s for the edit screen to finish after saving.
     */
    private static void finished(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        }, 5000);
    }

    @Test
    public void deletingADeviceOrAGroupTakesItsSceneItemsAndShortcuts() throws Exception {
        final Activity a = devices(tabs(), R.id.unactive_listview, UNSET);
        BaseActivity list = (BaseActivity) a;
        final ListView strips = (ListView) a.findViewById(R.id.ms3_listview);
        ManageDevice desk = device((ListView) a.findViewById(R.id.sp1_listview), DESK);
        ManageDevice strip = device(strips, METER_STRIP);
        final ListView inactive = (ListView) a.findViewById(R.id.unactive_listview);
        ManageDevice unset = device(inactive, UNSET);
        // Seeds a scene item and a shortcut for three devices; the desk's pair must survive both
        // deletes as a control.
        SceneContentData deskItem = useInSceneAndShortcut(a, desk);
        SceneContentData stripItem = useInSceneAndShortcut(a, strip);
        SceneContentData unsetItem = useInSceneAndShortcut(a, unset);

        // edit mode: each row shows its delete button
        click(a, R.id.btn_edit);
        // In edit mode the row shows btn_del; its confirmation must be accepted before anything is
        // removed.
        View row = rowView(strips, METER_STRIP);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_del).getVisibility());
        row.findViewById(R.id.btn_del).performClick();
        assertEquals(a.getString(R.string.delete_device_hint), alertMessage());
        pressButton(true);
        // Waits up to 5 s for the row to leave the list before checking the tables.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row(strips, METER_STRIP) < 0;
            }
        }, 5000);
        ManageDeviceDao devices = new ManageDeviceDao(list.getHelper());
        SceneContentDataDao items = new SceneContentDataDao(list.getHelper());
        ShortcutDataDao shortcuts = new ShortcutDataDao(list.getHelper());
        assertNull(devices.queryForId(METER_STRIP));
        // netState 0 shows Lan no longer holds the deleted strip.
        assertEquals(0, Lan.get().netState(METER_STRIP));
        assertNull(items.queryForId(stripItem.getId()));
        assertFalse(shortcuts.shortcutExist(strip.getId(), 0, METER_STRIP));
        // The desk's item and shortcut remain, so only the deleted device's rows go.
        assertNotNull(items.queryForId(deskItem.getId()));
        assertTrue(shortcuts.shortcutExist(desk.getId(), 0, DESK));

        // long-press the inactive group's header: "delete group"
        a.findViewById(R.id.unactive_layout).performLongClick();
        // Item 1 of the header's long-press menu is the group delete, confirmed by the
        // delete_device_list_hint dialog.
        chooseItem(1);
        assertEquals(a.getString(R.string.delete_device_list_hint), alertMessage());
        pressButton(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row(inactive, UNSET) < 0;
            }
        }, 5000);
        assertNull(devices.queryForId(UNSET));
        assertNull(items.queryForId(unsetItem.getId()));
        assertFalse(shortcuts.shortcutExist(unset.getId(), 0, UNSET));
        // The desk is in another group, so deleting the inactive group leaves it.
        assertNotNull(devices.queryForId(DESK));

        // "delete all": the groups stay on the list, where devices added later show
        click(a, R.id.btn_delete_all);
        // Delete all empties the table, yet sp1_layout is still found in the view.
        assertEquals(a.getString(R.string.delete_all_device_list), alertMessage());
        pressButton(true);
        assertNull(devices.queryForId(DESK));
        assertNotNull(a.findViewById(R.id.sp1_layout));
    }

    @Test
    public void editingSavesNameLockAndCameraIconOnTheDeviceAndRefusesAnEmptyName() throws Exception {
        Activity a = devices(tabs(), R.id.sp1_listview, DESK);
        click(a, R.id.btn_edit);
        tapRow((ListView) a.findViewById(R.id.sp1_listview), DESK);
        // In edit mode a tap opens the edit screen with the device in INTENT_DEVICE, and the name
        // field starts with that device's name.
        Intent i = Stands.nextStarted(2000);
        final EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, i).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.device_name);
        assertEquals(((ManageDevice) i.getSerializableExtra("INTENT_DEVICE")).getDeviceName(), name.getText().toString());
        // The current lock is read so the test works from either state: 0 expects the lock notice
        // and ends at 1, and 1 the reverse.
        int lock = new ManageDeviceDao(((BaseActivity) a).getHelper()).queryForId(DESK).getDeviceLock();

        // delete_btn clears the name; saving must then show the empty-name toast and leave Lan's
        // name as it was.
        click(edit, R.id.delete_btn);
        click(edit, R.id.save_button);
        assertEquals(edit.getString(R.string._name_should_not_be_null), ShadowToast.getTextOfLatestToast());
        assertFalse(Lan.get().device(DESK).name.isEmpty());

        // Sets the new name and toggles the lock, confirming its dialog.
        name.setText("书房");
        click(edit, R.id.btn_lock);
        assertEquals(edit.getString(lock == 1 ? R.string.unlock_notice : R.string.lock_notice), alertMessage());
        pressButton(true);
        // icon: camera (item 1) -> crop, turned once
        click(edit, R.id.device_image);
        // Item 1 of the icon menu starts the camera, checked by the capture action.
        chooseItem(1);
        ShadowActivity.IntentForResult camera = shadow(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 120 by 80 photo is placed where the camera writes, then the camera returns RESULT_OK
        // and the crop runs; the saved icon must come out 80 by 80.
        takePhoto(Settings.CACHE_PATH + "/temp_image.png", 120, 80);
        shadow(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(edit, true);

        click(edit, R.id.save_button);
        finished(edit);
        assertEquals("书房", Lan.get().device(DESK).name); // an SP1 takes its name in GB2312
        // The lock toggles, since 1 - lock maps 0 to 1 and 1 to 0.
        assertEquals(1 - lock, Lan.get().device(DESK).lock);
        ManageDevice stored = new ManageDeviceDao(((BaseActivity) a).getHelper()).queryForId(DESK);
        assertEquals("书房", stored.getDeviceName());
        assertEquals(1 - lock, stored.getDeviceLock());
        // The icon file is named after the MAC without colons, so AA:BB would give AABB.png.
        Bitmap icon = BitmapFactory.decodeFile(Settings.DEVICE_ICON_PATH + "/" + DESK.replace(":", "") + ".png");
        assertEquals(80, icon.getWidth());
        assertEquals(80, icon.getHeight());
    }

    @Test
    public void aTemplateIconAndANewNameAreSavedOnANewModelDevice() throws Exception {
        Activity a = devices(tabs(), R.id.ms3_listview, METER_STRIP);
        // Outside edit mode a long press offers a menu whose item 0 opens the edit screen.
        longPressRow((ListView) a.findViewById(R.id.ms3_listview), METER_STRIP);
        chooseItem(0); // "edit"
        final EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, Stands.nextStarted(2000))
                .setup().get();
        ((EditText) edit.findViewById(R.id.device_name)).setText("Desk strip");
        click(edit, R.id.device_image);
        // Item 0 of the icon menu opens the template picker; clicking grid position 1 sets its
        // result, which is handed back to the edit screen.
        chooseItem(0);
        ShadowActivity.IntentForResult pick = shadow(edit).getNextStartedActivityForResult();
        Activity icons = Robolectric.buildActivity(SelectorTempIconActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) icons.findViewById(R.id.icon_list_view);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // assets/temp_icon/box.png, 96 px
        // The picker's result is passed to the edit screen by hand, since both activities are
        // built separately.
        shadow(edit).receiveResult(pick.intent, shadow(icons).getResultCode(), shadow(icons).getResultIntent());
        await(new Callable<Boolean>() { // the image loader shows it on the button
            public Boolean call() {
                Drawable bg = edit.findViewById(R.id.device_image).getBackground();
                return bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap().getWidth() == 96;
            }
        }, 5000);
        // Saving must write the new name to Lan and the table and keep the template icon at its
        // full 96 px width.
        click(edit, R.id.save_button);
        finished(edit);
        assertEquals("Desk strip", Lan.get().device(METER_STRIP).name);
        assertEquals("Desk strip", new ManageDeviceDao(((BaseActivity) a).getHelper()).queryForId(METER_STRIP).getDeviceName());
        Bitmap icon = BitmapFactory.decodeFile(Settings.DEVICE_ICON_PATH + "/" + METER_STRIP.replace(":", "") + ".png");
        assertEquals(96, icon.getWidth());
    }
}
