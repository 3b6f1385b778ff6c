package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.lan.AlarmHost;
import stubs.lan.Lan;

import static org.robolectric.Shadows.shadowOf;

/** Shared start of the alarm-host tests: the LAN of s1-devices.json, the program's start up to the device tab, and
    a tap on the alarm host's row up to S1HomeActivity. */
public abstract class S1App {
    DeviceListActivity list;
    ActivityController<S1HomeActivity> home;
    /** A screen covers the home screen, which is then paused and stopped as the system does. */
    boolean away;

    @Before
    public void start() throws Exception {
        System.setProperty("stubs.devices", "src/test/resources/s1-devices.json");
        HonyarTabActivity tab = Stands.launch().get();
        list = Stands.deviceTab(tab);
        Stands.nextStarted(300);
    }

    @After
    public void restore() {
        if (home != null && !away) home.pause();
        System.clearProperty("stubs.devices");
        System.clearProperty("stubs.s1.sensors");
    }

    /** Taps the row of the alarm host with this mac: login, then S1HomeActivity. */
    S1HomeActivity openHost(String mac) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.s1_listview);
        for (int i = 0; i < lv.getCount(); i++)
            if (mac.equals(((ManageDevice) lv.getItemAtPosition(i)).getDeviceMac())) {
                lv.performItemClick(null, i, i);
                home = next(S1HomeActivity.class);
                settle(800);
                return home.get();
            }
        throw new AssertionError("no alarm host row");
    }

    static AlarmHost host(String mac) {
        return (AlarmHost) Lan.get().device(mac);
    }

    /** The user goes back to the home screen (or leaves it and comes back): it queries the host at once. */
    void poll() throws InterruptedException {
        if (away) home.restart().start().resume();
        else home.pause().resume();
        away = false;
        settle(1500);
    }

    /** The screen's shadow (shadowOf of an ActivityGroup would give the group's). */
    static ShadowActivity sh(Activity a) {
        return shadowOf(a);
    }

    static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Picks row i of the latest dialog's list (R.id.content_list). */
    static void pick(int i) throws InterruptedException {
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        settle(500);
    }

    /** Builds the next screen the program starts, which must be of the class screen. */
    <T extends Activity> ActivityController<T> next(Class<T> screen) throws Exception {
        Intent next = Stands.nextStarted(8000);
        if (home != null && !away) home.pause().stop();
        away = home != null;
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible();
    }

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

    interface Cond {
        boolean ok() throws Exception;
    }

    /** Lets the app run until c holds (at most 10 s). */
    static void waitFor(Cond c) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !c.ok() && System.currentTimeMillis() < end; ) settle(50);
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
