package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AddRMTempActivity;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.RmEditCoustomButtonActivity;
import com.norvidor.honyar.activity.RmMenuActivity;
import com.norvidor.honyar.activity.RmTempListActivity;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.DraggableGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.lan.Bytes;
import stubs.lan.Lan;
import stubs.lan.Remote;

/** The remotes part's host (the LAN of remotes-devices.json, set before each test, cleared after) and its way from
    the program's start to its screens. */
abstract class RemotesSteps {
    /** RM2 10002 and 10028, RM1 10027 (each with codes to learn), and an RM2 nothing is pointed at. */
    static final String RM2 = "02:00:00:00:01:01", RM2B = "02:00:00:00:01:02", RM1 = "02:00:00:00:01:03",
            IDLE = "02:00:00:00:01:04";
    /** RMs pointed at an AC remote the cloud code service knows: one AC matches, two ACs match. */
    static final String AC1 = "02:00:00:00:01:05", AC2 = "02:00:00:00:01:06";

    /** The remote screen addRemote opened last (to pause and resume it). */
    static ActivityController<RmMenuActivity> lastMenu;

    @Before
    public void lan() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // no item-selected call before layout
        System.setProperty("stubs.devices", RemotesSteps.class.getResource("/remotes-devices.json").getPath());
        Stands.start();
    }

    @After
    public void restore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        System.clearProperty("stubs.devices");
    }

    /** Start, first-run scan, devices tab: the list of remote devices. */
    static ListView devices() throws Exception {
        HonyarTabActivity tab = Stands.launch().get();
        tab.findViewById(R.id.main_tab_myExam).performClick();
        ShadowLooper.idleMainLooper();
        return (ListView) tab.getCurrentActivity().findViewById(R.id.rm2_listview);
    }

    /** Taps the remote's row (login follows): its list of remotes. The list refills itself every 5 s. */
    static ActivityController<RmTempListActivity> tapRm(ListView rows, String mac) throws Exception {
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < rows.getCount(); i++) {
                if (((ManageDevice) rows.getItemAtPosition(i)).getDeviceMac().equals(mac)) {
                    click(rows, i);
                    return started(RmTempListActivity.class);
                }
            }
        }
        throw new AssertionError("no row for " + mac);
    }

    /** Taps the remote's row and opens the template list the way the program offers it: at once for an RM with no
        remotes (its list closes), else through "more, add template" (the database outlives a test). */
    static ActivityController<RmTempListActivity> toTemplates(ListView rows, String mac) throws Exception {
        ActivityController<RmTempListActivity> c = tapRm(rows, mac);
        if (!c.get().isFinishing()) {
            c.get().findViewById(R.id.btn_right).performClick();
            c.get().findViewById(R.id.btn_add_temp).performClick();
        }
        return c;
    }

    static ActivityController<RmTempListActivity> toTemplates(String mac) throws Exception {
        return toTemplates(devices(), mac);
    }

    /** The activity the program starts next, created and resumed. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        return started(type).get();
    }

    static <T extends Activity> ActivityController<T> started(Class<T> type) throws Exception {
        Intent i = Stands.nextStarted(8000);
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().visible();
    }

    /** On the template list the program opened: row (and dialog choice, or -1) adds a remote. */
    static RmMenuActivity addRemote(int row, int choice) throws Exception {
        AddRMTempActivity add = next(AddRMTempActivity.class);
        click((ListView) add.findViewById(R.id.temp_list), row);
        if (choice >= 0) choose(choice);
        lastMenu = started(RmMenuActivity.class);
        return lastMenu.get();
    }

    static void click(AdapterView<?> v, int position) {
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of the list dialog shown last. */
    static void choose(int item) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
    }

    /** Taps an item of the icon grid dialog (BLGrildAlert) shown last. */
    static void grid(int item) {
        click(findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).get(0), item);
    }

    /** The first (confirm) or second button of the dialog shown last. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(button == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static <V extends View> List<V> findAll(View v, Class<V> type) {
        List<V> l = new ArrayList<V>();
        if (type.isInstance(v)) l.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
        return l;
    }

    /** A finger tap on the i-th child of a view that handles touches itself. */
    static void tap(ViewGroup v, int i) {
        View c = v.getChildAt(i);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap where the window of the activity a (a host for its embedded screen) shows v. */
    static void press(Activity a, View v) {
        Stands.touch(a, v);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** From the devices tab: a custom remote made on the RM with one button ("Fan"), learned; its codes. */
    static List<String> customKey(ListView rows, String mac) throws Exception {
        toTemplates(rows, mac);
        BaseActivity custom = (BaseActivity) screen(addRemote(4, 0));
        DraggableGridView buttons = (DraggableGridView) custom.findViewById(R.id.custom_griadview);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick(); // the add tile
        RmEditCoustomButtonActivity edit = next(RmEditCoustomButtonActivity.class);
        ((EditText) edit.findViewById(R.id.button_name)).setText("Fan");
        edit.findViewById(R.id.btn_save).performClick();
        settle(300);
        lastMenu.pause().resume();
        settle(300);
        tap(buttons, 0); // not learned: learn it
        grid(0);
        settle(1800);
        SubIRTableData remote = (SubIRTableData) custom.getIntent().getSerializableExtra("INTENT_SUB_RM");
        return stored(custom, remote, new ButtonDataDao(custom.getHelper()).queryCoustomButtonBySubId(remote.getId()).get(0).getIndex());
    }

    /** The codes stored for the button at index of a remote, in order. */
    static List<String> stored(BaseActivity a, SubIRTableData remote, int index) throws Exception {
        List<String> l = new ArrayList<String>();
        ButtonData b = new ButtonDataDao(a.getHelper()).checkButtonExist(remote.getId(), index);
        if (b != null) for (CodeData c : new CodeDataDao(a.getHelper()).queryCodeByButtonId(b.getId())) l.add(Bytes.hex(c.getIrCode()));
        return l;
    }

    /** The codes the device sent out, from its from-th send on. */
    static List<String> sent(String mac, int from) {
        List<String> l = new ArrayList<String>();
        List<byte[]> s = model(mac).sent;
        for (int i = from; i < s.size(); i++) l.add(Bytes.hex(s.get(i)));
        return l;
    }

    /** Lets background tasks and the main looper run for ms (the looper's clock keeping pace), then lets 600 ms of
        clock pass (single-click guard). */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The child screen a host (RmMenuActivity, SelectRmMenuActivity) shows. The host's ShadowActivity answers
        getParent() from its own field, not the parent the LocalActivityManager attached: set it. */
    static Activity screen(ActivityGroup host) {
        Activity child = host.getLocalActivityManager().getCurrentActivity();
        shadow(child).setParent(host);
        return child;
    }

    /** The activity's shadow (the app's activities are ActivityGroups, which the host shadows as plain activities). */
    static ShadowActivity shadow(Activity a) {
        return Shadow.extract(a);
    }

    static Remote model(String mac) {
        return (Remote) Lan.get().device(mac);
    }
}
