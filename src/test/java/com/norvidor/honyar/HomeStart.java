package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home part's way through the program's start and its screens (used by the Home*Test classes). */
final class HomeStart {
    private HomeStart() {}

    /** Launcher -> (first-run scan) -> the tab host, once the LAN's devices are stored. */
    static HonyarTabActivity tabs() throws Exception {
        return Stands.launch().get();
    }

    /** Presses a tab's radio button and returns the tab's activity. */
    static Activity tab(HonyarTabActivity tabs, int radio) {
        tabs.findViewById(radio).performClick();
        ShadowLooper.idleMainLooper();
        return tabs.getCurrentActivity();
    }

    /** The default LAN's devices (stubs/devices.json). */
    static final String PLUG = "02:00:00:00:00:01", METER = "02:00:00:00:00:02", STRIP = "02:00:00:00:00:03",
            SWITCH = "02:00:00:00:00:04", LAMP = "02:00:00:00:00:05", REMOTE = "02:00:00:00:00:06",
            ALARM = "02:00:00:00:00:07", MUSIC = "02:00:00:00:00:08";
    /** This part's own LAN (test resources home-devices.json). */
    static final String HOME_LAN = "src/test/resources/home-devices.json";
    static final String DESK = "02:00:00:00:05:01", METER_STRIP = "02:00:00:00:05:02", UNSET = "02:00:00:00:05:03";

    static Activity deviceTab(HonyarTabActivity tabs) {
        return tab(tabs, R.id.main_tab_myExam);
    }

    /** Idles the main looper (and lets clock time pass) until done is true. */
    static void await(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** The devices tab once the device shows in the list (stored devices of earlier tests show too). */
    static Activity devices(HonyarTabActivity tabs, final int list, final String mac) throws Exception {
        final Activity a = deviceTab(tabs);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row((ListView) a.findViewById(list), mac) >= 0;
            }
        }, 10000);
        return a;
    }

    /** The position of the device's row, -1 when it is not shown. */
    static int row(ListView list, String mac) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ManageDevice) list.getAdapter().getItem(i)).getDeviceMac().equals(mac)) return i;
        }
        return -1;
    }

    static View rowView(ListView list, String mac) {
        return list.getAdapter().getView(row(list, mac), null, list);
    }

    static ManageDevice device(ListView list, String mac) {
        return (ManageDevice) list.getAdapter().getItem(row(list, mac));
    }

    /** Taps the device's row as a user's finger does. */
    static void tapRow(ListView list, String mac) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        int i = row(list, mac);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
    }

    static void longPressRow(ListView list, String mac) {
        int i = row(list, mac);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Chooses item of the list dialog now showing. */
    static void chooseItem(int item) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        shadowOf((AlertDialog) d).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /** Presses the first (positive) or second button of the alert now showing. */
    static void pressButton(boolean first) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(first ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity's shadow (an ActivityGroup's host shadow is a plain activity shadow). */
    static ShadowActivity shadow(Activity a) {
        return (ShadowActivity) Shadow.extract(a);
    }

    static String alertMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    static void click(Activity a, int id) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View v = a.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The picture a camera app leaves in the file the program names. */
    static void takePhoto(String path, int w, int h) throws Exception {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        java.io.FileOutputStream out = new java.io.FileOutputStream(path);
        photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Runs the crop screen the program started for a result and hands its result back. */
    static void crop(Activity caller, boolean rotate) throws Exception {
        ShadowActivity.IntentForResult started =
                shadow(caller).getNextStartedActivityForResult();
        assertEquals(com.norvidor.honyar.activity.CropActivity.class.getName(), started.intent.getComponent().getClassName());
        final Activity crop = Robolectric.buildActivity(com.norvidor.honyar.activity.CropActivity.class, started.intent).setup().get();
        if (rotate) click(crop, R.id.btn_rotate);
        click(crop, R.id.btn_save);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return crop.isFinishing();
            }
        }, 5000);
        shadow(caller).receiveResult(started.intent,
                shadow(crop).getResultCode(), shadow(crop).getResultIntent());
    }

    /** The next activity intent the program started (with or without a component). */
    static Intent nextIntent() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The latest start of service cls the program asked for (Robolectric only records it). */
    static Intent startedService(Class<?> cls) {
        Intent found = null;
        for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }
}
