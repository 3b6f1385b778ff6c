package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.lan.Lan;
import stubs.lan.Module;

import static org.robolectric.Shadows.shadowOf;

/** Shared start of the switches-part tests: the LAN of switches-devices.json, the program's start up to the device
    tab, and a tap on a device row up to its control screen. */
public abstract class SwitchesApp {
    HonyarTabActivity tab;
    DeviceListActivity list;
    /** The control screen open() made last. */
    ActivityController<?> control;
    boolean covered;

    @Before
    public void start() throws Exception {
        System.setProperty("stubs.devices", "src/test/resources/switches-devices.json");
        tab = Stands.launch().get();
        list = Stands.deviceTab(tab);
        Stands.nextStarted(300);
    }

    @After
    public void restore() {
        // a control screen left showing would poll on (its timer stops in onPause) during the class's next tests
        if (control != null && !covered) control.pause();
        System.clearProperty("stubs.devices");
    }

    /** Taps the row of the device named so in the list group (R.id.ms3_listview ...) and builds the screen the
        program starts. */
    <T extends Activity> T open(int listId, String name, Class<T> screen) throws Exception {
        tapRow(list.findViewById(listId), name);
        ActivityController<T> c = next(screen);
        control = c;
        covered = false;
        return c.get();
    }

    /** Taps the row of the device named so in a list of devices. */
    static void tapRow(View list, String name) {
        ListView lv = (ListView) list;
        for (int i = 0; i < lv.getCount(); i++)
            if (name.equals(((ManageDevice) lv.getItemAtPosition(i)).getDeviceName())) {
                lv.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no row " + name);
    }

    /** Builds the next screen the program starts, which must be of the class screen. It covers the control
        screen, which stops (Android pauses it) until back() (host side: Robolectric pauses nothing). */
    <T extends Activity> ActivityController<T> next(Class<T> screen) throws Exception {
        Intent next = Stands.nextStarted(8000);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (control != null && !covered) control.pause();
        covered = true;
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup().visible();
        settle();
        return c;
    }

    /** The user comes back to the control screen. */
    void back() {
        control.resume();
        covered = false;
    }

    static Module device(String mac) {
        return (Module) Lan.get().device(mac);
    }

    /** Every device leaves the LAN (the settings file is gone). */
    static void offLan() {
        System.setProperty("stubs.devices", "none");
        Lan.get().reload();
    }

    /** The drawable resource a view's background was made from. */
    static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Clicks and lets the reply arrive. */
    static void click(View v) throws Exception {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
        settle();
    }

    /** The drawable resource an image view shows. */
    static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a name label and types a new name into the dialog it opens. */
    static void rename(Activity a, int label, String name) throws Exception {
        click(a.findViewById(label));
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(d, EditText.class, null)).setText(name);
        find(d, Button.class, a.getString(R.string.yes)).performClick();
    }

    /** Confirms the latest alert. */
    static void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The first view of the class (and text, if given) under root. */
    static View find(View root, Class<?> c, String text) {
        if (c.isInstance(root) && (text == null || text.equals(((android.widget.TextView) root).getText().toString())))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) root).getChildAt(i), c, text);
                if (v != null) return v;
            }
        return null;
    }

    interface Cond {
        boolean ok() throws Exception;
    }

    /** Lets the main looper and the app's background work run until c holds (at most 10 s). */
    static void waitFor(Cond c) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !c.ok() && System.currentTimeMillis() < end; Thread.sleep(20))
            ShadowLooper.idleMainLooper();
    }

    /** Lets the app run until no AsyncTask works or delivers and nothing is due on the main looper, seen twice in a
        row (a task just handed to a pool thread may not be on its stack yet). */
    static void settle() throws Exception {
        int[] calm = {0};
        waitFor(() -> (calm[0] = busy() ? 0 : calm[0] + 1) == 2);
    }

    /** Lets the main looper and the app's background work run for about ms. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static boolean busy() {
        for (StackTraceElement[] s : Thread.getAllStackTraces().values())
            for (StackTraceElement e : s)
                if (e.getClassName().startsWith("android.os.AsyncTask")) return true;
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }
}
