/*
 * Drives the alarm host's sensor screens and checks both the screens and the host stub. Sensor
 * states come from the stubs.s1.sensors system property, and each change shows up after poll().
 * Sensors are added by drawing a QR code to a PNG with ZXing and handing it to the scan screen as
 * a picked photo; scanQr then passes the home screen's new intent on. assertRow and row read list
 * rows through the adapter, and done() finds the add dialog's button. Other tests step through the
 * rename, guard, delay, more-info, delete and device-info screens and then read the stored sensor
 * back.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.S1EditSensorNameActivity;
import com.norvidor.honyar.activity.S1PartsBeUsedActivity;
import com.norvidor.honyar.activity.S1PartsInfoActivity;
import com.norvidor.honyar.activity.S1SensorDeviceInfoActivity;
import com.norvidor.honyar.activity.S1SensorInfoActivity;
import com.norvidor.honyar.activity.S1SensorMoreInfoActivity;
import com.norvidor.honyar.activity.S1SetPartsInfoActivity;
import com.norvidor.honyar.activity.S1SingleSensorHistoryActivity;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.scan.main.S1QrScanActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import stubs.lan.Lan;

/** Alarm host 10018: the sensor list with each sensor's state, adding sensors by their QR code, sensor settings. */
@RunWith(RobolectricTestRunner.class)
public class S1SensorsTest extends S1App {

    /** Row i of a sensor list shows "name|state" (the states come from the cloud catalogue a little later). */
    static void assertRow(final ListView lv, final int i, final String expected) throws Exception {
        // Waits for both the row count and the text, because rows and their catalogue states
        // arrive at different times; the assert after it gives a failure that shows the actual
        // row.
        waitFor(new Cond() { public boolean ok() { return lv.getCount() > i && expected.equals(String.join("|", row(lv, i))); } });
        assertEquals(expected, String.join("|", row(lv, i)));
    }

    static String[] row(ListView lv, int i) {
        // Only the name is trimmed, and the state is taken as shown.
        View v = lv.getAdapter().getView(i, null, lv);
        return new String[] {((TextView) v.findViewById(R.id.sensor_type)).getText().toString().trim(),
                String.valueOf(((TextView) v.findViewById(R.id.sensor_state)).getText())};
    }

    @Test
    public void listShowsEachSensorsStateAsTheHostReportsIt() throws Exception {
        // Example from this test: value 0 shows as closed or quiet and value 1 as open or motion,
        // for sensors 1 and 2.
        System.setProperty("stubs.s1.sensors", "1=0,2=0");
        S1HomeActivity a = openHost("02:00:00:00:0c:04");
        settle(1000);
        ListView lv = (ListView) a.findViewById(R.id.sensor_listview);
        assertEquals(2, lv.getCount());
        assertRow(lv, 0, "Back door|closed");
        assertRow(lv, 1, "Garage|quiet");
        // Changing the property and polling makes the host report the new states, and the rows
        // follow.
        System.setProperty("stubs.s1.sensors", "1=1,2=1");
        poll();
        assertRow(lv, 0, "Back door|open");
        assertRow(lv, 1, "Garage|motion");
    }

    @Test
    public void qrCodeAddsTwoSensorsAndSetsWhereTheLastIsUsed() throws Exception {
        String mac = "02:00:00:00:0c:03";
        S1HomeActivity a = openHost(mac);
        // the user picks a photo of the QR code of two sensors: a door contact (0x31) and a motion sensor (0x21)
        scanQr(a, "BL00013100002003-BL00012100002004");
        final String yes = a.getString(R.string.yes); // the add dialog's button once both sensors are added
        // The dialog's button reads "yes" only once both sensors are added, so the button's text
        // is waited for.
        waitFor(new Cond() { public boolean ok() { return done() != null && yes.equals(done().getText().toString()); } });
        click(done());

        S1PartsInfoActivity parts = next(S1PartsInfoActivity.class).get();
        // The parts screen shows the last of the two scanned sensors.
        assertEquals("Motion sensor", ((TextView) parts.findViewById(R.id.s1_accessories_type_view)).getText().toString());
        click(parts.findViewById(R.id.btn_s1_at_home_warning)); // away (new sensors: 2) -> away and at home
        click(parts.findViewById(R.id.btn_right));
        ActivityController<S1SetPartsInfoActivity> set = next(S1SetPartsInfoActivity.class);
        click(set.get().findViewById(R.id.used_place_layout));
        S1PartsBeUsedActivity place = next(S1PartsBeUsedActivity.class).get();
        ListView places = (ListView) place.findViewById(R.id.place_lsit);
        places.performItemClick(null, 1, 1);
        // The place is replayed into the settings screen as a result, since the picker's finish is
        // not delivered by itself.
        sh(set.get()).receiveResult(sh(set.get()).getNextStartedActivityForResult().intent,
                sh(place).getResultCode(), sh(place).getResultIntent());
        click(set.get().findViewById(R.id.btn_right));
        // Saving goes back by starting the home screen, waited for for up to 8000.
        assertEquals(S1HomeActivity.class.getName(), Stands.nextStarted(8000).getComponent().getClassName());
        poll();
        ListView lv = (ListView) a.findViewById(R.id.sensor_listview);
        assertEquals(2, lv.getCount());
        assertRow(lv, 0, "Door contact|closed");
        assertRow(lv, 1, "Motion sensor|quiet");
        // Index 1 in the app's sensor list is the motion sensor. Protect 3 follows the
        // away-and-at-home click, and use 2 is place row 1, the same value the device-info test
        // gets from that row.
        S1SensorInfo motion = RmtApplaction.mControlDevice.getS1SensorInfoList().get(1);
        assertEquals(8196, motion.getDevice_id());
        assertEquals(3, motion.getProtect());
        assertEquals(2, motion.getUse());
    }

