/*
 * Checks how MessageReceiver presents a push message depending on whether the app's process is
 * reported in front. inFront sets the shadow ActivityManager's process list. push delivers an
 * explicit push broadcast with a content extra and idles the main looper. The test then reads the
 * latest dialog or the posted notifications. The front state is set before each push, since the
 * expected presentation depends on it.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What runs beside the screens: push messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeServicesTest {
    @Before
    public void host() {
        Stands.start();
    }

    /** The host's part: whether this app's process is in front. */
    private static void inFront(Application app, boolean front) {
        // One entry for this package with pid 1; setProcesses replaces the whole list, so each
        // call overrides the previous state.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Foreground counts as in front, cached as behind.
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> l = Collections.singletonList(p);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(l);
    }

    /** The push cloud delivers a message. */
    private static void push(Application app, String content) {
        // setClassName sends the broadcast to the receiver class directly, with the pushed text in
        // the content extra.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setClassName(app, "com.norvidor.honyar.receiver.MessageReceiver")
                .putExtra("content", content));
        // Broadcast delivery runs on the main looper, so idling it lets the alert or notification
        // appear before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPushShowsAnAlertInFrontAndANotificationBehind() throws Exception {
        // The app is started up to the tab host before any push arrives.
        HomeStart.tabs();
        Application app = RuntimeEnvironment.getApplication();
        inFront(app, true);
        push(app, "Front door opened");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_push), shadowOf(alert).getTitle().toString());
        // The pushed text is in a TextView set as the alert's view, not in the dialog's message.
        assertEquals("Front door opened", ((TextView) shadowOf(alert).getView()).getText().toString());

        inFront(app, false);
        push(app, "Window opened");
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The last notification in the list is taken as the one for this push; its title is the
        // app name, not message_push.
        Notification n = shown.get(shown.size() - 1);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Window opened", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
