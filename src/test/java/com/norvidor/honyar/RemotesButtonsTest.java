/*
 * Robolectric tests that build group buttons, custom buttons and a custom AC remote through the
 * app's screens, then check what a simulated RM transmits. Each test adds a remote with the
 * inherited steps and learns codes by tapping unlearned keys and letting time pass. It then reads
 * the codes stored for a key index and compares them with the codes the model RM recorded after a
 * saved count. Taking that count first keeps sends from learning or earlier steps out of the
 * comparison, so each assertion sees only the sends caused by the taps that follow.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.EditRmCustom2Activity;
import com.norvidor.honyar.activity.RmCustomAcSaveActivity;
import com.norvidor.honyar.activity.RmEditCoustomButtonActivity;
import com.norvidor.honyar.activity.RmGroupButtonStudyActivity;
import com.norvidor.honyar.activity.RmMenuActivity;
import com.norvidor.honyar.activity.RmTempListActivity;
import com.norvidor.honyar.activity.SelectRmMenuActivity;
import com.norvidor.honyar.activity.SelectSubRmListActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.DraggableGridView;
import com.norvidor.honyar.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buttons the user makes: group buttons, custom buttons, the custom AC remote. */
@RunWith(RobolectricTestRunner.class)
public class RemotesButtonsTest extends RemotesSteps {
    /**
     * A group of two learned steps, the second given a delay, must go out as one immediate send
     * and one later send. It must still do so after the TV remote is reopened from the RM's list.
     */
    @Test
    public void aGroupButtonSendsItsLearnedCodesInOrderWithTheirDelay() throws Exception {
        ListView rows = devices();
        toTemplates(rows, RM2);
        BaseActivity tv = (BaseActivity) screen(addRemote(3, -1));
        SubIRTableData remote = (SubIRTableData) tv.getIntent().getSerializableExtra("INTENT_SUB_RM");
        tv.findViewById(R.id.btn_custom_g1).performClick(); // an unlearned custom key: learn, or group
        grid(1);
        RmGroupButtonStudyActivity group = next(RmGroupButtonStudyActivity.class);
        // Each pass adds a step and picks the learn choice, so after both passes the step list
        // must hold two rows.
        for (int i = 0; i < 2; i++) {
            group.findViewById(R.id.btn_add_button).performClick();
            choose(0); // learn
            settle(1800);
        }
        ListView steps = (ListView) group.findViewById(R.id.button_listview);
        assertEquals(2, steps.getCount());
        // The delay picker is opened from the second row's time field, which is built fresh
        // through the adapter rather than taken from the laid-out list.
        steps.getAdapter().getView(1, null, steps).findViewById(R.id.scene_item_time).performClick();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class).get(0).setCurrentItem(3); // 1.5 s
        answer(0);
        group.findViewById(R.id.btn_save).performClick();
        settle(300);
        assertEquals(group.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        // The group button's record is found by the remote's id and key index 200, the index this
        // test uses for btn_custom_g1 throughout; its codes come back in step order.
        List<CodeData> codes = new CodeDataDao(tv.getHelper()).queryCodeByButtonId(
                new ButtonDataDao(tv.getHelper()).checkButtonExist(remote.getId(), 200).getId());
        assertEquals(1500, codes.get(1).getDelay());
        int before = model(RM2).sent.size();
        tv.findViewById(R.id.btn_custom_g1).performClick();
        // After one second only the first code may be out, because the second carries 1500 ms.
        // After another second, at 2000 ms, both must be out, in stored order.
        settle(1000);
        assertEquals(1, sent(RM2, before).size()); // the second waits its delay
        settle(1000);
        assertEquals(stored(tv, remote, 200), sent(RM2, before));

        // Reopening goes through the RM's remote list, whose last row is the TV just added, to
        // show that the group key survives a fresh screen.
        ListView remotes = (ListView) tapRm(rows, RM2).get().findViewById(R.id.listview);
        click(remotes, remotes.getCount() - 1); // the TV opens again, with its group key
        BaseActivity again = (BaseActivity) screen(started(RmMenuActivity.class).get());
        // The count is taken again so earlier sends are excluded, and two seconds cover the 1500
        // ms delay.
        before = model(RM2).sent.size();
        again.findViewById(R.id.btn_custom_g1).performClick();
        settle(2000);
        assertEquals(stored(tv, remote, 200), sent(RM2, before));
    }

