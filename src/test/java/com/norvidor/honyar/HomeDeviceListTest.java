/*
 * Robolectric tests of the devices tab driven through the HomeStart helpers. The shown group order
 * is read from the views by matching each child against known header ids, then compared with the
 * expected keys and with the order SettingUnit stores. Opening a row is checked by the simple
 * class name of the next started activity. The scene test drives SelectDeviceActivity by hand and
 * feeds its result back to the scene editor. A test that sets the stubs.devices property has it
 * cleared afterwards so it does not carry into later tests.
 */
package com.norvidor.honyar;

import static com.norvidor.honyar.HomeStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AddSceneActivity;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.SceneEditActivity;
import com.norvidor.honyar.activity.SelectDeviceActivity;
import com.norvidor.honyar.activity.Sp1ControlActivity;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The devices tab: groups in the stored order, collapse, move to top, refresh, rows, opening a device. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceListTest {
    /**
     * HEADERS and KEYS are parallel: index h pairs a header layout id with its group key (index 2
     * is ms3_layout and "MS3"), and KEYS in this order is also the expected starting group order.
     */
    private static final int[] HEADERS = {R.id.sp1_layout, R.id.sp2_layout, R.id.ms3_layout, R.id.sl_layout,
            R.id.switch_layout, R.id.rm1_layout, R.id.rm2_layout, R.id.s1_layout, R.id.m1_layout, R.id.unactive_layout};
    private static final List<String> KEYS = Arrays.asList("SP1", "SP2", "MS3", "SL", "SWITCH", "RM1", "RM2", "S1", "M1",
            "UNACTIVE");

    @Before
    public void host() {
        Stands.start();
    }

    @After
    public void lan() {
        // Clears the device set a test may choose, so it does not leak into the next test.
        System.clearProperty("stubs.devices");
    }

    /** The group keys in the order the list shows them. */
    private static List<String> shownOrder(Activity a) {
        // Each child of device_content_layout is one group; a child is mapped to the key of
        // whichever header id it contains, so a child holding ms3_layout adds "MS3".
        ViewGroup content = (ViewGroup) a.findViewById(R.id.device_content_layout);
        List<String> order = new ArrayList<String>();
        for (int i = 0; i < content.getChildCount(); i++) {
            for (int h = 0; h < HEADERS.length; h++) {
                if (content.getChildAt(i).findViewById(HEADERS[h]) != null) order.add(KEYS.get(h));
            }
        }
        return order;
    }

    /**
     * Reads the name the row shows, which can differ from the stored name, for example when a type
     * suffix is added.
     */
    private static String name(ListView list, String mac) {
        return ((TextView) rowView(list, mac).findViewById(R.id.device_name)).getText().toString();
    }

    @Test
    public void groupsFollowTheStoredOrderRefreshAndAGroupMovesToTheTop() throws Exception {
        Activity a = devices(tabs(), R.id.sp2_listview, METER);
        // With no change to the stored order, the groups appear exactly in KEYS order.
        assertEquals(KEYS, shownOrder(a));
        ListView plugs = (ListView) a.findViewById(R.id.sp2_listview);
        // The header count is the list's row count in brackets, so three plugs would show "(3)".
        assertEquals("(" + plugs.getAdapter().getCount() + ")",
                ((TextView) a.findViewById(R.id.sp2_layout).findViewById(R.id.device_count)).getText().toString());
        View row = rowView(plugs, PLUG);
        assertEquals("Plug", name(plugs, PLUG));
        // A plug reached locally shows the local status text and no lock icon.
        assertEquals(a.getString(R.string.device_status_local),
                ((TextView) row.findViewById(R.id.device_status)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.device_lock).getVisibility());
        // Asking for the remote's row view renders it, which is what writes the icon file checked
        // on the next line.
        rowView((ListView) a.findViewById(R.id.rm2_listview), REMOTE); // a row without an icon file writes its type's
        assertTrue(new java.io.File(com.norvidor.honyar.common.Settings.DEVICE_ICON_PATH, "020000000006.png").exists());

        // pull to refresh reloads the rows from the table
        ManageDeviceDao table = new ManageDeviceDao(((BaseActivity) a).getHelper());
        // Renames the meter in the table; setRefreshing must reload the rows so the list shows
        // "Oven" without reopening the tab.
        ManageDevice meter = table.queryForId(METER);
        meter.setDeviceName("Oven");
        table.update(meter);
        ((PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        assertEquals("Oven", name(plugs, METER));
        // Puts the name back so later steps and tests see "Meter plug".
        meter.setDeviceName("Meter plug");
        table.update(meter);

        // tapping a header collapses its list, tapping again opens it
        click(a, R.id.sp2_layout);
        // The first header tap hides the list, the second shows it again.
        assertEquals(View.GONE, plugs.getVisibility());
        click(a, R.id.sp2_layout);
        assertEquals(View.VISIBLE, plugs.getVisibility());

        // long-press the switches' header: "to top"
        a.findViewById(R.id.switch_layout).performLongClick();
        // Item 0 of the header's long-press menu is "to top".
        chooseItem(0);
        // SWITCH moves to the front and the others keep their order, so SP1 becomes second; the
        // first ten keys of SettingUnit's stored order must match what is shown, so the new order
        // is saved.
        assertEquals("SWITCH", shownOrder(a).get(0));
        assertEquals("SP1", shownOrder(a).get(1));
        assertEquals(shownOrder(a), new SettingUnit(a).getDeviceOder().subList(0, KEYS.size()));
    }

    /** Taps the device's row and returns the screen the program opens. */
    private static String open(Activity a, int list, String mac) throws Exception {
        // Returns the simple class name of the started activity, with everything up to the last
        // dot stripped, or null if nothing started within 5 s.
        tapRow((ListView) a.findViewById(list), mac);
        android.content.Intent i = Stands.nextStarted(5000);
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void tappingARowLogsInByTypeAndOpensItsScreen() throws Exception {
        Activity a = devices(tabs(), R.id.m1_listview, MUSIC);
        // Each type opens its own screen: the plug and the meter plug share the sp2 list yet open
        // different activities.
        assertEquals("Sp2ControlActivity", open(a, R.id.sp2_listview, PLUG));
        assertEquals("Sp2MeterHonyarControlActivity", open(a, R.id.sp2_listview, METER));
        assertEquals("Ms4ControlActivity", open(a, R.id.ms3_listview, STRIP));
        assertEquals("NewSwitch2Activity", open(a, R.id.switch_listview, SWITCH));
        assertEquals("SlMainControlActivity", open(a, R.id.sl_listview, LAMP));
        assertEquals("RmTempListActivity", open(a, R.id.rm2_listview, REMOTE));
        assertEquals("S1HomeActivity", open(a, R.id.s1_listview, ALARM));
        assertEquals("M1HomeActivity", open(a, R.id.m1_listview, MUSIC));
    }

    @Test
    public void aNewDeviceOffersAShortcutOnceAndRowsShowLockSuffixAndInactiveGroup() throws Exception {
        // Switches to the HOME_LAN device set, which holds the meter strip, the unset device and
        // the desk plug used below.
        System.setProperty("stubs.devices", HOME_LAN);
        Activity a = devices(tabs(), R.id.unactive_listview, UNSET);
        ListView strips = (ListView) a.findViewById(R.id.ms3_listview);
        // The row shows the stored name with the suffix appended, so a stored "Strip" would read
        // "Strip(国网)".
        assertEquals(device(strips, METER_STRIP).getDeviceName() + "(国网)", name(strips, METER_STRIP)); // type 20214
        assertEquals(View.VISIBLE, rowView(strips, METER_STRIP).findViewById(R.id.device_lock).getVisibility());
        // row returns -1 when the MAC has no row in that list.
        assertEquals(-1, row((ListView) a.findViewById(R.id.sp2_listview), UNSET)); // lock 2: only in UNACTIVE

        ListView sp1 = (ListView) a.findViewById(R.id.sp1_listview);
        ManageDeviceDao table = new ManageDeviceDao(((BaseActivity) a).getHelper());
        ManageDevice desk = device(sp1, DESK);
        desk.setNews(true); // as the scan stores a device it finds (an earlier test may have opened it)
        table.update(desk);
        tapRow(sp1, DESK);
        // The first tap on a new device asks to create a shortcut; accepting opens the SP1 screen,
        // stores a shortcut with sub id 0 and clears the new flag in the table.
        assertEquals(a.getString(R.string.creat_shortcut_hint), alertMessage());
        pressButton(true);
        assertEquals(Sp1ControlActivity.class.getName(), Stands.nextStarted(5000).getComponent().getClassName());
        assertTrue(new ShortcutDataDao(((BaseActivity) a).getHelper()).shortcutExist(desk.getId(), 0, DESK));
        assertFalse(table.queryForId(DESK).isNews());
        tapRow(sp1, DESK); // no second offer
        // With the flag cleared, the tap goes straight to the SP1 screen.
        assertEquals(Sp1ControlActivity.class.getName(), Stands.nextStarted(5000).getComponent().getClassName());
    }

    /** The scene editor's "add": the device list of SelectDeviceActivity, a device, an action. */
    private static SceneContentData pick(Activity scene, final int list, final String mac, int item) throws Exception {
        // Builds SelectDeviceActivity from the intent the scene editor started for a result, waits
        // up to 5 s for the device's row, taps it and picks an action from the menu.
        click(scene, R.id.btn_add_scene_content);
        ShadowActivity.IntentForResult select = shadow(scene).getNextStartedActivityForResult();
        final Activity s = Robolectric.buildActivity(SelectDeviceActivity.class, select.intent).setup().get();
        // The hint layout is shown as soon as the device picker opens.
        assertEquals(View.VISIBLE, s.findViewById(R.id.select_device_hint_layout).getVisibility());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row((ListView) s.findViewById(list), mac) >= 0;
            }
        }, 5000);
        tapRow((ListView) s.findViewById(list), mac);
        chooseItem(item);
        // The picker's result code and intent are handed back to the scene editor by hand, since
        // the two activities are built separately.
        shadow(scene).receiveResult(select.intent, shadow(s).getResultCode(), shadow(s).getResultIntent());
        ListAdapter items = ((ListView) scene.findViewById(R.id.scenecontent_listview)).getAdapter();
        // A picked action is appended, so the last adapter item is the new scene content.
        return (SceneContentData) items.getItem(items.getCount() - 1);
    }

    @Test
    public void aSceneGetsADeviceAndItsActionFromTheDeviceList() throws Exception {
        // Creates a scene named Evening through the add screen; saving it opens that scene's edit
        // screen.
        Activity more = tab(tabs(), R.id.main_tab_message);
        click(more, R.id.more_add_screen);
        Activity add = Robolectric.buildActivity(AddSceneActivity.class, Stands.nextStarted(1000)).setup().get();
        ((EditText) add.findViewById(R.id.edit_sence_name)).setText("Evening");
        click(add, R.id.btn_save_sence);
        Activity scene = Robolectric.buildActivity(SceneEditActivity.class, Stands.nextStarted(5000)).setup().get();

        // For a plug, menu item 1 means open: action 1, named with format_switch_open.
        SceneContentData on = pick(scene, R.id.sp2_listview, PLUG, 1);
        assertEquals(1, on.getAction());
        assertEquals(PLUG, on.getDeviceMac());
        assertEquals(scene.getString(R.string.format_switch_open, "Plug"), on.getName());
        // Menu item 0 means close: action 0, named with format_switch_close.
        SceneContentData off = pick(scene, R.id.sp2_listview, PLUG, 0);
        assertEquals(0, off.getAction());
        assertEquals(scene.getString(R.string.format_switch_close, "Plug"), off.getName());
        // For the music device, item 2 is a source, still stored as action 1 and named by the
        // third entry of scene_m1_source_array.
        SceneContentData music = pick(scene, R.id.m1_listview, MUSIC, 2);
        assertEquals(1, music.getAction());
        assertEquals(scene.getResources().getStringArray(R.array.scene_m1_source_array)[2], music.getName());
    }
}
