/*
 * Drives a simulated music player's home screen through Robolectric and checks two things: the
 * player model's JSON state (pb for playback, dev for the device, sources for the slots) right
 * after each action, and what the screen shows once later status queries come in. The cd helper
 * selects and clicks a cover-flow slot, and shown reads a label. The player models carry state
 * from test to test, so some values are read before acting rather than assumed.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1BindSoureListActivity;
import com.norvidor.honyar.activity.M1HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.MusicPlayer;

/** The player's home screen: playback keys, volume, mute, sleep, play mode, power. */
@RunWith(RobolectricTestRunner.class)
public class M1PlayerTest extends M1App {
    /** Taps the CD of a source slot in the cover flow. */
    static void cd(M1HomeActivity home, int slot) throws InterruptedException {
        // The slot is selected before the click so the gallery's selected item and the clicked
        // position agree. The item click passes no view, with the slot as both position and id.
        Gallery g = (Gallery) home.findViewById(R.id.directory_gallery);
        g.setSelection(slot);
        g.performItemClick(null, slot, slot);
        settle(400);
    }

    static String shown(M1HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void keysChangeThePlayerAndTheNextStatusShowsIt() throws Exception {
        MusicPlayer m = player(KITCHEN);
        M1HomeActivity home = openPlayer(KITCHEN);
        // The first tap on slot 1 starts SOURCE1 playing, and the play overlay on the CD hides.
        cd(home, 1);
        assertEquals("SOURCE1", m.pb.get("source").getAsString());
        assertEquals("play", m.pb.get("status").getAsString());
        assertEquals(View.GONE, home.findViewById(R.id.btn_surce_play).getVisibility());
        click(home.findViewById(R.id.btn_next_music));
        // The model changes as soon as the key is handled, but the label only follows after a
        // status query, which is why the test settles for 3200 ms before checking the screen.
        assertEquals("Weather.mp3", m.pb.get("name").getAsString());
        settle(3200);
        assertEquals("Weather.mp3", shown(home, R.id.play_music_name));
        // Two steps back from Weather.mp3 must land on Sports.mp3, so the player's list holds one
        // track between them.
        click(home.findViewById(R.id.btn_prev_music));
        click(home.findViewById(R.id.btn_prev_music));
        assertEquals("Sports.mp3", m.pb.get("name").getAsString());
        // A second tap on the slot that is already playing pauses it instead of switching, and the
        // overlay comes back.
        cd(home, 1);
        assertEquals("pause", m.pb.get("status").getAsString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_surce_play).getVisibility());

        SeekBar vol = (SeekBar) home.findViewById(R.id.sb_vol);
        // setProgress alone does not reach the player: the screen acts when tracking stops, so the
        // test calls that listener itself.
        vol.setProgress(5);
        shadowOf(vol).getOnSeekBarChangeListener().onStopTrackingTouch(vol);
        settle(400);
        assertEquals(5, m.dev.get("vol").getAsInt());
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        // Advances the main looper's clock by 700 ms so that any work the two key presses post
        // with a delay can run. Starting from 5, the two steps give 7.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        settle(400);
        assertEquals(7, m.dev.get("vol").getAsInt());
        click(home.findViewById(R.id.btn_mute));
        assertEquals(1, m.dev.get("mute").getAsInt());
        settle(3200);
        // Muting leaves dev.vol as it was. After the next status query, though, the bar shows 0.
        assertEquals(0, vol.getProgress());
        // The top-volume button sets 15 and clears mute in the same step.
        click(home.findViewById(R.id.btn_high));
        assertEquals(15, m.dev.get("vol").getAsInt());
        assertEquals(0, m.dev.get("mute").getAsInt());

        click(home.findViewById(R.id.btn_sleep_mode));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, m.dev.get("sleepMode").getAsInt());
        // Play mode is stored per slot: sources[1] is the SOURCE1 slot, and mode 1 draws the
        // random icon.
        click(home.findViewById(R.id.pb_type));
        assertEquals(1, m.sources.get(1).getAsJsonObject().get("pbType").getAsInt());
        assertEquals(R.drawable.m1_music_random_selector,
                shadowOf(home.findViewById(R.id.pb_type).getBackground()).getCreatedFromResId());

