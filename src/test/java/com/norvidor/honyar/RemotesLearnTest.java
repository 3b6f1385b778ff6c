/*
 * Robolectric tests that learn codes onto keys of a TV, a sound remote and an idle RM, then send
 * them. Each learn is a tap on an unlearned key followed by time for the model RM to answer. Each
 * send check compares the model's sends after a saved count with the codes stored for the key
 * index. One test lets learning time out and checks that no learning thread stays behind.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.RmMenuActivity;
import com.norvidor.honyar.db.data.SubIRTableData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Learning a button's code from the remote the user points at the RM, and sending it. */
@RunWith(RobolectricTestRunner.class)
public class RemotesLearnTest extends RemotesSteps {
    @Test
    public void learnedTvButtonsSendTheCodeEachLearned() throws Exception {
        toTemplates(RM2);
        RmMenuActivity menu = addRemote(3, -1);
        BaseActivity tv = (BaseActivity) screen(menu);
        SubIRTableData remote = (SubIRTableData) tv.getIntent().getSerializableExtra("INTENT_SUB_RM");
        for (int id : new int[] {R.id.btn_tv_power, R.id.btn_mute}) { // unlearned: a tap learns
            tv.findViewById(id).performClick();
            settle(1800);
            assertEquals(tv.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        }
        // Power is stored at index 0 and mute at 1, and the two lists differing shows that each
        // key kept its own code.
        List<String> power = stored(tv, remote, 0), mute = stored(tv, remote, 1);
        assertEquals(1, power.size());
        assertNotEquals(power, mute);

        int before = model(RM2).sent.size();
        for (int id : new int[] {R.id.btn_tv_power, R.id.btn_mute, R.id.btn_tv_power}) {
            tv.findViewById(id).performClick();
            settle(300);
        }
        // Three taps give three sends in tap order, with power repeated.
        assertEquals(Arrays.asList(power.get(0), mute.get(0), power.get(0)), sent(RM2, before));
    }

    @Test
    public void soundRemoteSendsTheWholeLearnedCode() throws Exception {
        toTemplates(RM2B);
        Activity sound = screen(addRemote(1, -1));
        sound.findViewById(R.id.bt_rm_sound_power).performClick();
        settle(1800);
        int before = model(RM2B).sent.size();
        sound.findViewById(R.id.bt_rm_sound_power).performClick();
        settle(300);
        List<String> sent = sent(RM2B, before);
        assertEquals(1, sent.size());
        // Either of two whole codes is accepted, and the assertion message names what was sent.
        assertTrue(sent.get(0), Arrays.asList("2600080010203040506070ff", "2600080011213141516171ff").contains(sent.get(0)));
    }

    @Test
    public void learningWithNothingShownToTheDeviceTimesOut() throws Exception {
        toTemplates(IDLE);
        BaseActivity tv = (BaseActivity) screen(addRemote(3, -1));
        tv.findViewById(R.id.btn_tv_power).performClick();
        // 31 seconds runs past the learning wait while the idle RM gives nothing.
        settle(31000);
        // The toast must be the app's timeout text, and nothing may be stored for key 0.
        assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(tv, (SubIRTableData) tv.getIntent().getSerializableExtra("INTENT_SUB_RM"), 0).isEmpty());
        for (StackTraceElement[] s : Thread.getAllStackTraces().values()) // no thread left looping in the timeout
            assertFalse(Arrays.toString(s), Arrays.toString(s).contains("RmUnit$Rm2StudyCodeTask"));
    }

    @Test
    public void aLongPressOnALearnedKeyOpensItsMenuAndSendsNothing() throws Exception {
        toTemplates(RM2);
        BaseActivity tv = (BaseActivity) screen(addRemote(3, -1));
        View key = tv.findViewById(R.id.btn_custom_g1);
        key.performClick(); // an unlearned custom key: learn it
        grid(0);
        settle(1800);
        // The count is taken after learning, so only the long press could add sends.
        int before = model(RM2).sent.size();
        Stands.longPress(key);
        settle(300);
        // The long press must show a dialog whose first grid holds four entries, and nothing may
        // be sent.
        assertEquals(4, findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).get(0).getCount());
        assertEquals(Arrays.asList(), sent(RM2, before));
    }
}
