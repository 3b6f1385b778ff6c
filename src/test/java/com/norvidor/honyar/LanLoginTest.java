/*
 * Checks that tapping a device row logs in and starts the matching control screen for each device
 * family on the stub LAN. It also checks that what the login reads ends up on
 * RmtApplaction.mControlDevice. open taps a row, waits for the started intent, confirms the tapped
 * mac became the control device and returns the started class name. The second test changes the
 * name a stub plug reports and checks that the name is both held in memory and saved.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.activity.Ms4ControlActivity;
import com.norvidor.honyar.activity.NewSwitch2Activity;
import com.norvidor.honyar.activity.RmTempListActivity;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.SlMainControlActivity;
import com.norvidor.honyar.activity.Sp2ControlActivity;
import com.norvidor.honyar.activity.Sp2MeterHonyarControlActivity;
import com.norvidor.honyar.db.dao.ManageDeviceDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.lan.Device;
import stubs.lan.Lan;

/** Tapping a device row logs in (the family's state query) and opens the family's control screen. */
@RunWith(RobolectricTestRunner.class)
public class LanLoginTest {
    @Before
    public void host() {
        Stands.start();
    }

    private static String open(DeviceListActivity list, int listId, String mac) throws Exception {
        LanDiscoveryTest.tap(list, listId, mac);
        // Waits up to 8 s for the login to start a screen.
        Intent i = Stands.nextStarted(8000);
        // Checking the mac ties the started screen to the tapped row, since the control device is
        // shared state that each login replaces.
        assertEquals(mac, RmtApplaction.mControlDevice.getDeviceMac());
        return i.getComponent().getClassName();
    }

    @Test
    public void eachFamilyLogsInAndOpensItsControlScreen() throws Exception {
        DeviceListActivity list = LanDiscoveryTest.devicesTab();
        // The plug is switched on through the stub before the tap, so the login's state query
        // should read 1.
        Lan.get().send("02:00:00:00:00:01", BLNetworkDataParse.getInstance().BLSP2SwitchControlBytes(1), Device.V2);
        assertEquals(Sp2ControlActivity.class.getName(), open(list, R.id.sp2_listview, "02:00:00:00:00:01"));
        assertEquals(1, RmtApplaction.mControlDevice.getSwitchState());
        assertEquals(Sp2MeterHonyarControlActivity.class.getName(), open(list, R.id.sp2_listview, "02:00:00:00:00:02"));
        assertEquals(Ms4ControlActivity.class.getName(), open(list, R.id.ms3_listview, "02:00:00:00:00:03"));
        assertEquals(NewSwitch2Activity.class.getName(), open(list, R.id.switch_listview, "02:00:00:00:00:04"));
        assertEquals(SlMainControlActivity.class.getName(), open(list, R.id.sl_listview, "02:00:00:00:00:05"));
        assertEquals(RmTempListActivity.class.getName(), open(list, R.id.rm2_listview, "02:00:00:00:00:06"));
        // The rm2 device's login reads its temperature, checked to within 0.01.
        assertEquals(24.5f, RmtApplaction.mControlDevice.getTemp(), 0.01f);
        assertEquals(S1HomeActivity.class.getName(), open(list, R.id.s1_listview, "02:00:00:00:00:07"));
        // Sensor names are held as bytes and decoded as UTF-8.
        assertEquals("Front door", new String(RmtApplaction.mControlDevice.getS1SensorInfoList().get(0).getName(), "UTF-8"));
        assertEquals(M1HomeActivity.class.getName(), open(list, R.id.m1_listview, "02:00:00:00:00:08"));
        assertEquals("SD card", RmtApplaction.mControlDevice.getM1Info().getM1BindSourceResult().getMap().get(0).getName());
    }

    @Test
    public void aNameThePlugReportsIsSavedAndShownAtLogin() throws Exception {
        DeviceListActivity list = LanDiscoveryTest.devicesTab();
        // The name is changed before the tap and put back in finally, so later tests see the
        // stub's usual name.
        Lan.get().device("02:00:00:00:00:01").name = "Desk";
        try {
            assertEquals(Sp2ControlActivity.class.getName(), open(list, R.id.sp2_listview, "02:00:00:00:00:01"));
        } finally {
            Lan.get().device("02:00:00:00:00:01").name = "Plug";
        }
        assertEquals("Desk", RmtApplaction.mControlDevice.getDeviceName());
        // The DAO lookup shows the reported name was saved to the database, not only set on the
        // control device.
        assertEquals("Desk", new ManageDeviceDao(list.getHelper()).getDeviceByMac("02:00:00:00:00:01").getDeviceName());
    }
}