    @Test
    public void sensorsTheHostFailsToAddOpenNoDetailsPage() throws Exception {
        S1HomeActivity a = openHost("02:00:00:00:0c:08");
        // Swaps the stub device list and reloads it, so the host is gone when the code is scanned.
        System.setProperty("stubs.devices", "src/test/resources/m1-devices.json"); // the host leaves the LAN
        Lan.get().reload();
        scanQr(a, "BL00013100002003");
        // Waits until the dialog's first entry has add state 2, which this test reaches with the
        // host gone.
        waitFor(new Cond() { public boolean ok() { return done() != null && ((S1CloudSensorInfo) ((ListView) ShadowDialog
                .getLatestDialog().findViewById(R.id.content_list)).getItemAtPosition(0)).getAddState() == 2; } });
        settle(500);
        click(done());
        // Pressing the button starts no screen within 1000.
        assertNull(Stands.nextStarted(1000));
    }

    /** From the home screen's add button: the user picks a photo of this QR code, and the home screen takes it. */
    void scanQr(S1HomeActivity a, String qr) throws Exception {
        click(a.findViewById(R.id.btn_add_sensor));
        S1QrScanActivity scan = next(S1QrScanActivity.class).get();
        click(scan.findViewById(R.id.btn_pick_image));
        Uri photo = Uri.parse("content://photos/qr.png");
        // Registers the PNG under a content URI, so the content resolver serves its bytes when the
        // scan screen opens the picked photo.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(qrPng(qr)));
        ShadowActivity.IntentForResult pick = sh(scan).getNextStartedActivityForResult();
        // Answers the photo picker with RESULT_OK and the URI, as a gallery would.
        sh(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent back = Stands.nextStarted(3000);
        assertEquals(S1HomeActivity.class.getName(), back.getComponent().getClassName());
        // The scan screen hands the code to the home screen by a new start, which is passed on to
        // the home controller.
        home.newIntent(back);
        poll();
    }

    @Test
    public void sensorSettingsRenameGuardDelayMoreInfoAndDelete() throws Exception {
        S1HomeActivity a = openHost("02:00:00:00:0c:06");
        ((ListView) a.findViewById(R.id.sensor_listview)).performItemClick(null, 0, 0);
        S1SingleSensorHistoryActivity history = next(S1SingleSensorHistoryActivity.class).get();
        click(history.findViewById(R.id.btn_right));
        S1SensorInfoActivity info = next(S1SensorInfoActivity.class).get();
        settle(300);

        click(info.findViewById(R.id.sensor_name_layout));
        S1EditSensorNameActivity edit = next(S1EditSensorNameActivity.class).get();
        EditText name = (EditText) edit.findViewById(R.id.sensor_name);
        // An empty name gives the empty-name error. The 23-character name then gives the length
        // error, and the 11-character "Garden shed" is accepted.
        name.setText("");
        click(edit.findViewById(R.id.btn_right));
        assertEquals(edit.getString(R.string.err_null_name), ShadowToast.getTextOfLatestToast());
        name.setText("Shed by the garden gate");
        click(edit.findViewById(R.id.btn_right));
        assertEquals(edit.getString(R.string.error_s1_name_length), ShadowToast.getTextOfLatestToast());
        name.setText("Garden shed");
        click(edit.findViewById(R.id.btn_right));
        assertTrue(edit.isFinishing());
        // The new name reaches the info screen as a replayed result.
        sh(info).receiveResult(sh(info).getNextStartedActivityForResult().intent, sh(edit).getResultCode(),
                sh(edit).getResultIntent());
        assertEquals("Garden shed", ((TextView) info.findViewById(R.id.sensor_name_view)).getText().toString());

        click(info.findViewById(R.id.btn_out_home_warning)); // away only -> none
        assertEquals(R.drawable.switch_off_common, bg(info.findViewById(R.id.btn_out_home_warning)));
        click(info.findViewById(R.id.btn_at_home_warning)); // none -> away and at home
        assertEquals(R.drawable.switch_on_common, bg(info.findViewById(R.id.btn_out_home_warning)));
        click(info.findViewById(R.id.state_change_delay_layout));
        // Picks entry 1 of the delay choices, and the view must show entry 1 of the same string
        // array.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle(400);
        assertEquals(info.getResources().getStringArray(R.array.s1_sensor_state_change_delay_array)[1],
                ((TextView) info.findViewById(R.id.state_change_delay_view)).getText().toString());

        click(info.findViewById(R.id.more_info_layout));
        S1SensorMoreInfoActivity more = next(S1SensorMoreInfoActivity.class).get();
        settle(300);
        // The more-info list's first row shows the battery level.
        assertRow((ListView) more.findViewById(R.id.sub_sensor_listview), 0, "Battery|95%");

        S1SensorInfo shed = host("02:00:00:00:0c:06").sensors().get(0);
        // trim also drops trailing NULs and other characters at or below space that the name's
        // byte array may hold.
        assertEquals("Garden shed", new String(shed.getName(), "UTF-8").trim());
        // Protect 3 matches the last switch step, away and at home.
        assertEquals(3, shed.getProtect());

        click(info.findViewById(R.id.btn_delete));
        // Deleting goes back by starting the home screen; afterwards the list is empty and the
        // add-sensor button shows.
        assertEquals(S1HomeActivity.class.getName(), Stands.nextStarted(8000).getComponent().getClassName());
        poll();
        assertEquals(0, ((ListView) a.findViewById(R.id.sensor_listview)).getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add_sensor).getVisibility());
    }

