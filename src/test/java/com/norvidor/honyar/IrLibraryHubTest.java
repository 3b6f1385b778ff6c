/*
 * Drives the IR hub's screens end to end under Robolectric against a simulated hub (IrHub), then
 * reads back the frames it was sent and the remotes it stores. Each test opens the hub's screen
 * from the rm2 list and walks the add flow through addFrom: pick a type and a brand, then work the
 * test dialog. It then checks the newest entries of hub.sent and the entries of hub.remotes by
 * remote number. Within a test the hub's state carries over between steps, so later assertions
 * depend on the frames and remotes that earlier steps left.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirio.sdk.NewIrAddActivity;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.IrMainActivity;
import com.norvidor.honyar.activity.NewIrAircondition;
import com.norvidor.honyar.activity.NewIrTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.IrHub;
import stubs.lan.Lan;

/** The IR hub (20433): the remotes stored in it; an AC and a TV from the cloud library, downloaded to the hub and
    controlled; deleting one. */
@RunWith(RobolectricTestRunner.class)
public class IrLibraryHubTest extends IrLibraryApp {

    @Test
    public void anAcIsDownloadedToTheHubAndControlledFromTheStateItWasLeftIn() throws Exception {
        // The hub model is read directly: sent holds frames in the order they went out, with
        // last() taking the newest, and remotes maps remote numbers to what the hub stored.
        IrHub hub = model(HUB);
        IrMainActivity main = open(R.id.rm2_listview, HUB, IrMainActivity.class);
        // Type index 0 is the AC.
        Dialog test = addFrom(main, 0, "美的");
        test.findViewById(R.id.test).performClick();
        settle(300);
        assertEquals("d1d2000001", last(hub)); // the candidate's "on" code, sent to try it
        // Saving starts the download to the hub; confirm waits up to 5000 ms for the
        // download-success message.
        test.findViewById(R.id.mysave).performClick();
        confirm("下载成功", 5000);
        // The AC is expected under number 1. Version 3 is the key format whose names look like
        // r_s0_26_u1_l1_p0, as in the codes asserted below.
        IrHub.Stored ac = hub.remotes.get(1);
        assertEquals(7, ac.type);
        assertEquals(3, ac.version);
        assertEquals(7, ac.keys.size());

        // The screen is opened again so its list includes the new remote, whose tile is named from
        // its type and number.
        main = open(R.id.rm2_listview, HUB, IrMainActivity.class);
        tap(main, "空调1", false);
        NewIrAircondition screen = started(NewIrAircondition.class, 2000);
        screen.findViewById(R.id.aircondition_onoff).performClick();
        settle(200);
        assertEquals("d1d2261101", last(hub)); // r_s0_26_u1_l1_p0
        // Temperature up moves 26 to 27, so only the temperature part of the code changes.
        screen.findViewById(R.id.aircondition_temp_add).performClick();
        settle(200);
        assertEquals("d1d2271101", last(hub)); // r_s0_27_u1_l1_p0

        // A fresh AC screen must restore the saved state: it shows 27, and speed up moves s0 to s1
        // while keeping 27.
        main = open(R.id.rm2_listview, HUB, IrMainActivity.class);
        tap(main, "空调1", false);
        screen = started(NewIrAircondition.class, 2000);
        assertEquals("27", ((TextView) screen.findViewById(R.id.aircondition_temp)).getText().toString());
        screen.findViewById(R.id.aircondition_speed_add).performClick();
        settle(200);
        assertEquals("d1d2271111", last(hub)); // r_s1_27_u1_l1_p0
    }

    @Test
    public void aTvIsDownloadedControlledAndDeletedWithALongTap() throws Exception {
        IrHub hub = model(HUB);
        IrMainActivity main = open(R.id.rm2_listview, HUB, IrMainActivity.class);
        // Type index 1 is the TV.
        Dialog test = addFrom(main, 1, "海信");
        // Each test and save pair confirms the current key and moves on, so three rounds send
        // three different codes.
        for (int key = 0; key < 3; key++) { // power, vol+, ch+ tried in turn
            test.findViewById(R.id.test).performClick();
            settle(200);
            test.findViewById(R.id.mysave).performClick();
        }
        // The three newest frames are joined into one string so a single assertion checks both
        // their values and their order.
        assertEquals("c1c2000001 c1c2000002 c1c2000004", hub.sent.get(hub.sent.size() - 3) + " "
                + hub.sent.get(hub.sent.size() - 2) + " " + last(hub));
        confirm("下载成功", 5000);
        // TV numbers start at 2 (see find_not_exit in IrLibraryKeysTest), so the TV lands under 2
        // even with no AC stored.
        IrHub.Stored tv = hub.remotes.get(2);
        assertEquals(2, tv.type);
        assertEquals("c1c2000008", tv.keys.get(0x1019)); // exit and return are given the back key
        assertEquals("c1c2000008", tv.keys.get(0x1018));

        main = open(R.id.rm2_listview, HUB, IrMainActivity.class);
        tap(main, "电视2", false);
        NewIrTv screen = started(NewIrTv.class, 2000);
        screen.findViewById(R.id.tv_onoff).performClick();
        settle(200);
        assertEquals("c1c2000001", last(hub));
        screen.findViewById(R.id.tv_soundedd).performClick();
        settle(200);
        assertEquals("c1c2000003", last(hub));

        main = open(R.id.rm2_listview, HUB, IrMainActivity.class);
        // A long tap opens the remote's menu; item 0 is the delete.
        tap(main, "电视2", true);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        settle(300);
        assertEquals("删除数据成功", ShadowToast.getTextOfLatestToast());
        assertFalse(hub.remotes.containsKey(2));
        // The hub drops the remote at once, but the tile only goes after the screen polls again,
        // so the loop waits up to 7 s in 200 ms steps.
        long end = System.currentTimeMillis() + 7000; // the screen's poll sees the hub's list change
        while (tile("电视2") >= 0 && System.currentTimeMillis() < end) settle(200);
        assertEquals(-1, tile("电视2"));
        // The add tile stays once the last remote is gone.
        assertTrue(tile("添加") >= 0);
    }

