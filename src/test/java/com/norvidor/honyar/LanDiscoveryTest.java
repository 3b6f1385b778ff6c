/*
 * Runs the app's own start-up path against the stub LAN named by the stubs.devices property, then
 * checks what the device list shows. devicesTab goes from the loading screen, through the scan
 * screen when the app starts one, to the tab host's devices tab. position polls a list until a
 * device with the given mac appears, and row, tap and status build on it. The test starts twice,
 * first with three devices and then with two, so the lamp saved on the first start must show
 * Offline and time out when tapped.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.LoadingActivity;
import com.norvidor.honyar.activity.ScanDeviceActivity;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The LAN of the settings file: the first start's scan finds and saves its devices, the device list shows them. */
@RunWith(RobolectricTestRunner.class)
public class LanDiscoveryTest {
    /**
     * Captured when the test is built so restore can put back the value the run started with; null
     * means the property was unset.
     */
    private final String devices = System.getProperty("stubs.devices");

    @Before
    public void host() {
        Stands.start();
    }

    @After
    public void restore() {
        // Clears rather than sets when the value was null, because System.setProperty throws
        // NullPointerException on a null value.
        if (devices == null) System.clearProperty("stubs.devices"); else System.setProperty("stubs.devices", devices);
    }

    /** Starts the program (the first-run scan if it comes) and opens the devices tab. */
    static DeviceListActivity devicesTab() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Waits up to 6 s for the loading screen to start the next activity.
        Intent next = Stands.nextStarted(6000);
        // The scan screen comes only when the app starts it, and its scan gets up to 12 s to start
        // the next screen.
        if (next.getComponent().getClassName().equals(ScanDeviceActivity.class.getName())) {
            Robolectric.buildActivity(ScanDeviceActivity.class, next).setup();
            next = Stands.nextStarted(12000);
        }
        // The tab host is made visible so the tab click reaches its views; idling the main looper
        // then runs the tab switch.
        HonyarTabActivity tab = Robolectric.buildActivity(HonyarTabActivity.class, next).setup().visible().get();
        tab.findViewById(R.id.main_tab_myExam).performClick();
        ShadowLooper.idleMainLooper();
        return (DeviceListActivity) tab.getCurrentActivity();
    }

    /** The position of the device with this mac in the group list, once the list shows it. */
    private static int position(ListView lv, String mac) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each time so
        // posted list updates land. Every item is assumed to be a ManageDevice with a mac set.
        for (int t = 0; t < 200; t++) {
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (((ManageDevice) lv.getAdapter().getItem(i)).getDeviceMac().equals(mac)) return i;
            Thread.sleep(50);
        }
        throw new AssertionError(mac + " not in the list");
    }

    private static View row(DeviceListActivity list, int listId, String mac) throws Exception {
        ListView lv = (ListView) list.findViewById(listId);
        // Builds a fresh row from the adapter rather than finding an on-screen child, so it works
        // whether or not the list has been laid out.
        return lv.getAdapter().getView(position(lv, mac), null, lv);
    }

    static void tap(DeviceListActivity list, int listId, String mac) throws Exception {
        ListView lv = (ListView) list.findViewById(listId);
        int i = position(lv, mac);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static String status(DeviceListActivity list, int listId, String mac) throws Exception {
        return ((TextView) row(list, listId, mac).findViewById(R.id.device_status)).getText().toString();
    }

    @Test
    public void firstStartFindsSavesAndListsTheDevicesAndAMissingOneIsOffline() throws Exception {
        // The three-device LAN comes from the test resources.
        System.setProperty("stubs.devices", getClass().getResource("/lan_three.json").getPath());
        DeviceListActivity list = devicesTab();
        String local = "Local";
        assertEquals(local, status(list, R.id.sp2_listview, "02:00:00:00:01:01"));
        assertEquals(local, status(list, R.id.ms3_listview, "02:00:00:00:01:02"));
        assertEquals(local, status(list, R.id.sl_listview, "02:00:00:00:01:03"));
        Set<String> saved = new HashSet<String>();
        // Reads what the scan saved through the activity's own database helper.
        for (ManageDevice d : new ManageDeviceDao(list.getHelper()).queryForAll()) saved.add(d.getDeviceMac());
        assertTrue(saved.contains("02:00:00:00:01:01") && saved.contains("02:00:00:00:01:02")
                && saved.contains("02:00:00:00:01:03"));

        // the lamp is gone from the LAN at the next start
        System.setProperty("stubs.devices", getClass().getResource("/lan_two.json").getPath());
        list = devicesTab();
        assertEquals("Offline", status(list, R.id.sl_listview, "02:00:00:00:01:03"));
        assertEquals(local, status(list, R.id.sp2_listview, "02:00:00:00:01:01"));
        // The expected message comes from the app's resources, so the check does not hang on one
        // translation.
        String timedOut = list.getString(R.string.err_time_out);
        tap(list, R.id.sl_listview, "02:00:00:00:01:03");
        // Polls up to 100 times, 50 ms apart, for the time-out toast.
        for (int t = 0; t < 100 && !timedOut.equals(ShadowToast.getTextOfLatestToast()); t++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(timedOut, ShadowToast.getTextOfLatestToast());
    }
}
