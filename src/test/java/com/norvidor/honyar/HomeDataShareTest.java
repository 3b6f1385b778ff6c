/*
 * Robolectric tests of moving home data between phones, with this one machine acting as both the
 * exporting and the importing phone. The main test seeds a scene item, a shortcut and two remotes,
 * exports, wipes those rows, then imports the single share it finds and checks each table is
 * refilled. Other tests run the restore directly on a hand-written older backup, start and stop
 * the export while its UDP port is already bound, and import with no phone answering. Every test
 * first runs Stands.start() from the @Before method.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.RmTempListActivity;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.receiver.HttpService;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Export to another phone and import from it; both phones are this machine (broadcast to 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class HomeDataShareTest {
    /**
     * Runs before each test method, so every test begins only after Stands.start() has run.
     */
    @Before
    public void host() {
        Stands.start();
    }

    @Test
    public void exportedDataIsFoundDownloadedAndRefillsTheTables() throws Exception {
        // The devices tab supplies the database helper for the DAOs below, and the message tab
        // holds the more_data_out and more_data_in buttons.
        HonyarTabActivity tabs = HomeStart.tabs();
        BaseActivity list = (BaseActivity) HomeStart.devices(tabs, R.id.ms3_listview, HomeStart.STRIP);
        Activity a = HomeStart.tab(tabs, R.id.main_tab_message);
        // the host's part: this phone's DHCP lease on the Wi-Fi (127.0.0.1, an int in network order)
        android.net.DhcpInfo lease = new android.net.DhcpInfo();
        // Worked example: read as a little-endian int, 0x0100007f has the bytes 7f 00 00 01 in
        // that order, giving 127.0.0.1.
        lease.ipAddress = 0x0100007f;
        // Sets the lease on the shadowed WifiManager of the tab's context, so code asking the
        // Wi-Fi service for DHCP info gets 127.0.0.1.
        shadowOf((android.net.wifi.WifiManager) a.getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(lease);
        final ManageDeviceDao devices = new ManageDeviceDao(list.getHelper());
        ManageDevice plug = devices.getDeviceByMac(HomeStart.PLUG);
        ManageDevice strip = devices.getDeviceByMac(HomeStart.STRIP);
        SceneContentDataDao items = new SceneContentDataDao(list.getHelper());
        // The strip goes into scene 1 with a shortcut; its sub-device id is set to 2 so the
        // restored item can be told apart by the sum checked near the end.
        SceneContentData item = HomeEditDeviceTest.useInSceneAndShortcut(list, strip);
        item.setSubDevId(2);
        items.update(item);
        // two remotes on the RM, as the remote screens save them
        ManageDevice rm = devices.getDeviceByMac(HomeStart.REMOTE);
        SubIRTableDataDao remotes = new SubIRTableDataDao(list.getHelper());
        for (String name : new String[] {"TV", "Fan"}) {
            SubIRTableData r = new SubIRTableData();
            // Ids come from countOf() + 1, so on an empty table TV gets id 1 and Fan gets id 2.
            r.setId(remotes.countOf() + 1);
            r.setDeviceId(rm.getId());
            r.setDeviceMac(rm.getDeviceMac());
            r.setName(name);
            r.setIcon(name + ".png");
            remotes.create(r);
        }

        // export: the zip is served on 48815 and the UDP answer runs on 48831
        HomeStart.click(a, R.id.more_data_out);
        final Activity more = a;
        // After the export click, this polls for up to 10 s until the latest dialog is a visible
        // alert with the put_out_dataing message.
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && more.getString(R.string.put_out_dataing).equals(HomeStart.alertMessage());
            }
        }, 10000);
        // The export only records the intent for HttpService, since Robolectric does not run
        // started services, so the test builds and creates the service from that intent itself.
        Intent service = HomeStart.startedService(HttpService.class);
        ServiceController<HttpService> http = Robolectric.buildService(HttpService.class, service).create();
        // Kept so it can be closed at the end; it stays open while this same phone imports the
        // share.
        AlertDialog exporting = (AlertDialog) ShadowDialog.getLatestDialog();

        // this phone's tables change after the export
        devices.delete(plug);
        // With the plug, the scene item, all shortcuts and all remotes removed, each later
        // assertion can only pass if the import restores that row.
        items.delete(item);
        new ShortcutDataDao(list.getHelper()).clearTable();
        remotes.delete(remotes.queryForAll());

        // The import searches for sharing phones; the await waits up to 15 s for a list dialog
        // with exactly one entry, the export served by this machine.
        HomeStart.click(a, R.id.more_data_in);
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && ((AlertDialog) d).getListView() != null
                        && ((AlertDialog) d).getListView().getCount() == 1;
            }
        }, 15000);
        // Choosing that one phone starts the download and restore; the next await waits for its
        // progress dialog to close.
        HomeStart.chooseItem(0);
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !ShadowDialog.getLatestDialog().isShowing(); // the import's progress dialog
            }
        }, 15000);
        // The plug must be known to Lan again (netState 1) as well as being back in the table with
        // its old name.
        assertEquals(1, stubs.lan.Lan.get().netState(HomeStart.PLUG));
        assertEquals(plug.getDeviceName(), devices.getDeviceByMac(HomeStart.PLUG).getDeviceName());
        // Sums the sub-device ids of the strip's items in the scene: one restored item with id 2
        // gives 2, a lost item gives 0 and a duplicated one gives 4.
        int subDevices = 0;
        for (SceneContentData c : items.querySceneContentBySceneId(item.getSceneId())) {
            if (c.getDeviceMac().equals(HomeStart.STRIP)) subDevices += c.getSubDevId();
        }
        assertEquals(2, subDevices);
        // The strip's shortcut with sub-device 0 must be back and carry the strip's device type.
        ShortcutData shortcut = new ShortcutDataDao(list.getHelper()).queryByMac(HomeStart.STRIP, strip.getId(), 0);
        assertEquals(strip.getDeviceType(), shortcut.getDeviceType());
        // the RM lists both remotes again
        HomeStart.tapRow((android.widget.ListView) list.findViewById(R.id.rm2_listview), HomeStart.REMOTE);
        // Opening the RM's row must list both remotes, which shows the SubIRTableData rows were
        // restored.
        RmTempListActivity rms = RemotesSteps.next(RmTempListActivity.class);
        assertEquals(2, ((android.widget.ListView) rms.findViewById(R.id.listview)).getCount());

        // closing the export dialog stops both servers
        exporting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button ends the export; after the main looper idles, the next stopped
        // service must be HttpService.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(HttpService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Binding 48831 throws if the UDP answer socket is still open, so the test fails there
        // rather than leaving the port taken for later tests.
        http.destroy();
        new DatagramSocket(48831).close();
    }

    @Test
    public void importOfABackupWithoutScreenSizeAndADeviceLackingAFieldKeepsTheDevices() throws Exception {
        BaseActivity list = (BaseActivity) HomeStart.devices(HomeStart.tabs(), R.id.ms3_listview, HomeStart.STRIP);
        ManageDeviceDao devices = new ManageDeviceDao(list.getHelper());
        // Device count before the restore; it must be the same afterwards, so a device record
        // without the terminal id is not dropped.
        long stored = devices.countOf();
        // Rebuilds the SharedData folder from scratch, so only the two JSON files written below
        // are present.
        java.io.File shared = new java.io.File(com.norvidor.honyar.common.Settings.CACHE_PATH, "SharedData");
        com.norvidor.honyar.common.FileUtils.deleteFile(shared);
        shared.mkdirs();
        // an older phone's backup: its device lacks the terminal id, and it has no phone_dpi file
        com.norvidor.honyar.common.FileUtils.saveStringToFile("[{\"id\":1,\"mac\":\"" + HomeStart.PLUG
                + "\",\"type\":\"10019\",\"name\":\"Old\"}]", shared + "/jsonDevice");
        // The button's x and y are given as the strings "12.5" and "30"; the asserts below expect
        // them parsed into the floats 12.5 and 30.
        com.norvidor.honyar.common.FileUtils.saveStringToFile("[{\"id\":7,\"subIRId\":1,\"index\":0,\"name\":\"Up\","
                + "\"x\":\"12.5\",\"y\":\"30\",\"type\":0,\"order\":0,\"background\":\"\"}]", shared + "/jsonButton");
        com.norvidor.honyar.db.dao.ButtonDataDao buttons = new com.norvidor.honyar.db.dao.ButtonDataDao(list.getHelper());
        // Button 8 exists only in the database, so its absence after the restore shows the button
        // table is replaced, not merged.
        com.norvidor.honyar.db.data.ButtonData old = new com.norvidor.honyar.db.data.ButtonData(); // a button the backup lacks
        old.setId(8);
        old.setSubIRId(1);
        buttons.create(old);
        // Runs the restore directly on the files just written, with no search or download.
        new com.norvidor.honyar.datashare.JsonAndDBUnit(list).resetDB();
        assertEquals(stored, devices.countOf());
        assertNull(buttons.queryForId(8L));
        com.norvidor.honyar.db.data.ButtonData button = buttons.queryForId(7L);
        // A delta of 0 means the parsed values must come back exact.
        assertEquals(12.5f, button.getX(), 0f);
        assertEquals(30f, button.getY(), 0f);
    }

    @Test
    public void exportWithTheSharePortTakenStopsWithoutACrash() throws Exception {
        // Holds the UDP answer port before the export starts; the test passes only if
        // startHttpService and stopHttpService return without throwing.
        DatagramSocket taken = new DatagramSocket(48831);
        try {
            com.norvidor.honyar.datashare.PutOutDataUnit out = new com.norvidor.honyar.datashare.PutOutDataUnit(RuntimeEnvironment.getApplication());
            out.startHttpService();
            out.stopHttpService();
        } finally {
            // Closing in finally frees the port even if the export throws, so later tests can bind
            // it.
            taken.close();
        }
    }

    @Test
    public void importWithNoPhoneFoundSaysSo() throws Exception {
        // No export runs in this test, so the search finds no phone; the await waits up to 15 s
        // for the no_share_device toast.
        Activity a = HomeStart.tab(HomeStart.tabs(), R.id.main_tab_message);
        final String none = a.getString(R.string.no_share_device);
        HomeStart.click(a, R.id.more_data_in);
        HomeStart.await(new Callable<Boolean>() {
            public Boolean call() {
                return none.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000);
    }
}
