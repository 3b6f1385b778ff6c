package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.lan.Lan;
import stubs.lan.MusicPlayer;

/** Shared start of the music-player tests: the LAN of m1-devices.json, the program's start up to the device tab,
    and a tap on a player's row: login, then M1HomeActivity. Screens built here are paused after the test (their
    timers stop). */
public abstract class M1App {
    static final String KITCHEN = "02:00:00:00:0f:01", OLD = "02:00:00:00:0f:02", BEDROOM = "02:00:00:00:0f:03";
    static final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();
    DeviceListActivity list;

    @Before
    public void start() throws Exception {
        System.setProperty("stubs.devices", "src/test/resources/m1-devices.json");
        HonyarTabActivity tab = Stands.launch().get();
        list = Stands.deviceTab(tab);
        Stands.nextStarted(300);
    }

    @After
    public void restore() {
        for (ActivityController<?> c : built)
            try {
                c.pause();
            } catch (RuntimeException e) {
                // already paused or finished
            }
        built.clear();
        System.clearProperty("stubs.devices");
    }

    static MusicPlayer player(String mac) {
        return (MusicPlayer) Lan.get().device(mac);
    }

    /** The url the player has bound to a slot ("SOURCEn"). */
    static String url(MusicPlayer m, String source) {
        for (int i = 0; i < m.sources.size(); i++)
            if (m.sources.get(i).getAsJsonObject().get("source").getAsString().equals(source))
                return m.sources.get(i).getAsJsonObject().get("url").getAsString();
        return null;
    }

    /** Taps the player's row in the device list (login). */
    void tapPlayer(String mac) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.m1_listview);
        for (int t = 0; t < 100; t++) {
            for (int i = 0; i < lv.getCount(); i++)
                if (mac.equals(((ManageDevice) lv.getItemAtPosition(i)).getDeviceMac())) {
                    lv.performItemClick(null, i, i);
                    return;
                }
            settle(50);
        }
        throw new AssertionError("no row " + mac);
    }

    /** Taps the player's row and builds the home screen its login opens; the first-use guide is closed. */
    M1HomeActivity openPlayer(String mac) throws Exception {
        tapPlayer(mac);
        M1HomeActivity home = next(M1HomeActivity.class).get();
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing() && guide.findViewById(R.id.btn_kown) != null) guide.dismiss();
        settle(600);
        return home;
    }

    /** Builds the next screen the program starts, which must be of this class. */
    static <T extends Activity> ActivityController<T> next(Class<T> screen) throws Exception {
        Intent next = Stands.nextStarted(8000);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup().visible();
        built.add(c);
        return c;
    }

    /** Builds the next screen and lets its first replies arrive. */
    static <T extends Activity> T screen(Class<T> c) throws Exception {
        ActivityController<T> a = next(c);
        settle(500);
        return a.get();
    }

    static View win(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Picks an entry of the latest list dialog (BLListAlert). */
    static void pick(int item) throws InterruptedException {
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle(400);
    }

    /** Presses a button of the latest alert. */
    static void answer(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle(400);
    }

    /** The shadow of any screen (the app's screens are activity groups for Robolectric's shadowOf). */
    static ShadowActivity shadow(Activity a) {
        return Shadow.extract(a);
    }

    /** Clicks (past the single-click guard) and lets the reply arrive. */
    static void click(View v) throws InterruptedException {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
        settle(400);
    }

    /** A finger's tap where the screen shows v (which it must, in the window), past the single-click guard. */
    static void tap(Activity a, View v) throws InterruptedException {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Stands.touch(a, v);
        settle(400);
    }

    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text view under root showing exactly this text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Taps the item showing this text in the first list or grid under root that has one. */
    static void tapItem(View root, String text) throws InterruptedException {
        if (!tapIn(root, text)) throw new AssertionError("no item " + text);
        settle(400);
    }

    private static boolean tapIn(View root, String text) throws InterruptedException {
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> lv = (AdapterView<?>) root;
            for (int i = 0; i < lv.getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                if (text(row, text) != null) {
                    ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                    lv.performItemClick(row, i, i);
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (tapIn(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