    /**
     * Group steps borrowed from other remotes, the TV's learned power key first and then a key of
     * the custom remote, must be sent in that order.
     */
    @Test
    public void aGroupButtonTakesAKeyOfATvAndOfACustomRemoteAndSendsThemInOrder() throws Exception {
        ListView rows = devices();
        // customKey's codes are captured before the TV is added, and the TV power codes are later
        // put in front of them, so the list follows the order the steps are added in.
        List<String> expected = new ArrayList<String>(customKey(rows, RM2B));
        toTemplates(rows, RM2B);
        BaseActivity tv = (BaseActivity) screen(addRemote(3, -1));
        SubIRTableData remote = (SubIRTableData) tv.getIntent().getSerializableExtra("INTENT_SUB_RM");
        tv.findViewById(R.id.btn_tv_power).performClick(); // learned
        settle(1800);
        expected.addAll(0, stored(tv, remote, 0));
        tv.findViewById(R.id.btn_custom_g1).performClick();
        grid(1); // group
        ActivityController<RmGroupButtonStudyActivity> group = started(RmGroupButtonStudyActivity.class);
        borrow(group, 1).findViewById(R.id.btn_tv_power).performClick(); // the TV, the newest remote
        // The intent from the screen that the key pick started is handed back to the group screen
        // through newIntent; this is how each borrowed key reaches the step list here.
        group.newIntent(Stands.nextStarted(2000));
        tap((ViewGroup) borrow(group, 2).findViewById(R.id.custom_griadview), 0); // the custom remote
        group.newIntent(Stands.nextStarted(2000));
        group.get().findViewById(R.id.btn_save).performClick();
        settle(300);

        int before = model(RM2B).sent.size();
        tv.findViewById(R.id.btn_custom_g1).performClick();
        // The whole expected list is compared after one second, so both steps must have been sent
        // within it.
        settle(1000);
        assertEquals(expected, sent(RM2B, before));
    }

    /** On the group button screen: "add", a key of a remote, the remote fromEnd-th from the end of the gallery; the
        keys of that remote. */
    private static Activity borrow(ActivityController<RmGroupButtonStudyActivity> group, int fromEnd) throws Exception {
        group.get().findViewById(R.id.btn_add_button).performClick();
        choose(1);
        Gallery remotes = (Gallery) next(SelectSubRmListActivity.class).findViewById(R.id.subdevice_gallery);
        // Selecting before clicking makes the target the gallery's current item. For example, with
        // three remotes and fromEnd 2, position 1 is selected and then clicked.
        remotes.setSelection(remotes.getCount() - fromEnd);
        click(remotes, remotes.getCount() - fromEnd);
        settle(500);
        // The keys are read from the screen shown inside the menu that the gallery click opened,
        // ready to be tapped as steps.
        return screen(next(SelectRmMenuActivity.class));
    }

    /**
     * Touches are dispatched with press instead of performClick, so a single first touch on a list
     * row and on a key must act. The row opens the remote, the first key touch learns, and the
     * next one sends.
     */
    @Test
    public void theFirstTouchOnTheListOfRemotesAndOnAKeyActs() throws Exception {
        ListView rows = devices();
        toTemplates(rows, RM2B);
        addRemote(3, -1);
        RmTempListActivity list = tapRm(rows, RM2B).get();
        ListView remotes = (ListView) list.findViewById(R.id.listview);
        // Scrolling to the end and settling lays out the last row, so the last visible child is
        // the TV just made.
        remotes.setSelection(remotes.getCount() - 1);
        settle(100);
        press(list, remotes.getChildAt(remotes.getChildCount() - 1)); // the TV just made
        RmMenuActivity menu = started(RmMenuActivity.class).get();
        BaseActivity tv = (BaseActivity) screen(menu);
        SubIRTableData remote = (SubIRTableData) tv.getIntent().getSerializableExtra("INTENT_SUB_RM");
        press(menu, tv.findViewById(R.id.btn_tv_power)); // not learned: learn it
        settle(1800);
        assertEquals(1, stored(tv, remote, 0).size());
        int before = model(RM2B).sent.size();
        press(menu, tv.findViewById(R.id.btn_tv_power));
        settle(300);
        assertEquals(stored(tv, remote, 0), sent(RM2B, before));
    }

