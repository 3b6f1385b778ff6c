/*
 * Checks JSONScoketAccessor against the stubbed player on the LAN. The frame header must count
 * UTF-8 bytes rather than characters, a blocking access must return the player's version, an
 * asynchronous execute must hand the listener the device's own reply code, and a player gone from
 * the LAN must give null with the SDK's -100 message toasted. The second test feeds the settings
 * screen a network list of the wrong shape and expects the default label to stay. Both run after
 * M1App's start has reached the device tab.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.activity.M1MoreSetActivity;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1BaseCommandParam;
import com.norvidor.honyar.net.data.M1BindSourceResult;
import com.norvidor.honyar.net.data.M1KeyParam;
import com.norvidor.honyar.net.data.M1PlaySourceParam;
import com.norvidor.honyar.net.data.M1VersionInfoResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.JSONScoketAccessor;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Lan;
import stubs.lan.MusicPlayer;

/** udp.JSONScoketAccessor: "LEN:<byte count>\n<json>" frames; replies without their header line, a reply code as
    the device sent it, and a device that does not answer as null with the SDK's error shown. */
@RunWith(RobolectricTestRunner.class)
public class M1AccessorTest extends M1App {
    @Test
    public void framesCountBytesAndRepliesKeepTheDevicesCode() throws Exception {
        M1KeyParam pause = new M1KeyParam();
        pause.setValue(9);
        // 27 is the length of the JSON after the newline; every character of
        // {"command":"key","value":9} is ASCII, so bytes and characters agree here.
        assertEquals("LEN:27\n{\"command\":\"key\",\"value\":9}",
                new String(JSONScoketAccessor.getSendByte(pause), StandardCharsets.UTF_8));
        BindSoureInfo info = new BindSoureInfo();
        // Each of these four Chinese characters takes three bytes in UTF-8, so a header built from
        // the character count would be 8 too small.
        info.setName("早间新闻");
        M1BindSourceResult bind = new M1BindSourceResult();
        bind.getMap().add(info);
        String frame = new String(JSONScoketAccessor.getSendByte(bind), StandardCharsets.UTF_8);
        String json = frame.substring(frame.indexOf('\n') + 1);
        assertEquals("LEN:" + json.getBytes(StandardCharsets.UTF_8).length, frame.substring(0, frame.indexOf('\n')));

        M1HomeActivity home = openPlayer(KITCHEN);
        ManageDevice dev = RmtApplaction.mControlDevice;
        JSONScoketAccessor accessor = new JSONScoketAccessor(home);
        M1BaseCommandParam version = new M1BaseCommandParam();
        version.setCommand("request-version");
        // access blocks until the reply is parsed into the given class.
        assertEquals(player(KITCHEN).version, accessor.access(dev, version, M1VersionInfoResult.class).getValue());

        M1PlaySourceParam unbound = new M1PlaySourceParam();
        unbound.setValue(11);
        final HttpBaseResult[] reply = new HttpBaseResult[1];
        // execute returns at once and calls the listener later, which is why the test settles
        // before reading reply[0].
        accessor.execute(dev, unbound, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T result) {
                reply[0] = (HttpBaseResult) result;
            }
        });
        settle(400);
        // The listener gets the player's own code for a slot with nothing bound, passed through
        // without being turned into an error.
        assertEquals(404, reply[0].getCode());

        // Reloading with "none" empties the stub LAN; the finally block puts the device file back
        // because @After only clears the property and later tests in this class need the player.
        System.setProperty("stubs.devices", "none"); // the player leaves the LAN
        Lan.get().reload();
        try {
            assertNull(accessor.access(dev, version, M1VersionInfoResult.class));
            settle(100);
            // The toast must be the text ErrCodeParseUnit gives for -100.
            assertEquals(ErrCodeParseUnit.parser(home, -100), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("stubs.devices", "src/test/resources/m1-devices.json");
            Lan.get().reload();
        }
    }

    @Test
    public void aReplyOfTheWrongShapeLeavesTheScreenUp() throws Exception {
        MusicPlayer m = player(KITCHEN);
        JsonArray kept = m.networks;
        // The player object is shared through Lan.get(), so its networks are swapped only for this
        // test and restored in the finally block.
        m.networks = new JsonParser().parse("[{\"ssid\":\"HomeWiFi\",\"constatus\":\"on\"}]").getAsJsonArray();
        try {
            click(openPlayer(KITCHEN).findViewById(R.id.btn_more_set));
            M1MoreSetActivity more = next(M1MoreSetActivity.class).get();
            settle(300);
            // The label still shows its string resource, meaning the odd reply neither crashed the
            // screen nor replaced the text.
            assertEquals(more.getString(R.string.lbl_link_ssid_view),
                    ((TextView) more.findViewById(R.id.link_ssid_view)).getText().toString());
        } finally {
            m.networks = kept;
        }
    }
}
