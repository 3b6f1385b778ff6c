/*
 * Drives the SP16 socket's screens against a simulated socket (IrPlug), then reads its relay state
 * and the frames it was sent. One test switches the relay, adds an AC remote by trying candidates,
 * controls it and renames it. Another adds a remote by learning a key, deletes it with a long tap,
 * and checks that a second brand finds no match. addFrom stops once the AC type and a brand are
 * chosen, so each test picks its own way of finding the remote from the lv1 list.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirio.sdk.AddIrActivity;
import com.calvirio.sdk.AirConditionControl;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.SP16AIRControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.IrPlug;

/** The SP16 socket (20314): switch it, add an AC remote from the cloud library, control it, rename it. */
@RunWith(RobolectricTestRunner.class)
public class IrLibrarySp16Test extends IrLibraryApp {

    @Test
    public void anAcFromTheLibraryIsAddedControlledAndRenamed() throws Exception {
        SP16AIRControlActivity a = open(R.id.sp2_listview, SOCKET, SP16AIRControlActivity.class);
        IrPlug socket = model(SOCKET);
        // The relay state is read before the toggle so the result can be checked as 1 - relay,
        // which assumes the values 0 and 1.
        int relay = socket.relay[0];
        a.findViewById(R.id.ir_switch_control).performClick();
        settle(500);
        assertEquals(1 - relay, socket.relay[0]);

        AddIrActivity add = addFrom(a, "格力");
        ((ListView) add.findViewById(R.id.lv1)).performItemClick(null, 1, 1); // remote lost: try the brand's remotes
        settle(500);
        // The latest dialog is the candidate test dialog opened by the lv1 choice.
        Dialog test = ShadowDialog.getLatestDialog();
        test.findViewById(R.id.test).performClick(); // the last of two candidates first
        test.findViewById(R.id.next).performClick();
        test.findViewById(R.id.test).performClick();
        settle(300);
        // The two test presses each send one frame, so the assertions read the second newest and
        // the newest.
        assertEquals("01b1b2c3d401", socket.sent.get(socket.sent.size() - 2)); // zip 01 and the "on" code of each
        assertEquals("01a1b2c3d401", last(socket));
        // This saves the candidate shown last, whose code a1b2c3d4 prefixes every later frame.
        test.findViewById(R.id.mysave).performClick();
        confirm("添加成功", 2000);
        // Saving returns to the socket's screen.
        a = started(SP16AIRControlActivity.class, 2000);

        tap(a, "格力空调YB0F2", false);
        AirConditionControl ac = started(AirConditionControl.class, 2000);
        // Before power on, temperature up only shows a toast asking to turn the AC on first, and
        // no frame is checked.
        ac.findViewById(R.id.aircondition_temp_add).performClick();
        assertEquals("请先打开空调，再控制", ShadowToast.getTextOfLatestToast());
        ac.findViewById(R.id.aircondition_onoff).performClick();
        settle(200);
        assertEquals("01a1b2c3d41a", last(socket)); // ar26
        ac.findViewById(R.id.aircondition_temp_add).performClick();
        settle(200);
        assertEquals("01a1b2c3d41b", last(socket)); // ar27
        // The mode button moves from ar to ah and keeps 27.
        ac.findViewById(R.id.aircondition_model).performClick();
        settle(200);
        assertEquals("01a1b2c3d49b", last(socket)); // ah27

        // btn_more1 opens the rename dialog, whose view is the EditText.
        ac.findViewById(R.id.btn_more1).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("客厅空调");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // After the rename the screen keeps its state: temperature down takes ah from 27 to 26
        // under the same code prefix.
        ac.findViewById(R.id.aircondition_temp_enadd).performClick(); // kept under the new name
        settle(200);
        assertEquals("01a1b2c3d49a", last(socket)); // ah26
        ac.findViewById(R.id.btn_back1).performClick();
        // Back on the list, the old name is gone and the new one opens a screen that restores 26
        // and the heating-mode text.
        a = started(SP16AIRControlActivity.class, 2000);
        assertEquals(-1, tile("格力空调YB0F2"));
        tap(a, "客厅空调", false);
        ac = started(AirConditionControl.class, 2000);
        assertEquals("26", ((TextView) ac.findViewById(R.id.aircondition_temp)).getText().toString());
        assertEquals("当前制热模式", ((TextView) ac.findViewById(R.id.aircondition_model)).getText().toString());
    }

    @Test
    public void aLearnedKeyFindsTheRemoteOfItsBrandAndNoneOfAnother() throws Exception {
        SP16AIRControlActivity a = open(R.id.sp2_listview, SOCKET, SP16AIRControlActivity.class);
        AddIrActivity add = addFrom(a, "格力");
        ((ListView) add.findViewById(R.id.lv1)).performItemClick(null, 0, 0); // "我有空调遥控器": learn one key
        // Up to 8 s is allowed for the learned key to be matched.
        confirm("添加成功", 8000); // the only remote of the brand with that key, taken at once
        a = started(SP16AIRControlActivity.class, 2000);
        assertTrue(tile("格力空调YB0F2") > 0);
        // A long tap opens the menu; item 0 deletes.
        tap(a, "格力空调YB0F2", true); // and away again with a long tap
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        settle(100);
        assertEquals(-1, tile("格力空调YB0F2"));

        // Learning again under a brand whose remotes lack the key; the loop polls every 100 ms for
        // up to 8 s for the not-found toast.
        add = addFrom(a, "美的");
        ((ListView) add.findViewById(R.id.lv1)).performItemClick(null, 0, 0);
        long end = System.currentTimeMillis() + 8000;
        while (!"未找到匹配遥控器".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) settle(100);
        assertEquals("未找到匹配遥控器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrandListIsToldOfEachRowItsAdapterGets() throws Exception {
        tap(open(R.id.sp2_listview, SOCKET, SP16AIRControlActivity.class), "添加", false);
        AddIrActivity add = started(AddIrActivity.class, 2000, R.id.lv_type);
        brandsShownAsTheyCome(add);
    }

    /**
     * Throws IndexOutOfBoundsException if the socket has not been sent anything.
     */
    static String last(IrPlug p) {
        return p.sent.get(p.sent.size() - 1);
    }

    /** From the socket's screen: "添加", the type 空调, then the brand. */
    static AddIrActivity addFrom(SP16AIRControlActivity a, String brand) throws Exception {
        tap(a, "添加", false);
        AddIrActivity add = started(AddIrActivity.class, 2000, R.id.lv_type);
        ((ListView) add.findViewById(R.id.lv_type)).performItemClick(null, 0, 0);
        ListView brands = (ListView) add.findViewById(R.id.lv_brand);
        filled(brands);
        settle(100);
        // Clicks every row equal to the brand; if none matches, no brand is chosen.
        for (int i = 0; i < brands.getCount(); i++)
            if (brand.equals(brands.getAdapter().getItem(i))) brands.performItemClick(null, i, i);
        return add;
    }
}
