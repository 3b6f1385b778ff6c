package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.lan.Lan;

/** Shared start of the IR-library tests: the LAN of irlib-devices.json (an SP16 socket and an IR hub), the program's
    start up to the device tab, a tap on a device row up to the screen it opens, and taps on remote tiles. */
public abstract class IrLibraryApp {
    static final String SOCKET = "02:00:00:00:0a:01", HUB = "02:00:00:00:0a:02";
    private static ActivityController<?> shown;
    DeviceListActivity list;

    @Before
    public void start() throws Exception {
        System.setProperty("stubs.devices", "src/test/resources/irlib-devices.json");
        HonyarTabActivity tab = Stands.launch().get();
        tab.findViewById(R.id.main_tab_myExam).performClick();
        ShadowLooper.idleMainLooper();
        list = (DeviceListActivity) tab.getCurrentActivity();
        Stands.nextStarted(300);
    }

    @After
    public void restore() {
        System.clearProperty("stubs.devices");
        shown = null;
    }

    /** Taps the row of the device with this mac in a list group and builds the screen the program starts. */
    <T extends Activity> T open(int listId, String mac, Class<T> screen) throws Exception {
        ListView lv = (ListView) list.findViewById(listId);
        for (int i = 0; i < lv.getCount(); i++)
            if (mac.equals(((ManageDevice) lv.getItemAtPosition(i)).getDeviceMac())) {
                lv.performItemClick(null, i, i);
                return started(screen, 8000);
            }
        throw new AssertionError("no row " + mac);
    }

    /** Builds the next screen the program starts, which must be of this class; the screen shown before goes to the
        background (and away when it finished), as on a phone. filling: a list the screen downloads as it is created,
        shown once its rows have come (see filled). */
    static <T extends Activity> T started(Class<T> screen, long ms, int... filling) throws Exception {
        Intent next = Stands.nextStarted(ms);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (shown != null) {
            shown.pause().stop();
            if (shown.get().isFinishing()) shown.destroy();
        }
        shown = Robolectric.buildActivity(screen, next).create();
        for (int id : filling) filled((ListView) shown.get().findViewById(id));
        shown.start().postCreate(null).resume().visible();
        return screen.cast(shown.get());
    }

    /** The position of the tile of that name among the remote tiles of the screen shown, or -1. */
    static int tile(String name) {
        int i = 0;
        for (LightSceneData d : RmtApplaction.mControlDevice.getNewLightAList()) {
            if (d.getName().equals(name)) return i;
            i++;
        }
        return -1;
    }

    static void tap(Activity a, String name, boolean longPress) {
        GridView g = (GridView) a.findViewById(R.id.sceen_gridview);
        int i = tile(name);
        if (longPress) g.getOnItemLongClickListener().onItemLongClick(g, null, i, i);
        else g.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to ms for an alert with that message and presses its positive button. */
    static void confirm(String message, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        while ((d == null || !message.equals(String.valueOf(shadowOf(d).getMessage()))) && System.currentTimeMillis() < end) {
            settle(50);
            d = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(message, d == null ? null : String.valueOf(shadowOf(d).getMessage()));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T> T model(String mac) {
        @SuppressWarnings("unchecked")
        T d = (T) Lan.get().device(mac);
        return d;
    }

    /** The add screens download a list on a worker thread, which hands the rows to the main looper: lets the main
        looper run until the list's adapter has them (up to 3 s). */
    static void filled(ListView l) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (l.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) settle(20);
    }

    /** On an add screen, picks the first type (air conditioners): its brand list and brand spinner each show the
        rows their adapter has, whenever they are looked at. */
    static void brandsShownAsTheyCome(Activity add) throws InterruptedException {
        ((ListView) add.findViewById(R.id.lv_type)).performItemClick(null, 0, 0);
        ListView brands = (ListView) add.findViewById(R.id.lv_brand);
        Thread.sleep(500); // the AC brands are downloaded while the main thread (and so the list) waits
        assertEquals(brands.getCount(), brands.getAdapter().getCount());
        settle(100);
        assertEquals(3, brands.getCount());
        Spinner spinner = (Spinner) add.findViewById(R.id.brand); // and so is the brand spinner
        assertEquals(spinner.getAdapter().getCount(), spinner.getCount());
    }

    /** Lets the main looper (its clock too) and the app's background work run for about ms. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
