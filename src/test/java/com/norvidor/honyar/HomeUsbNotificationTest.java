package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.Ms3ControlActivity;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.service.NotificationService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.lan.Lan;
import stubs.lan.Module;

/** The service the start launches polls the MS3 strips and tells of a USB over-current. */
@RunWith(RobolectricTestRunner.class)
public class HomeUsbNotificationTest {
    private static final String STRIP = "02:00:00:00:05:11", OTHER = "02:00:00:00:05:13";

    @After
    public void lan() {
        System.clearProperty("stubs.devices");
    }

    /** The host's part: Robolectric's SystemClock.sleep only moves the clock, which makes the service's 10 s poll
        loop spin; here a thread's sleep also takes a tenth of its time (the main thread's stays instant). */
    private static void threadSleepsTakeTime() throws Exception {
        Class<?> l = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
        Method add = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock").getDeclaredMethod("addListener", l);
        add.setAccessible(true);
        add.invoke(null, Proxy.newProxyInstance(l.getClassLoader(), new Class<?>[] {l}, (p, m, a) -> {
            if (Looper.myLooper() != Looper.getMainLooper()) Thread.sleep(((Duration) a[0]).toMillis() / 10);
            return null;
        }));
    }

    @Test
    public void anOverCurrentUsbIsNotifiedUntilTheUserSwitchesItOff() throws Exception {
        System.setProperty("stubs.devices", "src/test/resources/home-usb-devices.json");
        threadSleepsTakeTime();
        HomeStart.tabs();
        // the strip between the two leaves the LAN (its stored row stays)
        System.setProperty("stubs.devices", "src/test/resources/home-usb-unplugged.json");
        Lan.get().reload();
        Module strip = (Module) Lan.get().device(STRIP), other = (Module) Lan.get().device(OTHER);
        strip.relay[3] = 1; // the USB port is on, its 20 W load over the strip's limit
        Intent start = HomeStart.startedService(NotificationService.class);
        assertNotNull(start);
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start)
                .create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        HomeStart.await(() -> shown.getNotification(STRIP, 10019) != null, 10000);
        SwitchesApp.settle(3000); // polls: the third strip answers normally
        Notification n = shown.getNotification(STRIP, 10019);
        assertEquals(app.getString(R.string.ms3_usb_overflowing), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Ms3ControlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(STRIP, ((ManageDevice) open.getSerializableExtra("INTENT_HONYAR_MS3")).getDeviceMac());
        Ms3ControlActivity a = Robolectric.buildActivity(Ms3ControlActivity.class, open).setup().visible().get();
        SwitchesApp.settle(1500); // its indicator blinks
        SwitchesApp.click(a.findViewById(R.id.switch_control_usb));
        assertEquals(0, strip.relay[3]);
        HomeStart.await(() -> shown.getNotification(STRIP, 10019) == null, 10000);
        other.relay[3] = 1; // the strip past the offline one has its own notice, which opens that strip
        HomeStart.await(() -> shown.getNotification(OTHER, 10019) != null, 10000);
        assertEquals(OTHER, ((ManageDevice) shadowOf(shown.getNotification(OTHER, 10019).contentIntent).getSavedIntent()
                .getSerializableExtra("INTENT_HONYAR_MS3")).getDeviceMac());
        service.destroy();
    }
}
