package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.DeviceListActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.db.data.ManageDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.lan.Lan;

/** Shared start of the plugs-part tests: the LAN of plugs-devices.json, the program's start up to the device tab,
    and a tap on a device row up to the control screen its login opens. */
public abstract class PlugsApp {
    /** The weekday toggles of the timer editors, Sunday first. */
    static final int[] DAYS = {R.id.week_sun, R.id.week_mon, R.id.week_tue, R.id.week_wed, R.id.week_thu, R.id.week_fri, R.id.week_sat};
    private static final Map<Activity, ActivityController<?>> shown = new HashMap<Activity, ActivityController<?>>();
    HonyarTabActivity tab;
    DeviceListActivity list;

    @Before
    public void start() throws Exception {
        System.setProperty("stubs.devices", "src/test/resources/plugs-devices.json");
        ActivityController<HonyarTabActivity> c = Stands.launch();
        shown.put(tab = c.get(), c);
        tab.findViewById(R.id.main_tab_myExam).performClick();
        ShadowLooper.idleMainLooper();
        list = (DeviceListActivity) tab.getCurrentActivity();
        Stands.nextStarted(300);
    }

    @After
    public void restore() {
        System.clearProperty("stubs.devices");
        // closed screens leave no views for the app's timers to lay out while the next test starts
        for (ActivityController<?> c : shown.values())
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen the program finished itself
            }
        shown.clear();
    }

    /** Taps the row of the device with this mac in a list group (R.id.sp2_listview ...) and builds the screen the
        program starts. */
    <T extends Activity> T open(int listId, String mac, Class<T> screen) throws Exception {
        ListView lv = (ListView) list.findViewById(listId);
        for (int i = 0; i < lv.getCount(); i++)
            if (mac.equals(device(lv, i))) {
                lv.performItemClick(null, i, i);
                return started(screen, 8000);
            }
        throw new AssertionError("no row " + mac);
    }

    /** Builds the next screen the program starts, which must be of this class. */
    static <T extends Activity> T started(Class<T> screen, long ms) throws Exception {
        Intent next = Stands.nextStarted(ms);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup().visible();
        shown.put(c.get(), c);
        return c.get();
    }

    /** The user comes back to a screen the test built: it pauses and resumes. */
    static void back(Activity a) {
        shown.get(a).pause().resume();
        ShadowLooper.idleMainLooper();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Row i of a list as its adapter draws it (its own listeners set). */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String device(ListView lv, int i) {
        return ((ManageDevice) lv.getItemAtPosition(i)).getDeviceMac();
    }

    /** Whether the view shows that drawable (image or background). */
    static boolean drawn(View v, int res) {
        Drawable.ConstantState s = v.getResources().getDrawable(res).getConstantState();
        return v.getBackground() != null && v.getBackground().getConstantState() == s
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getConstantState() == s;
    }

    /** The first view under root of that class (or any, when null) and with that text (or any, when null). */
    static View find(View root, Class<?> cls, String text) {
        if ((cls == null || cls.isInstance(root))
                && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString())))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (v != null) return v;
            }
        return null;
    }

    /** The model of a plug on the simulated LAN. */
    static <T> T model(String mac) {
        @SuppressWarnings("unchecked")
        T d = (T) Lan.get().device(mac);
        return d;
    }

    /** The count-down a screen shows for a task the device holds to switch on at h:m (device time): the minutes to
        go, or one more when the clock turned since the screen counted them. */
    static String turnsOnIn(int h, int m) {
        Calendar c = Calendar.getInstance();
        long to = ((h * 60 + m - RmtApplaction.mTimeDiff / 60000 - c.get(Calendar.HOUR_OF_DAY) * 60
                - c.get(Calendar.MINUTE)) % 1440 + 1440) % 1440;
        return "Turns on in 00:0[" + to + (to + 1) + "]";
    }

    /** Lets the main looper and the app's background work run for about ms; the looper's clock goes on as much as
        real time does, ms in all however slow the host. */
    static void settle(long ms) throws InterruptedException {
        long start = System.nanoTime(), done = 0;
        while (done < ms) {
            Thread.sleep(20);
            long now = Math.min(ms, (System.nanoTime() - start) / 1000000);
            ShadowLooper.idleMainLooper(now - done, TimeUnit.MILLISECONDS);
            done = now;
        }
    }
}
