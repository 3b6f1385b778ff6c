/*
 * Tests light scenes. A tap on a shortcut opens an SL lamp's scene pages or the new light's scene
 * pages, and tapping a scene tile is checked against the stub lamp's relay and brightness values.
 * Recreating the lamp screen must keep the same number of scene tiles. On the new light, a custom
 * scene is made in the add dialog by moving the brightness seek bar and saving a name. The new
 * tile, appended after the built-in ones, must then bring back that brightness and the expected
 * scene number.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.SceneLightAContral;
import com.norvidor.honyar.activity.SlMainControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.lan.Lamp;

/** Light scenes: the scene pages of an SL lamp and of the new light, a custom scene added and used. */
@RunWith(RobolectricTestRunner.class)
public class ScenesLightTest extends ScenesApp {
    /**
     * These two devices are reached through shortcuts 0 and 1, in the order the test creates them.
     */
    static final String LAMP = "02:00:00:00:06:04", LIGHT = "02:00:00:00:06:05";

    /** The scene grid of the page the pager shows. */
    static GridView page(Activity a) throws InterruptedException {
        // Settles first and then advances the looper 100 ms more, so the pager has built its pages
        // before the grid is looked up. find returns the first GridView under the pager in child
        // order.
        settle(300);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewPager pager = (ViewPager) a.findViewById(R.id.as_viewpager);
        return (GridView) find(pager, GridView.class);
    }

    @Test
    public void aLampsScenesSetItAndANewLightKeepsACustomScene() throws Exception {
        shortcut(LAMP, 0);
        shortcut(LIGHT, 0);
        backHome();
        Lamp lamp = model(LAMP), light = model(LIGHT);
        tap(home, R.id.shortcut_gridView, 0);
        org.robolectric.android.controller.ActivityController<SlMainControlActivity> slc = next(SlMainControlActivity.class);
        SlMainControlActivity sl = slc.get();
        GridView g = page(sl);
        // The assertions expect scene tile 1 to switch the lamp on at light 120, and tile 0 to set
        // light 400.
        g.performItemClick(null, 1, 1);
        settle(500);
        assertEquals(1, lamp.relay[0]);
        assertEquals(120, lamp.light);
        g.performItemClick(null, 0, 0);
        settle(500);
        assertEquals(400, lamp.light);
        // a rotation re-creates the scene page
        int lampScenes = g.getCount();
        // Recreating the activity, as a rotation does, must rebuild a page with the same number of
        // scenes.
        slc.recreate();
        assertEquals(lampScenes, page(slc.get()).getCount());

        tap(home, R.id.shortcut_gridView, 1);
        SceneLightAContral nl = next(SceneLightAContral.class).get();
        int scenes = page(nl).getCount();
        click(nl, R.id.btn_arrow_up);
        Dialog add = ShadowDialog.getLatestDialog();
        SeekBar bright = (SeekBar) add.findViewById(R.id.seekBar_light);
        bright.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself.
        // The assertion expects progress 30 to reach the light as br 299.
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        settle(500);
        assertEquals(299, light.br);
        clickView(add.findViewById(R.id.btn_save_scene));
        inDialog(EditText.class).setText("Reading");
        choose(0);
        g = page(nl);
        assertEquals(scenes + 1, g.getCount());
        // br is reset first, so the later 299 can only come from the custom tile. That tile sits
        // at index scenes, after the scenes counted before.
        light.br = 0;
        g.performItemClick(null, scenes, scenes);
        settle(500);
        assertEquals(299, light.br);
        assertEquals(8, light.scene);
    }
}
