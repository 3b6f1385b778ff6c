package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.table.TableUtils;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.ShortcutActivity;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.udp.DeviceUit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.lan.Lan;

/** Shared start of the scenes-part tests: the LAN of scenes-devices.json and the program's start up to the home tab. */
public abstract class ScenesApp {
    ActivityController<HonyarTabActivity> tabs;
    ShortcutActivity home;

    @Before
    public void start() throws Exception {
        System.setProperty("stubs.devices", "src/test/resources/scenes-devices.json");
        tabs = Stands.launch();
        ShadowLooper.idleMainLooper();
        home = (ShortcutActivity) tabs.get().getCurrentActivity();
        Stands.nextStarted(300);
        // the database helper outlives a test: no scenes, shortcuts or timers of other tests
        for (Class<?> c : new Class<?>[] {SceneData.class, SceneContentData.class, ShortcutData.class, SceneTimerData.class,
                GoHomeData.class, OutHomeData.class})
            TableUtils.clearTable(home.getHelper().getConnectionSource(), c);
    }

    @After
    public void restore() {
        System.clearProperty("stubs.devices");
    }

    /** The user comes back to the home tab from another screen. */
    void backHome() throws InterruptedException {
        tabs.pause().resume();
        settle(300);
    }

    /** The texts of the tiles of a home grid (R.id.scene_gridview, R.id.shortcut_gridView) under that view id. */
    static List<String> tiles(Activity a, int grid, int text) {
        GridView g = (GridView) a.findViewById(grid);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            l.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(text)).getText().toString());
        return l;
    }

    /** Whether tile i of the shortcut grid shows the device as on (view_state_on). */
    static boolean shownOn(Activity a, int i) {
        GridView g = (GridView) a.findViewById(R.id.shortcut_gridView);
        ImageView v = (ImageView) g.getAdapter().getView(i, null, g).findViewById(R.id.view_state);
        return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.view_state_on;
    }

    /** A shortcut to a device of the LAN, as the device screens make it. */
    void shortcut(String mac, long action) throws Exception {
        ManageDevice d = DeviceUit.getDeviceByMac(mac);
        new ShortcutDataDao(home.getHelper()).createShortcut(d.getId(), action, mac, d.getDeviceName());
    }

    /** A scene as the scene screens save it: each action is {mac, action, delay ms}. */
    void scene(long id, String name, Object[]... actions) throws Exception {
        SceneData s = new SceneData();
        s.setId(id);
        s.setName(name);
        s.setBackground("scene_" + id + ".png");
        new SceneDataDao(home.getHelper()).createOrUpdate(s);
        for (Object[] a : actions) {
            SceneContentData c = new SceneContentData();
            ManageDevice d = DeviceUit.getDeviceByMac((String) a[0]);
            c.setSceneId(id);
            c.setDeviceMac(d.getDeviceMac());
            c.setDeviceId(d.getId());
            c.setAction(((Number) a[1]).longValue());
            c.setDelay(((Number) a[2]).intValue());
            new SceneContentDataDao(home.getHelper()).create(c);
        }
    }

    /** A user's click: a while after the last one (OnSingleClickListener ignores quick second clicks). */
    static void click(Activity a, int id) {
        clickView(a.findViewById(id));
    }

    static void clickView(View v) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void longPress(Activity a, int grid, int i) {
        GridView g = (GridView) a.findViewById(grid);
        g.getOnItemLongClickListener().onItemLongClick(g, null, i, i);
    }

    static void tap(Activity a, int grid, int i) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
        g.performItemClick(null, i, i);
    }

    /** Picks item i of the dialog shown last (grid menu, list or confirmation: 0 = the confirm button). */
    static void choose(int i) {
        Dialog d = ShadowDialog.getLatestDialog();
        AdapterView<?> items = (AdapterView<?>) find(d.getWindow().getDecorView(), AdapterView.class);
        if (items != null && items.getCount() > i) items.performItemClick(null, i, i);
        else ((AlertDialog) d).getButton(i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Builds the next screen the program starts, which must be of this class. */
    static <T extends Activity> ActivityController<T> next(Class<T> screen) throws Exception {
        Intent next = Stands.nextStarted(8000);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible();
    }

    /** The first view of that class in the dialog shown last. */
    static <T extends View> T inDialog(Class<T> cls) {
        return cls.cast(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cls));
    }

    /** The first view under root of that class. */
    static View find(View root, Class<?> cls) {
        if (cls.isInstance(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T model(String mac) {
        return (T) Lan.get().device(mac);
    }

    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
