package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.lan.Module;

/** Scenes run from the home grid: one action at once, several in the execution dialog, in order, after their delays. */
@RunWith(RobolectricTestRunner.class)
public class ScenesRunTest extends ScenesApp {
    static final String PLUG = "02:00:00:00:06:01", STRIP = "02:00:00:00:06:02", SWITCH = "02:00:00:00:06:03";

    @Test
    public void aSceneRunsItsOneActionAtOnceAndSeveralInTheExecutionDialog() throws Exception {
        scene(1, "Lamp", new Object[] {PLUG, 1, 0});
        scene(2, "Away", new Object[] {PLUG, 0, 0}, new Object[] {STRIP, 1, 0}, new Object[] {SWITCH, 9, 0});
        backHome();
        Module plug = model(PLUG), strip = model(STRIP), sw = model(SWITCH);
        plug.relay[0] = 0;
        strip.relay[1] = 0;
        sw.relay[0] = sw.relay[1] = 0;
        tap(home, R.id.scene_gridview, 0);
        settle(1500);
        assertEquals(1, plug.relay[0]);

        tap(home, R.id.scene_gridview, 1);
        Dialog run = ShadowDialog.getLatestDialog();
        assertEquals("Away", ((TextView) run.findViewById(R.id.scene_text)).getText().toString());
        settle(3000);
        assertEquals(0, plug.relay[0]);
        assertEquals(1, strip.relay[1]);
        assertEquals(1, sw.relay[0]);
        assertEquals(1, sw.relay[1]);
        assertFalse(run.isShowing());
    }

    @Test
    public void stepsRunInOrderAfterTheirDelaysAndCancelSkipsTheRest() throws Exception {
        scene(1, "Blink", new Object[] {PLUG, 1, 0}, new Object[] {PLUG, 0, 1500}, new Object[] {STRIP, 0, 500});
        backHome();
        final Module plug = model(PLUG), strip = model(STRIP);
        plug.relay[0] = 0;
        strip.relay[0] = 0;
        // times from the tap, lower bounds only: a step seen late on a busy machine cannot break them
        long t0 = System.currentTimeMillis();
        tap(home, R.id.scene_gridview, 0);
        until(() -> plug.relay[0] == 1, 5000);
        // the plug going off or the strip going on, whichever comes first: the plug's, after its delay
        until(() -> plug.relay[0] == 0 || strip.relay[0] == 1, 8000);
        long off = System.currentTimeMillis() - t0;
        assertEquals(0, plug.relay[0]);
        until(() -> strip.relay[0] == 1, 8000);
        long k1 = System.currentTimeMillis() - t0;
        assertTrue("plug off after " + off, off >= 1500);
        assertTrue("strip on after " + k1, k1 >= 2000);

        strip.relay[0] = 0;
        tap(home, R.id.scene_gridview, 0);
        until(() -> plug.relay[0] == 1, 3000);
        clickView(ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancle_button));
        settle(2500);
        assertEquals(1, plug.relay[0]);
        assertEquals(0, strip.relay[0]);
    }

    /** Milliseconds until the condition holds (the app runs meanwhile). */
    static long until(Callable<Boolean> c, long max) throws Exception {
        long t0 = System.currentTimeMillis();
        while (!c.call()) {
            assertTrue("timed out", System.currentTimeMillis() - t0 < max);
            settle(20);
        }
        return System.currentTimeMillis() - t0;
    }
}
