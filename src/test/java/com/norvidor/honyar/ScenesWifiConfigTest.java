/*
 * Drives the app's add-device screens against a simulated Wi-Fi and LAN, checking that a new
 * device joins the LAN only after a correct password. joinWifi sets what WifiManager reports,
 * onLan asks the simulated LAN whether a MAC has appeared, and addDevice walks from the device tab
 * through the type picker and the guide to the set-up screen. Both tests start from the tab host
 * inherited from ScenesApp and use its click, next, settle and choose helpers. The second test
 * reaches the set-up screen from the more tab, which skips the type picker.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.WifiConfigActivity;
import com.norvidor.honyar.activity.WifiConfigDeviceTypeGuideActivity;
import com.norvidor.honyar.activity.WifiConfigGuidanceActivity;
import com.norvidor.honyar.activity.WifiExpertConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.lan.Device;
import stubs.lan.Lan;

/** A new device set up onto the phone's Wi-Fi and through its own access point; it then is on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class ScenesWifiConfigTest extends ScenesApp {

    /** The host: the phone is on that Wi-Fi network (its gateway the loopback address). */
    static void joinWifi(String ssid) {
        // Each call builds a fresh WifiInfo, so a later call replaces the network name reported
        // earlier rather than adding a second one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // Only WifiManager is changed here and no connectivity broadcast goes out, so the
        // access-point test sends one itself after switching networks.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    static boolean onLan(String mac) {
        // A linear search over what the simulated LAN has found so far. An empty list gives false,
        // and MACs are compared exactly, letter case included.
        for (Device d : Lan.get().found()) if (d.mac.equals(mac)) return true;
        return false;
    }

    /** The device tab's add button, the device-type picker and the guide up to the set-up screen. */
    WifiConfigActivity addDevice() throws Exception {
        // The add button is looked up in the tab host's current activity, so the device tab must
        // already be showing. The first test selects it before calling this.
        click(tabs.get().getCurrentActivity(), R.id.btn_add_device);
        click(next(WifiConfigDeviceTypeGuideActivity.class).get(), R.id.btn_single);
        click(next(WifiConfigGuidanceActivity.class).get(), R.id.btn_next);
        return next(WifiConfigActivity.class).get();
    }

    @Test
    public void aDeviceTakesThePhonesWifiOnlyWithItsPasswordAndJoinsTheLan() throws Exception {
        joinWifi("HomeWiFi");
        tabs.get().findViewById(R.id.main_tab_myExam).performClick();
        settle(100);
        WifiConfigActivity config = addDevice();
        // the screen fills in the network name (Android 15 quotes getSSID) without its quotes
        assertEquals("HomeWiFi", ((EditText) config.findViewById(R.id.ssid_value)).getText().toString());

        ((EditText) config.findViewById(R.id.pass)).setText("wrong");
        // A wrong password must bring the config_fail message and leave the device's MAC absent
        // from the LAN.
        click(config, R.id.submit);
        settle(500);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(config.getString(R.string.config_fail), shadowOf(d).getMessage().toString());
        assertFalse(onLan("02:00:00:00:06:11"));

        // The failure dialog is answered with its first choice, which returns to the set-up screen
        // so the same form can be submitted again.
        choose(0);
        ((EditText) config.findViewById(R.id.pass)).setText("secret");
        click(config, R.id.submit);
        settle(500);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        // On success the configFal message is shown, and only now does the device appear on the
        // LAN.
        assertEquals(config.getString(R.string.configFal), shadowOf(d).getMessage().toString());
        assertTrue(onLan("02:00:00:00:06:11"));
        choose(0);
        // This local name hides the inherited tabs only inside this test, and addDevice below
        // still reads the field. The started tab host must carry INTENT_CONFIG 1, and the default
        // of 0 makes a missing extra fail.
        Intent tabs = Stands.nextStarted(1000);
        assertEquals(HonyarTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals(1, tabs.getIntExtra("INTENT_CONFIG", 0));
        // Opening the set-up screen again shows the last password that worked, so the screen keeps
        // it between visits.
        assertEquals("secret", ((EditText) addDevice().findViewById(R.id.pass)).getText().toString());
    }

    @Test
    public void aDeviceInAccessPointModeListsNetworksAndTakesTheChosenOne() throws Exception {
        joinWifi("HomeWiFi");
        tabs.get().findViewById(R.id.main_tab_message).performClick();
        settle(100);
        // The more tab's add entry goes straight to the guide, without the device-type picker that
        // addDevice passes through.
        click(tabs.get().getCurrentActivity(), R.id.more_add_new_device);
        click(next(WifiConfigGuidanceActivity.class).get(), R.id.btn_next);
        WifiConfigActivity config = next(WifiConfigActivity.class).get();
        // The access-point entry stays hidden until btn_more is pressed.
        assertFalse(config.findViewById(R.id.layout_ap_config).isShown());
        click(config, R.id.btn_more);
        assertTrue(config.findViewById(R.id.layout_ap_config).isShown());
        click(config, R.id.layout_ap_config);
        WifiExpertConfigActivity ap = next(WifiExpertConfigActivity.class).get();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ap.getString(R.string.message_link_broadlink_wifi), shadowOf(d).getMessage().toString());
        choose(0);
        // The dialog's first choice sends the user to the system Wi-Fi settings to join the
        // device's own network.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Switching to the device's provisioning network and broadcasting the connectivity change
        // imitates the user's return from settings. The screen then lists two networks, with
        // OfficeWiFi second.
        joinWifi("BroadlinkProv_0612");
        ap.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(1000);
        ListView list = (ListView) ap.findViewById(R.id.wifi_list);
        assertEquals(2, list.getCount());
        assertEquals("OfficeWiFi", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.wifi_name)).getText().toString());
        // Picking position 1 opens a popup that names the chosen network; its password field and
        // yes button finish the set-up.
        list.performItemClick(null, 1, 1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View p = pop.getContentView();
        assertEquals(ap.getString(R.string.format_config_to, "OfficeWiFi"), ((TextView) p.findViewById(R.id.config_to)).getText().toString());
        ((EditText) p.findViewById(R.id.pass)).setText("office1");
        clickView(p.findViewById(R.id.yes));
        settle(1000);
        // Success shows the configSuc toast, closes the screen and puts the second device on the
        // LAN.
        assertEquals(ap.getString(R.string.configSuc), ShadowToast.getTextOfLatestToast());
        assertTrue(ap.isFinishing());
        assertTrue(onLan("02:00:00:00:06:12"));
    }
}
