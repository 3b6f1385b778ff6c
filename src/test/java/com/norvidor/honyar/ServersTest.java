/*
 * Checks the app's network clients end to end against the local servers started by Stands.start.
 * It covers the update check and its download, the shared remote-template search and its download
 * counter, the IR code library over HTTPS, and the cloud air-conditioner match over the device
 * network. Each test gets a fresh host and app start from host, and restore removes the system
 * properties that point the servers at other data. Asynchronous answers are awaited with until,
 * which keeps the main looper running while it polls.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.calvirio.sdk.api.YkanSDKManager;
import com.calvirio.sdk.ir.YkanIRInterfaceImpl;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.JSONAccessor;
import com.norvidor.honyar.net.data.DownLoadTempParam;
import com.norvidor.honyar.net.data.SearchRmTemResult;
import com.norvidor.honyar.net.data.SearchRmTempParam;
import com.norvidor.honyar.udp.CloudCodeCheckoutUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.lib.net.DownLoadAccessser;
import com.norvidor.lib.net.DownloadParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The server stand-ins reached through the app's own URLs: HTTP via the proxy settings, HTTPS, the UDP cloud. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    /**
     * The Robolectric application is cast to the app's own class, which is needed for start and
     * for reading its strings.
     */
    private final RmtApplaction app = (RmtApplaction) RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        // Stands.start runs before app.start, so the phone already reports Wi-Fi and the
        // stubs.http server is running when the app starts.
        Stands.start();
        app.start();
    }

    @After
    public void restore() {
        // These are cleared after every test, including failed ones, so a redirected data set
        // cannot leak into the next test.
        System.clearProperty("stubs.http");
        System.clearProperty("stubs.devices");
    }

    /**
     * Polls c until it returns non-null, at most 200 times with a 50 ms sleep each, about 10 s in
     * all. The main looper is idled between tries so that callbacks posted by background threads
     * run. It returns null on timeout, so callers waiting on a boolean map false to null.
     */
    private static <T> T until(Callable<T> c) throws Exception {
        T v = null;
        // The condition is checked before any idling, so an answer that is already present costs
        // no wait.
        for (int i = 0; i < 200 && (v = c.call()) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return v;
    }

    @Test
    public void updateCheckShowsTheNotesOfANewerVersionAndDownloadsItsFile() throws Exception {
        // Building the tab host starts the update check, and its dialog shows the release notes of
        // the newer version.
        Robolectric.buildActivity(HonyarTabActivity.class).setup();
        AlertDialog d = until(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Version 2:\n1. Faster device scan\n2. Energy charts by month", shadowOf(d).getMessage().toString());
        // The positive button downloads the file and starts a view intent on it. The downloaded
        // bytes must match the server's file exactly.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = until(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(Files.readAllBytes(new File("stubs/http/update.example/SmartCtrl.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void noUpdateDialogForAVersionNotAboveTheAppsOrWithChecksOff() throws Exception {
        System.setProperty("stubs.http", "src/test/resources/servers-http"); // version 1, the app's own
        Robolectric.buildActivity(HonyarTabActivity.class).setup();
        // This uses a fixed wait rather than until, because the expected result is that nothing
        // appears.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        System.clearProperty("stubs.http");
        // Update checks are switched off for the second tab host, then switched back on before the
        // assertion so a failure cannot leave them off for later tests.
        new SettingUnit(app).putUpdateStatus(false);
        Robolectric.buildActivity(HonyarTabActivity.class).setup();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        new SettingUnit(app).putUpdateStatus(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noUpdateDialogOnATabScreenLeftBeforeTheCheckAnswers() throws Exception {
        List<Runnable> checks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(checks::add); // the check answers only after the user has left
        // The screen is finished before any queued check runs, so the answer arrives for a closed
        // screen and must show no dialog.
        Robolectric.buildActivity(HonyarTabActivity.class).setup().get().finish();
        checks.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sharedRmTemplatesAreSearchedAndTheirDownloadsCounted() throws Exception {
        SearchRmTempParam search = new SearchRmTempParam();
        search.setKeyword("gree");
        search.setTimestamp(System.currentTimeMillis());
        // The keyword search must return exactly one template, model YB0F2, whose path is used for
        // the download.
        SearchRmTemResult found = new JSONAccessor(app, 2).execute(search.getUrlString(), null, SearchRmTemResult.class);
        assertEquals(1, found.getList().size());
        SearchRmTemResult.CloudRmTempInfo t = found.getList().get(0);
        assertEquals("YB0F2", t.getModel());

        DownLoadTempParam get = new DownLoadTempParam();
        get.setPath(t.getPath());
        DownloadParameter to = new DownloadParameter();
        // The file is downloaded through the temporary path into the cache path, where the IR
        // library reads the template's name.
        to.setSaveFilePath(Settings.CACHE_PATH + "/temp.gz");
        to.setTempFilePath(Settings.TEMP_PATH + "/temp.gz");
        assertTrue(new DownLoadAccessser(app).execute(get.getUrlString(), to));
        assertEquals("Gree YB0F2", new BLIrdaConLib().irda_con_get_info(Settings.CACHE_PATH + "/temp.gz").name);
        SearchRmTemResult again = new JSONAccessor(app, 2).execute(search.getUrlString(), null, SearchRmTemResult.class);
        // num_download comes back as a string. A second search must show it one higher, so the
        // server counts each download.
        assertEquals(Integer.parseInt(t.getNum_download()) + 1, Integer.parseInt(again.getList().get(0).getNum_download()));
    }

    @Test
    public void irCodeLibraryAnswersOverHttps() {
        YkanSDKManager.init(app, "YOUR_YKAN_APP_ID", "0200000040021");
        YkanIRInterfaceImpl ykan = new YkanIRInterfaceImpl();
        // Two registrations in a row return different answers, so the order of these calls
        // matters.
        assertEquals("1", ykan.registerDevice());
        assertEquals("10011", ykan.registerDevice());
        assertEquals(3, ykan.getBrandsByType(7).getRs().size());
        assertEquals(2, ykan.getRemoteMatched(3, 7, 4, 1).getSm());
        // The brand, match and detail calls each go over HTTPS, and the detail's command set must
        // contain an "on" key.
        assertTrue(ykan.getRemoteDetails("2401", 1).getRcCommand().contains("\"on\""));
    }

    @Test
    public void cloudAcMatchIsAnsweredAndItsCodeFileDownloaded() throws Exception {
        // Points the device network at this test's device file; restore clears it as well.
        System.setProperty("stubs.devices", "src/test/resources/servers-devices.json");
        BLNetworkUnit lan = BLNetworkUnit.getInstanceBlNetworkUnit(app);
        // The static field is set so the app's code uses this same network unit instance.
        RmtApplaction.mBlNetworkUnit = lan;
        lan.networkRestart();
        lan.probeRestart();
        // A scanned remote with a fixed MAC and type is added to the network unit. The
        // ManageDevice copies both values so the cloud unit addresses that device.
        ScanDevice scanned = new ScanDevice();
        scanned.mac = "02:00:00:00:40:01";
        scanned.deviceType = 10002;
        lan.addDevice(scanned);
        ManageDevice rm = new ManageDevice();
        rm.setDeviceMac(scanned.mac);
        rm.setDeviceType(scanned.deviceType);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MyProgressDialog progress = MyProgressDialog.createDialog(screen);
        CloudCodeCheckoutUnit cloud = new CloudCodeCheckoutUnit(screen, rm);
        BLIrdaConMatchClass[] match = new BLIrdaConMatchClass[1];
        // The match arrives on a callback, so it is stored in a one-element array that the lambda
        // can write.
        cloud.checkOutCloudCode(progress, m -> match[0] = m);
        until(() -> match[0]);
        assertNotNull(match[0]);
        // The match offers two candidate models, and the second one's URL is downloaded next.
        assertArrayEquals(new String[] {"Gree YB0F2", "Gree YAP0F"}, match[0].name);

        boolean[] saved = new boolean[1];
        cloud.downLoadCloudCode(progress, match[0].url[1], () -> saved[0] = true);
        // until treats null as "not yet", so false is mapped to null. The saved file must then
        // carry the second model's name.
        until(() -> saved[0] ? true : null);
        assertEquals("Gree YAP0F", new BLIrdaConLib().irda_con_get_info(Settings.CON_CODE + "/gree_yap0f.txt").name);

        // a code file the cloud does not have: 404, and the unit's error path
        cloud.downLoadCloudCode(progress, "http://ir-cloud.example/ac/none.txt", () -> saved[0] = false);
        until(() -> ShadowToast.getTextOfLatestToast());
        // The failed download shows err_download_cloud_fail. saved[0] is still true, which shows
        // that its done callback did not run.
        assertEquals(app.getString(R.string.err_download_cloud_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(saved[0]);
        // The property is cleared here, ahead of networkRestart, and not only in restore, which
        // runs after this method returns.
        System.clearProperty("stubs.devices");
        lan.networkRestart();
    }
}