    /**
     * The study panel's buttons on the gesture pad must learn. Then a touch cancelled after its
     * down event must send nothing and leave no marker.
     */
    @Test
    public void theGesturePadsStudyPanelHoldsItsLearnButtons() throws Exception {
        toTemplates(RM2);
        RmMenuActivity menu = addRemote(5, -1); // nothing learned: the study panel shows
        BaseActivity pad = (BaseActivity) screen(menu);
        SubIRTableData remote = (SubIRTableData) pad.getIntent().getSerializableExtra("INTENT_SUB_RM");
        press(menu, pad.findViewById(R.id.btn_gesture_up));
        settle(1800);
        assertEquals(1, stored(pad, remote, 0).size());
        // a touch held on the pad, then cancelled (a parent takes it): no long-touch code repeats, no marker stays
        press(menu, pad.findViewById(R.id.btn_gesture_long));
        settle(1800);
        ViewGroup touchpad = (ViewGroup) pad.findViewById(R.id.gesture_control_view);
        int before = model(RM2).sent.size();
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the cancel comes 50 ms later at the same point,
        // so no movement is involved.
        touchpad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touchpad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 50, 50, 0));
        settle(1000);
        assertEquals(before, model(RM2).sent.size());
        // The pad's first child is the view checked for the marker; GONE means it was hidden on
        // cancel.
        assertEquals(View.GONE, touchpad.getChildAt(0).getVisibility());
    }

    /**
     * Saving a custom button is refused without a name. With a name and a chosen icon it is
     * stored, its icon file matches the asset, and the button then learns and sends.
     */
    @Test
    public void aCustomButtonIsMadeWithANameAndIconThenLearnedAndSent() throws Exception {
        toTemplates(RM2B);
        BaseActivity custom = (BaseActivity) screen(addRemote(4, 0)); // custom: a grid of buttons
        SubIRTableData remote = (SubIRTableData) custom.getIntent().getSerializableExtra("INTENT_SUB_RM");
        DraggableGridView buttons = (DraggableGridView) custom.findViewById(R.id.custom_griadview);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick(); // the add tile
        RmEditCoustomButtonActivity edit = next(RmEditCoustomButtonActivity.class);
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(edit.getString(R.string.m4_name_not_null), ShadowToast.getTextOfLatestToast());
        settle(300);
        ((EditText) edit.findViewById(R.id.button_name)).setText("Fan");
        // chosen is assigned from each grid's first item during the search, so it ends as the
        // first icon under assets/blue/, the one that is clicked.
        String chosen = null;
        for (GridView g : findAll(edit.getWindow().getDecorView(), GridView.class))
            if ((chosen = (String) g.getAdapter().getItem(0)).startsWith("assets/blue/")) {
                click(g, 0);
                break;
            }
        settle(300);
        edit.findViewById(R.id.btn_save).performClick();
        settle(300);

        // Pausing and resuming the remote's menu makes the remote screen read the new button.
        lastMenu.pause().resume(); // back on the remote
        settle(300);
        // Only one custom button exists on this remote, so the first one returned is the one just
        // saved.
        ButtonData fan = new ButtonDataDao(custom.getHelper()).queryCoustomButtonBySubId(remote.getId()).get(0);
        assertEquals("Fan", fan.getName());
        // The saved icon lives under the IR data path, in a folder named by the RM's MAC with the
        // colons removed, under the name kept as the button's background.
        Bitmap icon = BitmapFactory.decodeFile(new File(Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(RM2B),
                fan.getBackground()).getPath());
        // AssetManager paths are relative to the assets folder, so the "assets/" prefix is cut
        // from the chosen item before opening it.
        assertTrue(icon.sameAs(BitmapFactory.decodeStream(edit.getAssets().open(chosen.substring("assets/".length())))));
        tap(buttons, 0); // not learned: learn it
        grid(0);
        settle(1800);
        int before = model(RM2B).sent.size();
        tap(buttons, 0);
        settle(300);
        // The button's own index ties the stored codes to it.
        assertEquals(stored(custom, remote, fan.getIndex()), sent(RM2B, before));
    }

    /**
     * With no cloud match the added AC becomes a type 5 remote. Its open key and a heat mode row
     * are learned, and tapping open then the row sends both codes in that order.
     */
    @Test
    public void aCustomAcMadeWhenTheCloudKnowsNoMatchLearnsItsOpenAndModeButtons() throws Exception {
        toTemplates(RM2B);
        BaseActivity ac = (BaseActivity) screen(addRemote(0, -1)); // learns an AC key the cloud doesn't know
        SubIRTableData remote = (SubIRTableData) ac.getIntent().getSerializableExtra("INTENT_SUB_RM");
        assertEquals(5, remote.getType());
        ac.findViewById(R.id.btn_open).performClick();
        settle(1800);
        ListView modes = (ListView) ac.findViewById(R.id.add_list_view);
        assertEquals(2, modes.getCount()); // heat and cool, made with the remote
        click(modes, 0);
        RmCustomAcSaveActivity save = next(RmCustomAcSaveActivity.class);
        save.findViewById(R.id.btn_mode_hot).performClick();
        ((WheelView) save.findViewById(R.id.wheel_tem)).setCurrentItem(10);
        save.findViewById(R.id.btn_next).performClick(); // learn
        settle(1800);
        save.findViewById(R.id.btn_save).performClick();
        settle(300);

        lastMenu.pause().resume();
        ButtonData heat = (ButtonData) modes.getItemAtPosition(0);
        // The mode row is named from its temperature, and wheel position 10 is expected to yield
        // 26 in the formatted name.
        assertEquals(save.getString(R.string.format_tem_unit, 26), heat.getName());
        int before = model(RM2B).sent.size();
        ac.findViewById(R.id.btn_open).performClick();
        settle(300);
        click(modes, 0);
        settle(300);
        // Open's codes are stored at index 0 and come first, followed by the heat row's codes at
        // its own index.
        List<String> expected = new ArrayList<String>(stored(ac, remote, 0));
        expected.addAll(stored(ac, remote, heat.getIndex()));
        assertEquals(expected, sent(RM2B, before));
    }

    /**
     * A button added on the free-layout remote is dragged and saved, and its margins must then
     * reflect the drag.
     */
    @Test
    public void aButtonPlacedOnTheFreeLayoutRemoteKeepsItsPlaceAndSends() throws Exception {
        toTemplates(RM2);
        RmMenuActivity menu = addRemote(4, 1); // custom: buttons placed freely
        BaseActivity custom = (BaseActivity) screen(menu);
        SubIRTableData remote = (SubIRTableData) custom.getIntent().getSerializableExtra("INTENT_SUB_RM");
        menu.findViewById(R.id.btn_general).performClick();
        menu.findViewById(R.id.layout_edit_custom2).performClick();
        ActivityController<EditRmCustom2Activity> edit = started(EditRmCustom2Activity.class);
        edit.get().findViewById(R.id.btn_add).performClick();
        RmEditCoustomButtonActivity button = next(RmEditCoustomButtonActivity.class);
        ((EditText) button.findViewById(R.id.button_name)).setText("Light");
        button.findViewById(R.id.btn_save).performClick();
        settle(300);
        // The edit screen is cycled and given window focus so that the new button is in
        // body_layout before it is touched.
        edit.pause().resume().windowFocusChanged(true);
        settle(100);
        View b = ((ViewGroup) edit.get().findViewById(R.id.body_layout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The drag starts at (10, 10) and ends at (60, 110), a move of 50 right and 100 down,
        // which the margins checked below must equal.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, 110, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 60, 110, 0));
        edit.get().findViewById(R.id.btn_save).performClick();

        // Resuming the menu makes the remote show the saved layout.
        lastMenu.pause().resume();
        View placed = ((ViewGroup) custom.findViewById(R.id.custon_layout)).getChildAt(0);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) placed.getLayoutParams();
        assertEquals(50, at.leftMargin);
        assertEquals(100, at.topMargin);
        placed.performClick(); // not learned: learn it
        grid(0);
        settle(1800);
        int before = model(RM2).sent.size();
        placed.performClick();
        settle(300);
        // The placed view's tag carries its ButtonData, whose index selects the stored codes.
        assertEquals(stored(custom, remote, ((ButtonData) placed.getTag()).getIndex()), sent(RM2, before));
    }
}
