/*
 * Robolectric tests of AC remotes taken from the cloud: an AC matched to a learned key, with one
 * or several candidates, and a shared template found by search. Each test checks the code file
 * recorded for the new remote, or its place in the RM's list. It then drives the AC screen through
 * control, which reads the model RM's last sent code. The search test also checks that the
 * template's download count goes up by one.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AddRMTempActivity;
import com.norvidor.honyar.activity.CheckOutRmTempActivity;
import com.norvidor.honyar.activity.RmAcActivity;
import com.norvidor.honyar.activity.RmMenuActivity;
import com.norvidor.honyar.activity.RmTempListActivity;
import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.norvidor.honyar.db.data.SubIRTableData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AC remotes from the clouds: matched to a learned key by the AC code service, or shared templates searched and
    downloaded; then controlled. */
@RunWith(RobolectricTestRunner.class)
public class RemotesCloudTest extends RemotesSteps {
    /** Power on, then one degree warmer: the AC codes the RM sent say so. */
    private static void control(Activity ac, String mac) throws Exception {
        // The temperature is read from the shown text, so that text must hold a bare integer once
        // power is on.
        TextView shown = (TextView) ac.findViewById(R.id.show_ac_tem_view);
        shown.performClick(); // power
        settle(300);
        int tem = Integer.parseInt(shown.getText().toString());
        ac.findViewById(R.id.btn_ac_tem_add).performClick();
        settle(300);
        List<byte[]> sent = model(mac).sent;
        byte[] code = sent.get(sent.size() - 1); // [26 00 len][frequency][key][status][mode][temperature]...
        // With a two-byte length the frame's fields start at index 4. Index 5 is then the key, 6
        // the status after the power tap, and 8 the new temperature, one above the shown value.
        assertEquals(2, code[5]); // temperature up
        assertEquals(1, code[6]);
        assertEquals(tem + 1, code[8]);
        assertEquals(String.valueOf(tem + 1), shown.getText().toString());
    }

    @Test
    public void anAcMatchedToALearnedKeyIsDownloadedAndControlled() throws Exception {
        ListView rows = devices();
        toTemplates(rows, AC1);
        RmMenuActivity menu = addRemote(0, -1); // one AC matches: its code file comes at once
        Activity ac = screen(menu);
        assertTrue(ac instanceof RmAcActivity);
        SubIRTableData remote = (SubIRTableData) ac.getIntent().getSerializableExtra("INTENT_SUB_RM");
        // The cloud code file is looked up by the new remote's id and names the matched AC's
        // codes.
        assertEquals("midea_r51.txt",
                new CloudCodeDataDao(menu.getHelper()).queryCloudCodeByTemId(remote.getId()).getCodeName());
        control(ac, AC1);

        toTemplates(rows, AC2);
        // The first template row adds another AC, and 2500 ms gives the match time to return
        // candidates before the choice dialog is answered.
        click((ListView) next(AddRMTempActivity.class).findViewById(R.id.temp_list), 0);
        settle(2500);
        choose(1); // two ACs match: the user picks one
        menu = next(RmMenuActivity.class);
        remote = (SubIRTableData) menu.getIntent().getSerializableExtra("INTENT_SUB_RM");
        assertEquals("gree_yap0f.txt",
                new CloudCodeDataDao(menu.getHelper()).queryCloudCodeByTemId(remote.getId()).getCodeName());
        control(screen(menu), AC2);
    }

    /**
     * A shared template found by its search text is downloaded and controlled, then listed last
     * under its RM, and its download count rises by one.
     */
    @Test
    public void aSharedAcTemplateIsSearchedDownloadedAndListedWithItsRm() throws Exception {
        ListView rows = devices();
        toTemplates(rows, RM1);
        next(AddRMTempActivity.class).findViewById(R.id.search_view).performClick();
        CheckOutRmTempActivity search = next(CheckOutRmTempActivity.class);
        ((EditText) search.findViewById(R.id.search_view)).setText("midea");
        // 1200 ms lets the results for the search text arrive before the list is read.
        settle(1200);
        ListView found = (ListView) search.findViewById(R.id.temp_list);
        assertEquals(1, found.getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("chen", ((TextView) row.findViewById(R.id.user)).getText().toString());
        // The count shown before the download is kept to compare with the second search.
        int downloads = Integer.parseInt(((TextView) row.findViewById(R.id.down_count)).getText().toString());
        click(found, 0);
        settle(1000);
        RmMenuActivity menu = next(RmMenuActivity.class);
        SubIRTableData remote = (SubIRTableData) menu.getIntent().getSerializableExtra("INTENT_SUB_RM");
        control(screen(menu), RM1);

        RmTempListActivity list = tapRm(rows, RM1).get(); // the RM lists it
        ListView remotes = (ListView) list.findViewById(R.id.listview);
        assertEquals(remote.getId(), ((SubIRTableData) remotes.getItemAtPosition(remotes.getCount() - 1)).getId());
        // These taps open the RM's add screen again so a second search can be made.
        list.findViewById(R.id.btn_right).performClick();
        list.findViewById(R.id.btn_add_temp).performClick();
        next(AddRMTempActivity.class).findViewById(R.id.search_view).performClick();
        search = next(CheckOutRmTempActivity.class);
        ((EditText) search.findViewById(R.id.search_view)).setText("R51");
        settle(1200);
        found = (ListView) search.findViewById(R.id.temp_list);
        row = found.getAdapter().getView(0, null, found);
        // The first row of the second search must be the same template, now one download higher.
        assertEquals(String.valueOf(downloads + 1), ((TextView) row.findViewById(R.id.down_count)).getText().toString());
    }
}