        // Power-off only takes effect after the confirmation dialog is answered. It switches the
        // player off and closes the home screen.
        click(home.findViewById(R.id.btn_power));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("off", m.dev.get("status").getAsString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void theHomeScreenShowsItsControlsWithTheMenuClosedAndTheFirstTapActs() throws Exception {
        MusicPlayer m = player(KITCHEN);
        m.pb.addProperty("source", "SOURCE1"); // chosen on the player itself
        M1HomeActivity home = openPlayer(KITCHEN);
        assertTrue(home.findViewById(R.id.drawer).isShown());
        Gallery cds = (Gallery) home.findViewById(R.id.directory_gallery); // the CD slots, in the window too
        // Checks that the gallery has laid out children inside the window, not merely that it is
        // visible, so the first tap that follows can land.
        assertTrue(cds.isShown() && cds.getGlobalVisibleRect(new Rect()) && cds.getChildCount() > 0);
        int mode = m.sources.get(1).getAsJsonObject().get("pbType").getAsInt(); // as earlier tests left it
        tap(home, home.findViewById(R.id.pb_type));
        // The mode cycles through four values, so 3 wraps to 0. That lets the check hold whatever
        // mode earlier tests left behind.
        assertEquals((mode + 1) % 4, m.sources.get(1).getAsJsonObject().get("pbType").getAsInt());
    }

    @Test
    public void aPlayerWithNothingBoundRefusesAndTheScreenSaysWhy() throws Exception {
        MusicPlayer m = player(BEDROOM);
        M1HomeActivity home = openPlayer(BEDROOM);
        // BEDROOM has nothing bound, so tapping slot 0 leaves the play overlay showing.
        cd(home, 0);
        assertEquals("", m.pb.get("source").getAsString()); // the player answers 404: nothing bound there
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_surce_play).getVisibility());
        click(home.findViewById(R.id.pb_type));
        // Changing the play mode with no source bound only raises a toast.
        assertEquals(home.getString(R.string.please_bound_source), ShadowToast.getTextOfLatestToast());
        click(home.findViewById(R.id.btn_bound_shortcut));
        M1BindSoureListActivity bind = next(M1BindSoureListActivity.class).get();
        // Choosing the SD source on this player gives the missing-card warning instead of opening
        // a folder list.
        click(bind.findViewById(R.id.layout_sd_source)); // this player has no card
        assertEquals(home.getString(R.string.warn_sdcard_miss), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPhoneShowsThePlayerOnItsEighthSlot() throws Exception {
        MusicPlayer m = player(KITCHEN);
        m.pb.addProperty("source", "SOURCE7"); // chosen on the player itself
        M1HomeActivity home = openPlayer(KITCHEN);
        // Sources are numbered from 0 and the CD drawables from 1, so SOURCE7 shows the d8 disc.
        assertEquals(R.drawable.m1_d8,
                shadowOf(((ImageView) home.findViewById(R.id.iv_cur_cd)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVolumeKeyAtTheTopLeavesTheBarFollowingThePlayer() throws Exception {
        MusicPlayer m = player(KITCHEN);
        m.dev.addProperty("vol", 15);
        m.dev.addProperty("mute", 0);
        M1HomeActivity home = openPlayer(KITCHEN);
        // Waits for the first status so the bar starts at the player's 15.
        settle(2600);
        SeekBar vol = (SeekBar) home.findViewById(R.id.sb_vol);
        assertEquals(15, vol.getProgress());
        // Volume up at the top value sends nothing higher. The point is that the bar must then
        // still take the player's own value (4) from the next status query, not stay pinned at 15.
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        m.dev.addProperty("vol", 4); // turned down on the player itself
        settle(3200);
        assertEquals(4, vol.getProgress());
    }
}
