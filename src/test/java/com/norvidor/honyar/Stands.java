package com.norvidor.honyar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.LoadingActivity;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part before the app starts: the phone is on the Wi-Fi of the simulated LAN (stubs/devices.json), and
 * the stand-ins of stubs/ that run beside the app are started.
 */
public final class Stands {
    private Stands() {}

    public static synchronized void start() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        stubs.http.HttpStandIn.start();
    }

    /** Waits for the next activity the program starts (its timers and threads run meanwhile). */
    public static Intent nextStarted(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) return i;
            Thread.sleep(50);
        }
        return null;
    }

    /** The host's start, the launcher, then each screen the program starts up to the tab host (a first run scans). */
    public static ActivityController<HonyarTabActivity> launch() throws Exception {
        start();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = nextStarted(6000);
        while (!next.getComponent().getClassName().equals(HonyarTabActivity.class.getName())) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            next = nextStarted(12000);
        }
        return Robolectric.buildActivity(HonyarTabActivity.class, next).setup().visible();
    }

    /** A finger's tap through the window of a where the screen shows v (which it must, in the window). */
    public static void touch(Activity a, View v) {
        Rect r = new Rect();
        assertTrue("not on screen", v.isShown() && v.getGlobalVisibleRect(r));
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    /** A finger held on v past the long-press time, then lifted. */
    public static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 300, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Presses the devices tab until it shows: the device list. */
    public static DeviceListActivity deviceTab(HonyarTabActivity tab) {
        for (int tries = 0; !(tab.getCurrentActivity() instanceof DeviceListActivity); tries++) {
            try {
                tab.findViewById(R.id.main_tab_addExam).performClick();
                tab.findViewById(R.id.main_tab_myExam).performClick();
            } catch (RuntimeException e) {
                // DeviceListActivity.onResume walks RmtApplaction.allDeviceList while the 5 s device timers of the
                // device lists of earlier tests (never cancelled) clear and refill it: press the tab again.
                if (tries == 3 || !(e.getCause() instanceof java.util.ConcurrentModificationException)) throw e;
            }
            ShadowLooper.idleMainLooper();
            if (tries == 20) throw new AssertionError("no device tab");
        }
        return (DeviceListActivity) tab.getCurrentActivity();
    }
}
