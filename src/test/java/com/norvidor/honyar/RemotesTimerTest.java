/*
 * Checks two RM paths against the stub LAN: timer tasks and the device lock. The timer test first
 * stores a code for the TV's power button, so it can later look for that code at the end of the
 * task the stub RM2 keeps. It then walks the timer list's two steps, remote and then button, to
 * the add-task form, and deletes the task again from its row. The lock test flips the lock in the
 * settings screen and reads the new value from the stub device. Counts are relative because the
 * stub devices and the database may already hold entries.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.BaseActivity;
import com.norvidor.honyar.activity.RmAddTimerTaskActivity;
import com.norvidor.honyar.activity.RmSettingActivity;
import com.norvidor.honyar.activity.RmTempListActivity;
import com.norvidor.honyar.activity.RmTimerListActivity;
import com.norvidor.honyar.activity.SelectRmMenuActivity;
import com.norvidor.honyar.db.data.SubIRTableData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.lan.Bytes;
import stubs.lan.Lan;

/** An RM2's timer tasks, set from a learned button picked on the timer list, and the RM's settings. */
@RunWith(RobolectricTestRunner.class)
public class RemotesTimerTest extends RemotesSteps {
    @Test
    public void aTimerSetWithAPickedButtonIsKeptByTheDeviceAndDeleted() throws Exception {
        ListView rows = devices();
        toTemplates(rows, RM2);
        // Adds a TV from template row 3; its hosted child screen is the one whose power button is
        // pressed.
        BaseActivity tv = (BaseActivity) screen(addRemote(3, -1));
        SubIRTableData remote = (SubIRTableData) tv.getIntent().getSerializableExtra("INTENT_SUB_RM");
        tv.findViewById(R.id.btn_tv_power).performClick();
        // The 1800 ms wait covers the background work after the power press; the first code then
        // stored for button index 0 is kept as power.
        settle(1800);
        String power = stored(tv, remote, 0).get(0);

        // Taps RM2's row again on the devices list from before, which logs in and opens its remote
        // list.
        RmTempListActivity list = tapRm(rows, RM2).get();
        list.findViewById(R.id.btn_right).performClick();
        list.findViewById(R.id.add_timer_task).performClick(); // timers: RM2 10002 only
        RmTimerListActivity timers = next(RmTimerListActivity.class);
        // n counts the tasks shown before the add, so the new task is expected at index n.
        int n = timerRows(timers).getCount();
        timers.findViewById(R.id.btn_right_add).performClick();
        RmTempListActivity pick = next(RmTempListActivity.class); // step 1: the remote
        ListView remotes = (ListView) pick.findViewById(R.id.listview);
        // The list's last remote is the TV just added.
        click(remotes, remotes.getCount() - 1);
        SelectRmMenuActivity step2 = next(SelectRmMenuActivity.class); // step 2: the button
        // In step 2 the button is pressed on the child screen the selection host shows, not on the
        // host.
        screen(step2).findViewById(R.id.btn_tv_power).performClick();
        RmAddTimerTaskActivity add = next(RmAddTimerTaskActivity.class);
        // Monday and Wednesday are ticked so the row's weeks text can be checked later.
        add.findViewById(R.id.week_mon).performClick();
        add.findViewById(R.id.week_wed).performClick();
        add.findViewById(R.id.btn_save).performClick();
        settle(300);

        // tasks is the stub RM2's own list, so the same reference also shows the deletion later
        // on.
        List<byte[]> tasks = model(RM2).tasks;
        assertEquals(n + 1, tasks.size());
        // The new task's bytes must end with the stored power code.
        assertTrue(Bytes.hex(tasks.get(n)).endsWith(power));
        // Saving must return to a newly started timer list, which shows the new task as row n.
        timers = next(RmTimerListActivity.class);
        ListView shown = timerRows(timers);
        assertEquals(n + 1, shown.getCount());
        View row = shown.getAdapter().getView(n, null, shown);
        assertEquals("TV", ((TextView) row.findViewById(R.id.item_name)).getText().toString().trim());
        // The weeks text is compared exactly, leading spaces included.
        assertEquals("  Mon  Wed", ((TextView) row.findViewById(R.id.weeks)).getText().toString());

        // The row's delete button, confirmed with the positive answer, must drop both the stub's
        // tasks and the shown rows back to n.
        row.findViewById(R.id.btn_delete).performClick();
        answer(0);
        settle(300);
        assertEquals(n, tasks.size());
        assertEquals(n, shown.getCount());
    }

    private static ListView timerRows(RmTimerListActivity timers) {
        return ((PullToRefreshListView) timers.findViewById(R.id.timer_listview)).getRefreshableView();
    }

    @Test
    public void theDeviceLockIsSetOnTheDevice() throws Exception {
        RmTempListActivity list = toTemplates(RM1).get();
        // toTemplates leaves the list finishing when RM1 has no remotes, so this tells which case
        // holds.
        if (list.isFinishing()) { // no remotes yet: add one, then open the list again
            addRemote(3, -1);
            list = tapRm(devices(), RM1).get();
        }
        list.findViewById(R.id.btn_right).performClick();
        list.findViewById(R.id.btn_device_info).performClick();
        RmSettingActivity settings = next(RmSettingActivity.class);
        // The lock is read before the tap; 1 - lock expects the stub to hold 0 or 1 and the screen
        // to set the other value.
        int lock = Lan.get().device(RM1).lock;
        settings.findViewById(R.id.btn_device_lock_enable).performClick();
        answer(0);
        settle(300);
        assertEquals(1 - lock, Lan.get().device(RM1).lock);
    }
}
