/*
 * Covers the firmware offer, download and write, the hand-typed firmware address, the
 * more-settings switches and Wi-Fi list, and choosing a gallery picture as the background. The
 * toast helper polls the latest toast until it matches or time runs out, and shown reads a label.
 * The firmware test depends on dialog order: each answer acts on whichever dialog is the latest at
 * that moment.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1AdvancedUpdateActivity;
import com.norvidor.honyar.activity.M1GalleryActivity;
import com.norvidor.honyar.activity.M1GalleryImageShowActivity;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.activity.M1MoreSetActivity;
import com.norvidor.honyar.activity.M1SSIDListActivity;
import com.norvidor.honyar.activity.M1VersionActivity;
import com.norvidor.honyar.common.Settings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.MusicPlayer;

/** Firmware version and update, the more-settings screen, the gallery background. */
@RunWith(RobolectricTestRunner.class)
public class M1SettingsTest extends M1App {
    /** Waits (bounded) for a toast with this text. */
    static void toast(String text, long ms) throws InterruptedException {
        // The end time is fixed once and the text is checked before every 100 ms settle, so a
        // toast that is already up returns at once. If the time runs out, the assertion reports
        // the text that was actually shown. With 2000 ms that is about 20 rounds.
        for (long end = System.currentTimeMillis() + ms; !text.equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end; ) settle(100);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newFirmwareIsOfferedDownloadedAndWrittenWhileThePlayerRefusesLogins() throws Exception {
        MusicPlayer m = player(BEDROOM);
        M1HomeActivity home = openPlayer(BEDROOM);
        // Opening BEDROOM brings up an update offer whose message is the newer firmware's release
        // notes.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alarm clock with radio\nSleep timer", shadowOf(offer).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        M1VersionActivity version = next(M1VersionActivity.class).get();
        assertEquals("0.0.6.0", shown(version, R.id.firmware_version));
        assertEquals("1.0.3.0", shown(version, R.id.remote_version));
        assertEquals(View.VISIBLE, version.findViewById(R.id.update_layout).getVisibility());
        click(version.findViewById(R.id.btn_force_update));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(version.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // Polls for up to 60 × 100 ms until the latest dialog reports a finished download. The
        // loop ends quietly on timeout, so the answer below goes to whichever dialog is latest.
        for (int t = 0; t < 60 && !version.getString(R.string.download_success_update).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); t++) settle(100);
        answer(DialogInterface.BUTTON_POSITIVE); // write it

        // While the image is being written, logging in to the player returns error code 503, shown
        // as the error prefix followed by the code. The success toast can take up to 15 s.
        tapPlayer(BEDROOM);
        toast(version.getString(R.string.error_code) + 503, 2000);
        toast(version.getString(R.string.update_success), 15000);
        assertEquals("1.0.3.0", m.version);

        // a hand-typed image: checked, downloaded, then not written
        click(version.findViewById(R.id.btn_right));
        M1AdvancedUpdateActivity advanced = next(M1AdvancedUpdateActivity.class).get();
        click(advanced.findViewById(R.id.btn_force_update));
        // An empty address field is refused with the url prompt before anything is sent.
        assertEquals(advanced.getString(R.string.url), ShadowToast.getTextOfLatestToast());
        ((EditText) advanced.findViewById(R.id.force_update_url)).setText("firmware 1.0.4.0");
        click(advanced.findViewById(R.id.btn_force_update));
        // Text that is not an address is refused with err_url.
        assertEquals(advanced.getString(R.string.err_url), ShadowToast.getTextOfLatestToast());
        ((EditText) advanced.findViewById(R.id.force_update_url)).setText("http://firmware.example/bin/musicbox_1.0.4.0.bin");
        click(advanced.findViewById(R.id.btn_force_update));
        for (int t = 0; t < 60 && !advanced.getString(R.string.download_success_update).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); t++) settle(100);
        // Declining the write after the download leaves the player on 1.0.3.0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1.0.3.0", m.version);
    }

    @Test
    public void moreSettingsSwitchThePlayerAndItsWifi() throws Exception {
        MusicPlayer m = player(KITCHEN);
        M1HomeActivity home = openPlayer(KITCHEN);
        click(home.findViewById(R.id.btn_more_set));
        M1MoreSetActivity more = next(M1MoreSetActivity.class).get();
        settle(300);
        // Shows the network the player is connected to once the screen's query has come back.
        assertEquals("HomeWiFi", shown(more, R.id.link_ssid_view));
        int voice = m.dev.get("voiceRemaind").getAsInt();
        click(more.findViewById(R.id.voice_prompt_enable));
        // The voice prompt flips between 0 and 1, so expecting 1 - voice holds from either state.
        assertEquals(1 - voice, m.dev.get("voiceRemaind").getAsInt());
        click(more.findViewById(R.id.connection_play_enable));
        assertEquals(1, m.dev.get("ConnectionPlay").getAsInt());
        click(more.findViewById(R.id.tf_share_enable));
        assertEquals(1, m.dev.get("TFShare").getAsInt());
        // The hint is built from the format string and the player's address on the simulated LAN.
        assertEquals(more.getString(R.string.format_tf_share_hint, "127.0.0.1"), shown(more, R.id.tf_share_hint));
        click(more.findViewById(R.id.btn_device_lock_enable));
        // Turning on the device lock sets the model's lock to 1 and switches the icon to on.
        assertEquals(1, m.lock);
        assertEquals(R.drawable.switch_on_common,
                shadowOf(((ImageView) more.findViewById(R.id.btn_device_lock_enable)).getDrawable()).getCreatedFromResId());

        click(more.findViewById(R.id.ssid_layout));
        M1SSIDListActivity wifi = next(M1SSIDListActivity.class).get();
        ((EditText) wifi.findViewById(R.id.ssid_name_view)).setText("Office");
        ((EditText) wifi.findViewById(R.id.ssid_password_view)).setText("secret");
        click(wifi.findViewById(R.id.btn_right));
        assertEquals(wifi.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        // Saving adds the typed network as a second entry, with its password, and marks it not
        // connected (constatus 0).
        assertEquals(2, m.networks.size());
        assertEquals("secret", m.networks.get(1).getAsJsonObject().get("password").getAsString());
        assertEquals(0, m.networks.get(1).getAsJsonObject().get("constatus").getAsInt());
    }

    @Test
    public void aGalleryPictureBecomesTheBackground() throws Exception {
        M1HomeActivity home = openPlayer(KITCHEN);
        click(home.findViewById(R.id.btn_more_set));
        M1MoreSetActivity more = next(M1MoreSetActivity.class).get();
        click(more.findViewById(R.id.background_layout));
        // Item 0 of the background dialog opens the phone gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        M1GalleryActivity gallery = next(M1GalleryActivity.class).get();
        android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.m1_gallery_view);
        grid.performItemClick(null, 2, 2);
        M1GalleryImageShowActivity show = next(M1GalleryImageShowActivity.class).get();
        click(show.findViewById(R.id.btn_save));
        assertTrue(show.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow(show).getResultCode());
        // Saving finishes with RESULT_OK and writes the picture under Settings.M1_PATA, named
        // after the player's key with .png.
        assertTrue(new File(Settings.M1_PATA, KITCHEN + ".png").isFile());
    }
}
