/*
 * Drives the RM remote screens through the RemotesSteps helpers against the stub LAN. Each test
 * opens an RM's template list and adds a remote with addRemote. It then checks the result in one
 * of three places: the codes the stub device sent, the app's database through the DAOs, or the
 * screen the program starts next. The database outlives a test, so list sizes are taken as they
 * stand before a change and asserted relative to that. Screens hosted by an ActivityGroup are
 * reached through screen(), and background work is given time through settle.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AddRmSubDeviceActivity;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.LoadingActivity;
import com.norvidor.honyar.activity.RmCustomAcActivity;
import com.norvidor.honyar.activity.RmMenuActivity;
import com.norvidor.honyar.activity.RmTempListActivity;
import com.norvidor.honyar.activity.SelectorTempIconActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.MiUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.lan.Bytes;

/** An RM's remotes: added from the template list, listed, deleted, renamed with a new icon, reopened from a
    home-page shortcut. */
@RunWith(RobolectricTestRunner.class)
public class RemotesTemplateTest extends RemotesSteps {
    @Test
    public void remotesAddedFromTemplatesAreListedAndOneIsDeleted() throws Exception {
        // The same rows are kept for both trips to the template list, so the second toTemplates
        // taps the refreshed list instead of launching the program again.
        ListView rows = devices();
        toTemplates(rows, RM2B);
        Activity mi = screen(addRemote(2, 0)); // top box: Mi box, whose codes come built in
        SubIRTableData box = (SubIRTableData) mi.getIntent().getSerializableExtra("INTENT_SUB_RM");
        // Sends are counted from here so that only the two presses below are compared, whatever
        // the stub RM already recorded.
        int before = model(RM2B).sent.size();
        mi.findViewById(R.id.bt_mibox_ok).performClick();
        settle(300);
        mi.findViewById(R.id.bt_mibox_power).performClick();
        settle(300);
        // Both codes must appear in press order: OK's built-in code 3 first, then power's code 0,
        // since sent returns every code from index before onward.
        assertEquals(Arrays.asList(Bytes.hex(MiUnit.getMiCode(3)), Bytes.hex(MiUnit.getMiCode(0))), sent(RM2B, before));

        // With a remote now on RM2B, the list stays open and toTemplates reaches the templates
        // through more, add template, leaving c on the remote list.
        ActivityController<RmTempListActivity> c = toTemplates(rows, RM2B);
        ListView shown = (ListView) c.get().findViewById(R.id.listview);
        // n is read from the list as it stands, since remotes from earlier tests may be stored;
        // the box just added is its last row, at n - 1.
        int n = shown.getCount();
        assertEquals("Mi box", names(shown).get(n - 1));
        // Template row 3 adds without a dialog choice and is expected to be appended after the box
        // as row n, named TV.
        addRemote(3, -1);
        // Pausing and resuming makes the remote list reload, so shown reflects the new remote.
        c.pause().resume(); // back on the list
        assertEquals(n + 1, shown.getCount());
        assertEquals("TV", names(shown).get(n));

        // Long-pressing the box row and confirming deletes it; the TV row then moves up to n - 1,
        // and the box must keep no button rows in the database.
        shown.getOnItemLongClickListener().onItemLongClick(shown, null, n - 1, 0);
        answer(0);
        settle(500);
        assertEquals(n, shown.getCount());
        assertEquals("TV", names(shown).get(n - 1));
        assertTrue(new ButtonDataDao(c.get().getHelper()).queryButtonBySubId(box.getId()).isEmpty());
    }