    @Test
    public void remotesStoredFromElsewhereShowWhileTheScreenIsOpen() throws Exception {
        IrHub hub = model(HUB);
        IrMainActivity main = open(R.id.rm2_listview, HUB, IrMainActivity.class);
        for (int n = 1; n <= 2; n++) { // another phone stores an AC, then a TV, in the hub
            IrHub.Stored r = new IrHub.Stored();
            // Remotes are put straight into the model; 7 and 2 are the AC and TV types asserted in
            // the other tests.
            r.number = n;
            r.type = n == 1 ? 7 : 2;
            hub.remotes.put(n, r);
        }
        long end = System.currentTimeMillis() + 7000; // the screen's poll sees the hub's list grow
        while (tile("电视2") < 0 && System.currentTimeMillis() < end) settle(200);
        // The tiles are expected in number order: the AC first, then the TV.
        assertEquals(0, tile("空调1"));
        assertEquals(1, tile("电视2"));
    }

    @Test
    public void theBrandListIsToldOfEachRowItsAdapterGets() throws Exception {
        // Shares the brand-list check with the socket's test through brandsShownAsTheyCome.
        tap(open(R.id.rm2_listview, HUB, IrMainActivity.class), "添加", false);
        NewIrAddActivity add = started(NewIrAddActivity.class, 2000, R.id.lv_type);
        brandsShownAsTheyCome(add);
    }

    @Test
    public void aDownloadFrameTheHubDoesNotAnswerIsSentAgain() throws Exception {
        IrHub hub = model(HUB);
        Dialog test = addFrom(open(R.id.rm2_listview, HUB, IrMainActivity.class), 0, "美的");
        // With the LAN stopped, the first download frame gets no answer. The 2000 ms settle gives
        // the app time to send it again. The finally block brings the hub back even if the click
        // throws.
        Lan.get().stop(); // the hub is away when the download starts
        try {
            test.findViewById(R.id.mysave).performClick();
            settle(2000);
        } finally {
            Lan.get().probe();
        }
        confirm("下载成功", 5000);
        // All seven keys arrive despite the frame that went unanswered.
        assertEquals(7, hub.remotes.get(1).keys.size());
    }

    @Test
    public void aRemoteWhoseDetailsDoNotComeIsReported() throws Exception {
        Dialog test = addFrom(open(R.id.rm2_listview, HUB, IrMainActivity.class), 0, "美的");
        // Points the HTTP stub at a directory that does not exist. The finally block clears the
        // property so later tests get the normal server.
        System.setProperty("stubs.http", "no-such-dir"); // the library's server fails the details request
        try {
            test.findViewById(R.id.mysave).performClick();
            confirm("当前遥控码不支持，请选择其他版本", 3000);
        } finally {
            System.clearProperty("stubs.http");
        }
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been sent yet, since the index would be -1.
     */
    static String last(IrHub h) {
        return h.sent.get(h.sent.size() - 1);
    }

    /** From the hub's screen: "添加", a type (0 AC, 1 TV), the brand, then "遥控器匹配": the test dialog. */
    static Dialog addFrom(IrMainActivity a, int type, String brand) throws Exception {
        tap(a, "添加", false);
        NewIrAddActivity add = started(NewIrAddActivity.class, 2000, R.id.lv_type);
        ((ListView) add.findViewById(R.id.lv_type)).performItemClick(null, type, type);
        ListView brands = (ListView) add.findViewById(R.id.lv_brand);
        filled(brands);
        settle(100);
        // Clicks every row equal to the brand; if none matches, nothing is clicked and the later
        // steps run on whatever was already selected.
        for (int i = 0; i < brands.getCount(); i++)
            if (brand.equals(brands.getAdapter().getItem(i))) brands.performItemClick(null, i, i);
        ((ListView) add.findViewById(R.id.lv1)).performItemClick(null, 0, 0);
        // The settle lets the test dialog appear before it is taken as the latest dialog.
        settle(500);
        return ShadowDialog.getLatestDialog();
    }
}