    @Test
    public void deviceInfoSavedAgainWithoutAPickKeepsThePlace() throws Exception {
        S1HomeActivity a = openHost("02:00:00:00:0c:04");
        settle(1000);
        ((ListView) a.findViewById(R.id.sensor_listview)).performItemClick(null, 1, 1); // Garage
        click(next(S1SingleSensorHistoryActivity.class).get().findViewById(R.id.btn_right));
        S1SensorInfoActivity info = next(S1SensorInfoActivity.class).get();
        settle(300);
        // The first visit picks place row 1. The second saves untouched and must keep use 2 rather
        // than clear it.
        for (int visit = 0; visit < 2; visit++) { // the place is picked, then the screen is saved as it is
            click(info.findViewById(R.id.device_info_layout));
            final S1SensorDeviceInfoActivity dev = next(S1SensorDeviceInfoActivity.class).get();
            // Each visit's request is taken before saving, so the result is replayed into the
            // request of that same visit.
            Intent open = sh(info).getNextStartedActivityForResult().intent;
            if (visit == 0) {
                click(dev.findViewById(R.id.place_layout));
                S1PartsBeUsedActivity place = next(S1PartsBeUsedActivity.class).get();
                ((ListView) place.findViewById(R.id.place_lsit)).performItemClick(null, 1, 1);
                sh(dev).receiveResult(sh(dev).getNextStartedActivityForResult().intent, sh(place).getResultCode(),
                        sh(place).getResultIntent());
            }
            click(dev.findViewById(R.id.btn_right));
            // The device-info screen saves and finishes only after a wait, so its result is read
            // after it is finishing.
            waitFor(new Cond() { public boolean ok() { return dev.isFinishing(); } });
            sh(info).receiveResult(open, sh(dev).getResultCode(), sh(dev).getResultIntent());
        }
        assertEquals(2, host("02:00:00:00:0c:04").sensors().get(1).getUse());
    }

    static Button done() {
        // Returns null when no dialog has been shown; otherwise it returns the latest dialog's
        // cancel button, which the add dialog relabels to "yes".
        return ShadowDialog.getLatestDialog() == null ? null
                : (Button) ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancle_button);
    }

    static byte[] qrPng(String text) throws Exception {
        // ZXing draws a 240 by 240 matrix, and each cell is set as a black or white pixel at the
        // same x and y.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect, and the bytes decode back to the
        // same pixels.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
