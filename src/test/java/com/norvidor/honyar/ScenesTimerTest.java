/*
 * Tests scene timers and the coming-home and leaving-home scenes. These are set on the scene
 * screens or stored through SceneTimerDao, and LocationService carries them out. The stub's
 * location comes from system properties, and the phone's clock is pinned to a chosen second of the
 * minute by replacing the default TimeZone with a shifted one. The shared field zone keeps the
 * real zone so reset can put it back. runService builds LocationService from the start intent the
 * app queued, and each fix then runs any due timers and home or away scenes. The tests check the
 * stub devices' relays, the enable flags of the timers and the coordinates stored for the devices.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.SceneAutoEditActivity;
import com.norvidor.honyar.activity.SceneEditActivity;
import com.norvidor.honyar.activity.SceneTimerActivity;
import com.norvidor.honyar.activity.SceneTimerListActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneTimerDao;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.norvidor.honyar.receiver.LocationService;
import com.norvidor.honyar.udp.DeviceUit;
import com.norvidor.honyar.view.TouchProgress;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Module;

/** Scene timers and coming/leaving-home scenes: set on the scene screens, run by LocationService. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTimerTest extends ScenesApp {
    /**
     * The same three MACs as in the other scene tests, taken from scenes-devices.json.
     */
    static final String PLUG = "02:00:00:00:06:01", STRIP = "02:00:00:00:06:02", SWITCH = "02:00:00:00:06:03";
    /** Devices of home-location-devices.json, which join the LAN during a test. */
    static final String PORCH_PLUG = "02:00:00:00:06:21", PORCH_STRIP = "02:00:00:00:06:22";
    /**
     * Set in clock and restored in reset, so the shifted zone does not carry over into other
     * tests.
     */
    private TimeZone zone;

    /**
     * The phone has a fix at home (the same in each test) before the program starts: LocationService gets it first
     * when it runs; the first probe of the process stores the devices of scenes-devices.json before that.
     */
    @Override
    @Before
    public void start() throws Exception {
        // Set before super.start, so the program's first location fix is already at home.
        System.setProperty("stubs.location.latitude", "30.25");
        System.setProperty("stubs.location.longitude", "120.16");
        super.start();
    }

    @Before
    public void clock() {
        zone = TimeZone.getDefault();
        // The tests start at second 5 of a minute, so a timer for the current minute is due and a
        // later fix within 30 s stays in the same minute.
        atSecond(5);
    }

    /** The phone's clock reads second s of this minute (its zone is moved by seconds); up to 30 a minute's timers are due. */
    static void atSecond(int s) {
        int sec = Calendar.getInstance().get(Calendar.SECOND);
        // The zone's offset is shifted by the gap between s and the current second. For example,
        // at second 50 with s = 5, the shift is -45000 ms and the clock reads second 5 of that
        // minute. Calendar uses the default zone, so repeated calls start from the shifted time.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) + (s - sec) * 1000, "scenes"));
    }

    @After
    public void reset() {
        TimeZone.setDefault(zone);
        System.clearProperty("stubs.location.latitude");
        System.clearProperty("stubs.location.longitude");
    }

    /** The system starts the service that RmtApplaction.start() asked for. */
    static void runService() {
        atSecond(5);
        // Takes the start request the application queued, so the service runs with the intent the
        // program built.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // This is a static field. Clearing it makes the new service set up its own client instead
        // of one left from an earlier test.
        LocationService.mLocationClient = null;
        Robolectric.buildService(LocationService.class, i).create().startCommand(0, 1);
    }

    static void slide(TouchProgress p, int value, int max) {
        // Treats the control as inset by a 10 dp radius on each side and maps value linearly onto
        // the track. For example, at density 1, width 300 and value 12 of 23: 10 + 280 * 12 / 23 ≈
        // 156.1. Only a touch-down event is sent.
        float r = 10 * p.getResources().getDisplayMetrics().density;
        float x = r + (p.getWidth() - 2 * r) * value / max;
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    SceneEditActivity editScene(int i) throws Exception {
        longPress(home, R.id.scene_gridview, i);
        // Menu item 0 of a scene tile's long-press opens that scene's editor.
        choose(0);
        return next(SceneEditActivity.class).get();
    }

    @Test
    public void aTimerSetOnTheScreensRunsItsSceneOnceAtItsMinute() throws Exception {
        scene(1, "Wake", new Object[] {PLUG, 1, 0});
        backHome();
        Module plug = model(PLUG);
        plug.relay[0] = 0;
        click(editScene(0), R.id.scene_auto_edit_layout);
        click(next(SceneAutoEditActivity.class).get(), R.id.timer_task_layout);
        ActivityController<SceneTimerListActivity> list = next(SceneTimerListActivity.class);
        click(list.get(), R.id.btn_add_timer);
        SceneTimerActivity t = next(SceneTimerActivity.class).get();
        // Hour and minute are read before sliding, so the timer is set for the current minute,
        // which atSecond pinned at second 5.
        int h = CommonUnit.getPhoneHour(), m = CommonUnit.getPhoneMin();
        slide((TouchProgress) t.findViewById(R.id.hour_progress), h, 23);
        slide((TouchProgress) t.findViewById(R.id.min_progress), m, 59);
        click(t, R.id.btn_save);
        // Saving without a name is refused with a toast.
        assertEquals(t.getString(R.string.m4_name_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) t.findViewById(R.id.timer_name)).setText("Alarm");
        click(t, R.id.btn_save);
        settle(300);
        // Pausing and resuming makes the list reload the timer that was just saved.
        list.pause().resume();
        ListView lv = (ListView) list.get().findViewById(R.id.timer_listview);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(CommonUnit.toTime(h, m), ((TextView) row.findViewById(R.id.item_time)).getText().toString());
        // No weekday was picked, so the timer is listed as a one-time run.
        assertEquals(t.getString(R.string.run_one_time), ((TextView) row.findViewById(R.id.weeks)).getText().toString());

        runService();
        settle(1500);
        assertEquals(1, plug.relay[0]);
        // After its one run, the timer is stored as disabled.
        assertEquals(0, new SceneTimerDao(home.getHelper()).queryTimerListBySceneId(1).get(0).getEnable());
    }

    @Test
    public void aTimerRunsItsSceneOnceThoughTwoFixesComeInItsMinute() throws Exception {
        scene(1, "Daily", new Object[] {PLUG, 1, 0});
        Module plug = model(PLUG);
        plug.relay[0] = 0;
        // Repeats on today's weekday, so it stays enabled after running. The test therefore checks
        // that the same minute is not run twice.
        timer(1, 0, 1, CommonUnit.getWeekByDate());
        runService();
        settle(1500);
        assertEquals(1, plug.relay[0]);
        // the user turns the plug off; the next fix (30 s on) comes at second 28 of the same minute
        plug.relay[0] = 0;
        // Second 28 plus the 30 s of looper time keeps the next fix inside the same minute.
        atSecond(28);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        settle(1500);
        // The plug stays off, so the second fix did not run the scene again.
        assertEquals(0, plug.relay[0]);
    }

    void timer(long scene, int minuteFromNow, int enable, int... days) throws Exception {
        SceneTimerData t = new SceneTimerData();
        Calendar c = Calendar.getInstance();
        // Adding minutes rolls the hour and day over. For example, 23:59 plus 1 gives hour 0,
        // minute 0.
        c.add(Calendar.MINUTE, minuteFromNow);
        t.setSceneId(scene);
        t.setName("T" + scene);
        t.setHour(c.get(Calendar.HOUR_OF_DAY));
        t.setMin(c.get(Calendar.MINUTE));
        t.setEnable(enable);
        // Days are indices into getWeeks(), in the numbering of CommonUnit.getWeekByDate. With no
        // days given, the timer is a one-shot.
        for (int d : days) t.getWeeks()[d] = 1;
        new SceneTimerDao(home.getHelper()).create(t);
    }

    @Test
    public void onlyEnabledTimersOfThisMinuteAndDayRunAndOneShotsAreDisarmed() throws Exception {
        scene(1, "Once", new Object[] {PLUG, 1, 0});
        scene(2, "Today", new Object[] {STRIP, 0, 0});
        scene(3, "Off", new Object[] {STRIP, 1, 0});
        scene(4, "Tomorrow", new Object[] {SWITCH, 9, 0});
        scene(5, "Later", new Object[] {STRIP, 2, 0});
        Module plug = model(PLUG), strip = model(STRIP), sw = model(SWITCH);
        // A chained assignment, so every relay the scenes below could change starts at 0.
        plug.relay[0] = strip.relay[0] = strip.relay[1] = strip.relay[2] = sw.relay[0] = 0;
        int today = CommonUnit.getWeekByDate();
        // Five cases: scene 1 is a one-shot, 2 is enabled for today, 3 is disabled, 4 is for
        // tomorrow, and 5 is for the next minute. Only scenes 1 and 2 should run.
        timer(1, 0, 1);
        timer(2, 0, 1, today);
        timer(3, 0, 0, today);
        // Taking the remainder by 7 wraps the last weekday index back to 0.
        timer(4, 0, 1, (today + 1) % 7);
        timer(5, 1, 1, today);
        runService();
        settle(1500);
        assertEquals(1, plug.relay[0]);
        assertEquals(1, strip.relay[0]);
        assertEquals(0, strip.relay[1]);
        assertEquals(0, sw.relay[0]);
        assertEquals(0, strip.relay[2]);
        SceneTimerDao dao = new SceneTimerDao(home.getHelper());
        assertEquals(0, dao.queryTimerListBySceneId(1).get(0).getEnable());
        // The one-shot is disarmed after running; today's repeating timer stays enabled.
        assertEquals(1, dao.queryTimerListBySceneId(2).get(0).getEnable());
    }

    @Test
    public void comingHomeRunsTheHomeSceneOnceAndLeavingRunsTheAwayScene() throws Exception {
        // the phone has a fix at home when a plug and a strip join the LAN; the next probe (every 30 s) finds them
        runService();
        // The service takes its fix at home before the porch devices appear.
        settle(300);
        System.setProperty("stubs.devices", "src/test/resources/home-location-devices.json");
        // Waits up to 40 s of wall time, settling every 500 ms, until a probe finds the porch
        // strip.
        for (long end = System.currentTimeMillis() + 40000; DeviceUit.getDeviceByMac(PORCH_STRIP) == null; settle(500))
            if (System.currentTimeMillis() > end) throw new AssertionError("not found");
        scene(1, "Home", new Object[] {PORCH_PLUG, 1, 0});
        scene(2, "Away", new Object[] {PORCH_PLUG, 0, 0}, new Object[] {PORCH_STRIP, 6, 0});
        backHome();
        SceneEditActivity edit = editScene(0);
        click(edit, R.id.scene_auto_edit_layout);
        SceneAutoEditActivity auto = next(SceneAutoEditActivity.class).get();
        click(auto, R.id.btn_auto_home_enable);
        // Turning the home scene on is confirmed by its label text.
        assertEquals(auto.getString(R.string.auto_home_open), ((TextView) auto.findViewById(R.id.auto_home_text)).getText().toString());
        click(editScene(1), R.id.scene_auto_edit_layout);
        auto = next(SceneAutoEditActivity.class).get();
        click(auto, R.id.btn_auto_away_enable);
        // The second click turns leaving-home off again, as the label shows, and the third turns
        // it back on.
        click(auto, R.id.btn_auto_away_enable);
        assertEquals(auto.getString(R.string.auto_away_colse), ((TextView) auto.findViewById(R.id.btn_auto_away_text)).getText().toString());
        click(auto, R.id.btn_auto_away_enable);

        Module plug = model(PORCH_PLUG), strip = model(PORCH_STRIP);
        plug.relay[0] = 0;
        strip.relay[0] = 1;
        // The new fix lies a few metres from home, so the next fix, 30 s later, counts as coming
        // home.
        System.setProperty("stubs.location.latitude", "30.2502");
        System.setProperty("stubs.location.longitude", "120.1601");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        settle(1500);
        comesHomeOnceThenLeaves(plug, strip);
    }

    @Test
    public void devicesFoundAtTheFirstStartTakeTheFirstFixForComingAndLeavingHome() throws Exception {
        // the first probe of the program's start stored the plug and the strip before LocationService's first fix
        scene(1, "Arrive", new Object[] {PLUG, 1, 0});
        // These scenes use the devices found at the first start, and no second LAN is loaded.
        scene(2, "Leave", new Object[] {PLUG, 0, 0}, new Object[] {STRIP, 6, 0});
        backHome();
        click(editScene(0), R.id.scene_auto_edit_layout);
        click(next(SceneAutoEditActivity.class).get(), R.id.btn_auto_home_enable);
        click(editScene(1), R.id.scene_auto_edit_layout);
        click(next(SceneAutoEditActivity.class).get(), R.id.btn_auto_away_enable);
        Module plug = model(PLUG), strip = model(STRIP);
        plug.relay[0] = 0;
        strip.relay[0] = 1;
        runService();
        settle(1500);
        ManageDeviceDao dao = new ManageDeviceDao(home.getHelper());
        for (String mac : new String[] {PLUG, STRIP}) {
            // Delta 0 requires the stored coordinates to equal the first fix exactly.
            assertEquals(30.25, dao.queryForId(mac).getLatitude(), 0);
            assertEquals(120.16, dao.queryForId(mac).getLongitude(), 0);
        }
        // the copy the device screens save back holds the fix as well
        assertEquals(30.25, DeviceUit.getDeviceByMac(PLUG).getLatitude(), 0);
        // The first fix was at home, so the home scene should already have run.
        comesHomeOnceThenLeaves(plug, strip);
    }

    /** After a fix at home ran the home scene (plug and strip on): the next fix there runs nothing, one 2 km away runs the away scene. */
    private void comesHomeOnceThenLeaves(Module plug, Module strip) throws Exception {
        // The home scene has switched the plug and the strip on.
        assertEquals(1, plug.relay[0]);
        assertEquals(1, strip.relay[0]);
        plug.relay[0] = 0;
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        settle(1000);
        // A further fix at home 30 s later does not run the home scene again.
        assertEquals(0, plug.relay[0]);

        // 0.02 degrees of latitude north of home is about 2.2 km, far enough to count as leaving.
        System.setProperty("stubs.location.latitude", "30.27");
        plug.relay[0] = 1;
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        settle(1500);
        assertEquals(0, plug.relay[0]);
        // The away scene switches the plug and the strip off.
        assertEquals(0, strip.relay[0]);
    }
}