    /**
     * Reads each row's SubIRTableData name, in list order, so rows can be checked by position.
     */
    private static List<String> names(ListView l) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < l.getCount(); i++) names.add(((SubIRTableData) l.getItemAtPosition(i)).getName());
        return names;
    }

    @Test
    public void aRemoteIsRenamedWithATemplateIconButNotToAnEmptyName() throws Exception {
        // An empty name must be refused with a toast before anything is stored; only after that is
        // a template icon picked and a valid name saved.
        toTemplates(RM2);
        RmMenuActivity menu = addRemote(3, -1);
        SubIRTableData tv = (SubIRTableData) menu.getIntent().getSerializableExtra("INTENT_SUB_RM");
        menu.findViewById(R.id.btn_general).performClick();
        menu.findViewById(R.id.layout_edit_tep).performClick();
        AddRmSubDeviceActivity edit = next(AddRmSubDeviceActivity.class);
        // The delete button is expected to clear the name field, so the first save meets the
        // empty-name check.
        edit.findViewById(R.id.delete_btn).performClick();
        // Even with 0 ms, settle still moves the looper clock on by 600 ms, past the single-click
        // guard, before the next tap.
        settle(0);
        edit.findViewById(R.id.save_button).performClick();
        assertEquals(edit.getString(R.string.err_null_name), ShadowToast.getTextOfLatestToast());

        settle(0);
        edit.findViewById(R.id.btn_camera).performClick();
        choose(0); // a template icon
        // The icon picker is started for a result; its request intent is kept so that the picker's
        // answer can be handed back to edit below.
        Intent pick = shadow(edit).getNextStartedActivityForResult().intent;
        SelectorTempIconActivity icons = next(SelectorTempIconActivity.class);
        click((GridView) icons.findViewById(R.id.icon_list_view), 2); // temp_icon/tv.png
        // Gives edit the picker's result code and intent as the reply to that request, as if the
        // picker had finished.
        shadow(edit).receiveResult(pick, shadow(icons).getResultCode(), shadow(icons).getResultIntent());
        settle(300);
        ((EditText) edit.findViewById(R.id.sub_rm_device_name)).setText("Bedroom TV");
        edit.findViewById(R.id.save_button).performClick();
        settle(500);
        // Saving must start the remote screen again; next asserts that it does.
        next(RmMenuActivity.class);

        // The new name is read back from the database by id, not from the screen.
        assertEquals("Bedroom TV", new SubIRTableDataDao(edit.getHelper()).queryForId(tv.getId()).getName());
        // The icon file lies under the IR data path, in a folder named after the RM's mac with its
        // colons removed, under the name the remote's icon field holds.
        Bitmap icon = BitmapFactory.decodeFile(new File(Settings.IR_DATA_PATH + File.separator
                + CommonUnit.removeColon(RM2), tv.getIcon()).getPath());
        // The centre pixel is compared with a fixed colour to check that the template image picked
        // in the grid is the file stored.
        assertEquals(0xff3a7bd5, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void aHomePageShortcutReopensTheRemote() throws Exception {
        // Adding the remote already makes its shortcut, so asking for one again must give the
        // is_exist toast.
        toTemplates(RM1);
        RmMenuActivity menu = addRemote(1, -1); // adding makes its shortcut
        SubIRTableData sound = (SubIRTableData) menu.getIntent().getSerializableExtra("INTENT_SUB_RM");
        menu.findViewById(R.id.btn_general).performClick();
        menu.findViewById(R.id.layout_shortcut).performClick();
        assertEquals(menu.getString(R.string.is_exist), ShadowToast.getTextOfLatestToast());

        // The loading screen's start intent is the one next takes, and it must be
        // HonyarTabActivity.
        Robolectric.buildActivity(LoadingActivity.class).setup(); // the next start opens the home page
        HonyarTabActivity home = next(HonyarTabActivity.class);
        settle(300);
        GridView shortcuts = (GridView) home.getCurrentActivity().findViewById(R.id.shortcut_gridView);
        // The newest shortcut is expected in the grid's last cell, with the remote's id as its
        // action.
        int at = shortcuts.getCount() - 1;
        assertEquals(sound.getId(), ((ShortcutData) shortcuts.getItemAtPosition(at)).getAction());
        click(shortcuts, at);
        // The shortcut must start RmMenuActivity for the same remote, hosting the sound screen for
        // the remote added from template row 1.
        RmMenuActivity again = next(RmMenuActivity.class);
        assertEquals(sound.getId(), ((SubIRTableData) again.getIntent().getSerializableExtra("INTENT_SUB_RM")).getId());
        assertTrue(screen(again) instanceof com.norvidor.honyar.activity.RmSoundActivity);
    }

    @Test
    public void theCustomAcIconOfTheAddFormMakesACustomAcWithItsHeatAndCoolButtons() throws Exception {
        // Adding the TV first makes RM2 the RM the form below works for; the form is then built
        // directly, with no intent.
        toTemplates(RM2);
        addRemote(3, -1);
        // the form RmSubDeviceListActivity's add tile opens, for the RM just used
        AddRmSubDeviceActivity add = Robolectric.buildActivity(AddRmSubDeviceActivity.class).setup().visible().get();
        ((Gallery) add.findViewById(R.id.gallery)).setSelection(4); // the custom AC icon
        // Lets the gallery's selection reach the form and passes the click guard before saving.
        settle(100);
        add.findViewById(R.id.save_button).performClick();
        settle(500);
        answer(1); // no shortcut
        RmMenuActivity menu = next(RmMenuActivity.class);
        SubIRTableData ac = (SubIRTableData) menu.getIntent().getSerializableExtra("INTENT_SUB_RM");
        // Type 5 and an RmCustomAcActivity child are expected, and the form stores exactly two
        // buttons for it.
        assertEquals(5, ac.getType());
        assertTrue(screen(menu) instanceof RmCustomAcActivity);
        assertEquals(2, new ButtonDataDao(menu.getHelper()).queryButtonBySubId(ac.getId()).size());
    }
}
