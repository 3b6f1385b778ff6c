/*
 * Follows the launcher through its possible next screens: each activity the app starts is built,
 * and Stands.nextStarted waits for the following start, returning null when nothing starts in
 * time. A first run goes to the LAN scan and then to the tab host, a later run goes straight to
 * the tabs, and an enabled app lock puts its password screen in between. Each test starts from
 * Stands.start, which reports Wi-Fi and starts the HTTP server.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AppLockActivity;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.LoadingActivity;
import com.norvidor.honyar.activity.RightMoreActivity;
import com.norvidor.honyar.activity.ScanDeviceActivity;
import com.norvidor.honyar.activity.ShortcutActivity;
import com.norvidor.honyar.common.UserInfoUnit;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The program's start: launcher, first-run scan, the three tabs, and the app lock. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void host() {
        Stands.start();
    }

    @Test
    public void firstRunScansTheLanThenOpensTheThreeTabs() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The scan screen must be started within 6 s, and the tab host within 12 s after the scan
        // screen is built.
        Intent scan = Stands.nextStarted(6000);
        assertEquals(ScanDeviceActivity.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildActivity(ScanDeviceActivity.class, scan).setup();
        Intent tabs = Stands.nextStarted(12000);
        assertEquals(HonyarTabActivity.class.getName(), tabs.getComponent().getClassName());
        // The default of -1 makes a missing INTENT_CONFIG fail. The scan must also have filled the
        // app's static device list.
        assertEquals(1, tabs.getIntExtra("INTENT_CONFIG", -1));
        assertFalse(RmtApplaction.allDeviceList.isEmpty());

        HonyarTabActivity tab = Robolectric.buildActivity(HonyarTabActivity.class, tabs).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The tab host opens on the shortcut tab. Each tab click is followed by idling so the
        // tab's activity is switched in before the check.
        assertTrue(tab.getCurrentActivity() instanceof ShortcutActivity);
        tab.findViewById(R.id.main_tab_myExam).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.getCurrentActivity() instanceof DeviceListActivity);
        tab.findViewById(R.id.main_tab_message).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.getCurrentActivity() instanceof RightMoreActivity);

        // a second start goes straight to the tabs
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The first run's scan is remembered, so the loading screen now starts the tab host
        // directly.
        assertEquals(HonyarTabActivity.class.getName(), Stands.nextStarted(6000).getComponent().getClassName());
    }

    @Test
    public void turningThePhoneOnTheLoadingScreenOpensTheNextScreenOnce() throws Exception {
        // recreate imitates a rotation. The scan screen must be started once, and the 4 s wait
        // returning null shows there was no second start.
        Robolectric.buildActivity(LoadingActivity.class).setup().recreate();
        assertEquals(ScanDeviceActivity.class.getName(), Stands.nextStarted(6000).getComponent().getClassName());
        assertNull(Stands.nextStarted(4000));
    }

    @Test
    public void appLockRefusesAWrongPasswordAndOpensTheTabsForTheRightOne() throws Exception {
        UserInfoUnit lock = new UserInfoUnit(RuntimeEnvironment.getApplication());
        // Enabling the lock with a password makes the loading screen start the lock screen instead
        // of the scan.
        lock.setAppPasswordLockEnable(true);
        lock.putAppPasswordLock("2580");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent intent = Stands.nextStarted(6000);
        assertEquals(AppLockActivity.class.getName(), intent.getComponent().getClassName());
        AppLockActivity a = Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();

        ((EditText) a.findViewById(R.id.app_lock_password)).setText("1111");
        a.findViewById(R.id.app_lock_ok).performClick();
        ShadowLooper.idleMainLooper();
        // A wrong password starts nothing within 200 ms and shows the app_lock_wrong toast.
        assertNull(Stands.nextStarted(200));
        assertEquals(a.getString(R.string.app_lock_wrong), ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // OnSingleClickListener ignores a quick second click
        ((EditText) a.findViewById(R.id.app_lock_password)).setText("2580");
        a.findViewById(R.id.app_lock_ok).performClick();
        // The right password must start the tab host within 1 s.
        assertEquals(HonyarTabActivity.class.getName(), Stands.nextStarted(1000).getComponent().getClassName());
    }
}
