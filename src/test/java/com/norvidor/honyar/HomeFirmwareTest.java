/*
 * Drives the firmware screens reached from a device row with Robolectric. follow taps the device's
 * row on the devices tab, builds each activity the program starts with show, then presses the
 * given ids in turn, one started screen per id. The lamp test checks the version text, flips
 * auto-update, refuses one forced URL and accepts another. The strip test waits for
 * RmtApplaction.mVersionUpdateInfo to hold both the device and server versions before it opens the
 * newer update screen and updates.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.FirmwareUpdateActivity;
import com.norvidor.honyar.activity.NewDeviceFirmwareUpdateActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Device;
import stubs.lan.Lan;

/** Firmware version and update, from a device's settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeFirmwareTest {
    @Before
    public void host() {
        Stands.start();
    }

    /** Opens the device, then each screen the program starts next after pressing ids. */
    private static Activity follow(int list, String mac, int... ids) throws Exception {
        // The list id picks which device list the row must show in; HomeStart.devices polls up to
        // 10000 ms for the row.
        Activity devices = HomeStart.devices(HomeStart.tabs(), list, mac);
        HomeStart.tapRow((ListView) devices.findViewById(list), mac);
        // The row tap itself starts a screen, so one screen is built before any id is pressed;
        // e.g. ids btn_more, set_firmware_update_layout lead through three screens, and the last
        // is returned.
        Activity a = show(Stands.nextStarted(5000));
        for (int id : ids) {
            HomeStart.click(a, id);
            // Each press must start a new activity within 5000 ms; only the newest screen is kept,
            // and earlier ones are left as built.
            a = show(Stands.nextStarted(5000));
        }
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent i) throws Exception {
        // Builds the activity named by the intent's explicit component and runs it through setup
        // to resumed; an intent without a component fails here.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /**
     * Polls until the latest toast text equals text, failing with HomeStart.await's timeout after
     * 5000 ms.
     */
    private static void toast(final String text) throws Exception {
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    @Test
    public void v2DeviceShowsItsVersionSetsAutoUpdateAndTakesAForcedBinUrl() throws Exception {
        // Row tap, then btn_more, then set_firmware_update_layout must end on
        // FirmwareUpdateActivity.
        final Activity a = follow(R.id.sl_listview, HomeStart.LAMP, R.id.btn_more, R.id.set_firmware_update_layout);
        assertEquals(FirmwareUpdateActivity.class, a.getClass());
        Device lamp = Lan.get().device(HomeStart.LAMP);
        final String shown = a.getString(R.string.format_version, lamp.firmware);
        // The expected text is format_version filled with the stub lamp's firmware; it is polled
        // because the screen may set it after being built.
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown.equals(((TextView) a.findViewById(R.id.firmware_version)).getText().toString());
            }
        }, 5000);
        int auto = lamp.autoUpdate;
        HomeStart.click(a, R.id.btn_auto_update);
        toast(a.getString(R.string.set_success));
        // 1 - auto expects a flip between 0 and 1: auto 1 must become 0, auto 0 must become 1.
        assertEquals(1 - auto, lamp.autoUpdate);

        HomeStart.click(a, R.id.btn_force_update_show);
        assertEquals(View.VISIBLE, a.findViewById(R.id.force_layout).getVisibility());
        int before = lamp.firmware;
        ((EditText) a.findViewById(R.id.force_update_url)).setText("http://firmware.example/bin/lamp.zip");
        HomeStart.click(a, R.id.btn_force_update);
        // The .zip URL is refused at once with the err_url toast, so it is read without waiting.
        assertEquals(a.getString(R.string.err_url), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.force_update_url)).setText("http://firmware.example/bin/lamp.bin");
        HomeStart.click(a, R.id.btn_force_update);
        // The .bin URL goes through, and success is reported as an alert message rather than a
        // toast, so the alert is polled.
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.getString(R.string.update_success).equals(HomeStart.alertMessage());
            }
        }, 5000);
        // The stub lamp's firmware rises by exactly one per forced update, and the screen's
        // version text follows it.
        assertEquals(before + 1, lamp.firmware);
        assertEquals(a.getString(R.string.format_version, before + 1),
                ((TextView) a.findViewById(R.id.firmware_version)).getText().toString());
    }

    @Test
    public void newDeviceUpdatesToTheServersVersion() throws Exception {
        Activity settings = follow(R.id.ms3_listview, HomeStart.STRIP, R.id.btn_setting);
        final Device strip = Lan.get().device(HomeStart.STRIP);
        final int before = strip.firmware;
        HomeStart.await(new Callable<Boolean>() { // the settings screen asks the device and the server
            public Boolean call() {
                // Both the device's current version and the server's update path must have arrived
                // before the update screen is opened.
                return RmtApplaction.mVersionUpdateInfo.getWifi_version_now() == before
                        && "http://cloud.example/bin/ms4_v12.bin".equals(RmtApplaction.mVersionUpdateInfo.getUpdatePath());
            }
        }, 5000);
        HomeStart.click(settings, R.id.set_firmware_update_layout);
        final Activity a = show(Stands.nextStarted(5000));
        assertEquals(NewDeviceFirmwareUpdateActivity.class, a.getClass());
        // The newer screen shows versions as V plus the number, e.g. firmware 11 shows V11.
        assertEquals("V" + before, ((TextView) a.findViewById(R.id.firmware_version)).getText().toString());
        assertEquals("V12", ((TextView) a.findViewById(R.id.remote_version)).getText().toString()); // stubs/http/firmware.json
        HomeStart.click(a, R.id.btn_auto_update);
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits up to 25000 ms; the instanceof check keeps alertMessage from casting a
                // dialog that is not an AlertDialog.
                return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                        && a.getString(R.string.update_success).equals(HomeStart.alertMessage());
            }
        }, 25000);
        // The stub strip's firmware and the shown text both move up by one, e.g. V11 becomes V12.
        assertEquals(before + 1, strip.firmware);
        assertEquals("V" + (before + 1), ((TextView) a.findViewById(R.id.firmware_version)).getText().toString());
    }
}
