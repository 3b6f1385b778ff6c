/*
 * Checks the key-number logic the IR screens rest on, with no device or LAN involved. It covers
 * IrData's conversion of a remote's key list for download and its AC lookups, IrData's free-number
 * search, IrJsonParse's key-name lookups, and IrControl framing a key. The v1 and v3 checks pass
 * only if the number the download gives each key name equals the number the AC screen's lookup
 * returns for the matching state.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calvirio.sdk.IrControl;
import com.calvirio.sdk.IrJsonParse;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.data.IrData;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The key grammar the IR-library controls rest on: the key numbers a remote's keys get when downloaded to the hub
    (IrData) against the ones its AC screen asks for, free remote numbers, and the key names the socket's AC screen
    looks up (IrJsonParse). */
@RunWith(RobolectricTestRunner.class)
public class IrLibraryKeysTest {

    /** key name -> key number, as IrData converts a remote's rc_command for the download (one key each). */
    static Map<String, String> numbers(IrData d, String converted) throws Exception {
        // The converted JSON maps each key name to an object whose "key" field holds its number.
        JSONObject keys = new JSONObject(converted);
        Map<String, String> m = new HashMap<String, String>();
        for (java.util.Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, keys.getJSONObject(k).getString("key"));
        }
        // Read after the conversion on the same d: its just_array must hold exactly one entry per
        // converted key.
        assertEquals(m.size(), d.just_array().length());
        return m;
    }

    @Test
    public void acKeysDownloadedToTheHubAreTheOnesItsScreenAsksFor() throws Exception {
        IrData d = new IrData();
        // v1 names join a mode and a temperature (ar26, ah30), beside plain names such as on, off,
        // aa and aw.
        Map<String, String> v1 = numbers(d, d.json_add_keyv1("{\"on\":{\"src\":\"01\"},\"off\":{\"src\":\"02\"},"
                + "\"ar26\":{\"src\":\"03\"},\"ah30\":{\"src\":\"04\"},\"aa\":{\"src\":\"05\"},\"aw\":{\"src\":\"06\"}}"));
        assertEquals(6, v1.size());
        // The screen's lookup for mode "ar" at 26 must give the number the download gave "ar26",
        // or the hub would be asked for a key it never stored.
        assertEquals(v1.get("ar26"), d.getIrAirConditionTempdata_v1("ar", 26));
        assertEquals(v1.get("ah30"), d.getIrAirConditionTempdata_v1("ah", 30));
        assertEquals(v1.get("off"), d.getIrAirConditiondata_v1("off"));
        assertEquals(v1.get("aw"), d.getIrAirConditiondata_v1("aw"));
        // Different keys must get different numbers.
        assertNotEquals(v1.get("on"), v1.get("off"));
        assertNotEquals(v1.get("aa"), v1.get("aw"));

        // v3 names are mode_speed_temperature_u_l_p. "a_s0__u1_l1_p0" has an empty temperature
        // field.
        Map<String, String> v3 = numbers(d, d.json_add_keyv3("{\"on\":{\"src\":\"01\"},\"off\":{\"src\":\"02\"},"
                + "\"r_s0_26_u1_l1_p0\":{\"src\":\"03\"},\"h_s2_18_u0_l1_p0\":{\"src\":\"04\"},"
                + "\"a_s0__u1_l1_p0\":{\"src\":\"05\"}}", "02"));
        assertEquals(v3.get("r_s0_26_u1_l1_p0"), d.getIrAirConditiondata_v3("r", "u1", "l1", "26", "s0"));
        assertEquals(v3.get("h_s2_18_u0_l1_p0"), d.getIrAirConditiondata_v3("h", "u0", "l1", "18", "s2"));
        // "off" is looked up with "*" in every other field.
        assertEquals(v3.get("off"), d.getIrAirConditiondata_v3("off", "*", "*", "*", "*"));
        assertNotEquals(v3.get("on"), v3.get("off"));
        assertNotEquals(v3.get("a_s0__u1_l1_p0"), v3.get("r_s0_26_u1_l1_p0"));
    }

    @Test
    public void aNewTvTakesTheFirstFreeNumberAfterTheAc() {
        IrData d = new IrData();
        // The cases show the search: empty gives 2, {1} gives 2, {1, 2} gives 3, {1, 2, 4} gives
        // the first gap 3, and {3, 4} gives 2. Number 1 is never returned in these cases.
        assertEquals(2, d.find_not_exit(new int[0]));
        assertEquals(2, d.find_not_exit(new int[] {1}));
        assertEquals(3, d.find_not_exit(new int[] {1, 2}));
        assertEquals(3, d.find_not_exit(new int[] {1, 2, 4}));
        assertEquals(2, d.find_not_exit(new int[] {3, 4}));
    }

    @Test
    public void theSocketsAcScreenLooksUpTheKeysOfItsState() throws Exception {
        IrJsonParse p = new IrJsonParse();
        // The keys mix v1 and v3 names, each with a distinct src, so each lookup shows which name
        // it matched.
        String keys = "{\"ar26\":{\"src\":\"a\"},\"aw\":{\"src\":\"b\"},\"r_s1_26_u1_l0_p0\":{\"src\":\"c\"},"
                + "\"a_s2__u1_l0_p0\":{\"src\":\"d\"},\"d_s1__u0_l1_p0\":{\"src\":\"e\"},\"*_*_*_u0_*_*\":{\"src\":\"f\"}}";
        assertEquals("a", p.getIrAirConditionTempdata_v1(keys, "ar", 26));
        assertEquals("b", p.getIrAirConditiondata_v1(keys, "aw"));
        assertEquals("c", p.getIrAirConditionTempdata_v3(keys, "r", "s1", 26, "u1", "l0", "p0"));
        assertEquals("d", p.getIrAirConditionTempdata_v3(keys, "a", "s2", 26, "u1", "l0", "p0")); // auto: no temperature
        assertEquals("e", p.getIrAirConditionTempdata_v3(keys, "d", "s3", 26, "u0", "l1", "p0")); // dry: always s1
        // The special lookup matches the literal name made of wildcards.
        assertEquals("f", p.getIrAirConditionTempdata_v3_special(keys, "*", "*", "*", "u0", "*", "*"));
    }

    @Test
    public void theSocketsCodeScreenFramesTheOnCodeAndGoesBack() {
        // mControlDevice is static and must be set before the activity starts; 20314 is the SP16
        // socket's type in IrLibrarySp16Test.
        RmtApplaction.mControlDevice = new ManageDevice();
        RmtApplaction.mControlDevice.setDeviceType((short) 20314);
        // Passes control data with a single "on" key, plus zip "1".
        IrControl c = Robolectric.buildActivity(IrControl.class, new Intent()
                .putExtra("Ir_ControlData", "{\"on\":{\"src\":\"0102\"}}").putExtra("Ir_zip", "1")).setup().get();
        c.findViewById(R.id.on).performClick();
        // The framed code shown ends with the key's src, 0102.
        assertEquals("a5a55a5ab8c004000300010102", ((EditText) c.findViewById(R.id.send_data)).getText().toString());
        c.findViewById(R.id.btn_back).performClick();
        assertTrue(c.isFinishing());
    }
}
