/*
 * Exercises the settings tab that the main_tab_message radio opens, a RightMoreActivity, and the
 * share screen it starts. Switch presses are checked by reading back through a SettingUnit on the
 * same activity. The avatar path runs a gallery pick and the crop screen, then decodes the saved
 * file. Each entry is checked by the activity intent its press starts. The share test builds
 * ShareQRActivity from that intent and reads the SMS and email intents it sends.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AboutActivity;
import com.norvidor.honyar.activity.AddSceneActivity;
import com.norvidor.honyar.activity.CropActivity;
import com.norvidor.honyar.activity.RightMoreActivity;
import com.norvidor.honyar.activity.ShareQRActivity;
import com.norvidor.honyar.activity.WebActivity;
import com.norvidor.honyar.activity.WifiConfigGuidanceActivity;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The settings tab: switches, avatar and entries; sharing the app link. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
    @Before
    public void host() {
        Stands.start();
    }

    /**
     * Clicks, then returns the next started activity intent, waiting up to 1000 ms for it.
     */
    private static Intent press(Activity a, int id) throws Exception {
        HomeStart.click(a, id);
        return Stands.nextStarted(1000);
    }

    @Test
    public void settingsSwitchesAvatarAndEntries() throws Exception {
        Activity a = HomeStart.tab(HomeStart.tabs(), R.id.main_tab_message);
        assertTrue(a instanceof RightMoreActivity);
        SettingUnit settings = new SettingUnit(a);
        // Each press flips the update switch: starting from enabled, the first press makes
        // getUpdateStatus false and the second makes it true again.
        HomeStart.click(a, R.id.btn_update_enable);
        assertFalse(settings.getUpdateStatus());
        HomeStart.click(a, R.id.btn_update_enable);
        assertTrue(settings.getUpdateStatus());
        // Vibrate is switched by two different views: shake_btn turns it off, more_close_shake
        // turns it back on.
        HomeStart.click(a, R.id.shake_btn);
        assertFalse(settings.sendCodeVibrate());
        HomeStart.click(a, R.id.more_close_shake);
        assertTrue(settings.sendCodeVibrate());

        // avatar from the gallery (item 1), cropped square and kept round in login.png
        HomeStart.click(a, R.id.btn_login);
        HomeStart.chooseItem(1);
        // The gallery choice starts a pick for a result; its intent is reused below to hand the
        // photo back.
        ShadowActivity.IntentForResult pick = HomeStart.shadow(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(Settings.CACHE_PATH, "gallery.png");
        // A 90 by 150 solid red PNG is written as the chosen picture.
        HomeStart.takePhoto(photo.getPath(), 90, 150);
        HomeStart.shadow(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop screen saves without rotating, and its result goes back to the settings screen,
        // which writes login.png.
        HomeStart.crop(a, false);
        Bitmap avatar = BitmapFactory.decodeFile(Settings.DEVICE_ICON_PATH + "/login.png");
        // The square keeps the shorter side: 90x150 becomes 90x90, so the circle is centred at
        // 45,45.
        assertEquals(90, avatar.getWidth());
        assertEquals(0, avatar.getPixel(0, 0) >>> 24); // transparent outside the circle
        // The centre stays opaque red, 0xffff0000.
        assertEquals(0xffff0000, avatar.getPixel(45, 45));

        // Each entry press is identified by the component class name of the screen it starts.
        assertEquals(WifiConfigGuidanceActivity.class.getName(), press(a, R.id.more_add_new_device).getComponent().getClassName());
        assertEquals(AddSceneActivity.class.getName(), press(a, R.id.more_add_screen).getComponent().getClassName());
        assertEquals(ShareQRActivity.class.getName(), press(a, R.id.more_share_qr).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), press(a, R.id.more_about).getComponent().getClassName());
        Intent faq = press(a, R.id.more_faq);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ entry carries its URL in INTENT_URL; the manual entry carries only an
        // INTENT_ACTION string, which WebActivity turns into the help page URL it loads.
        assertTrue(faq.getStringExtra("INTENT_URL").startsWith("http://support.example/support"));
        Intent manual = press(a, R.id.more_instructions);
        assertEquals(a.getString(R.string.more_user_notework), manual.getStringExtra("INTENT_ACTION"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, manual).setup().get();
        assertEquals("http://help.example:3008/help_online.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void shareQrSendsTheLinkBySmsAndEmail() throws Exception {
        Activity a = HomeStart.tab(HomeStart.tabs(), R.id.main_tab_message);
        // The share screen is built from the intent the settings entry started.
        Activity share = Robolectric.buildActivity(ShareQRActivity.class, press(a, R.id.more_share_qr)).setup().get();
        HomeStart.click(share, R.id.share_sms);
        Intent sms = HomeStart.nextIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to smsto: with no number, and its body is the share_app_url text followed
        // directly by the download link.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(share.getString(R.string.share_app_url) + "http://app.example/download.html", sms.getStringExtra("sms_body"));
        HomeStart.click(share, R.id.share_email);
        Intent mail = HomeStart.nextIntent();
        // The email is a plain-text send: the subject is share_app_url alone and the text is the
        // link alone.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals(share.getString(R.string.share_app_url), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://app.example/download.html", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
