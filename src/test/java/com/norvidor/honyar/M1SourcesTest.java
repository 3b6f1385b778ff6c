/*
 * Drives a source's music list, which loads in pages through pull-to-refresh and plays the track
 * that is tapped, and binds a player slot to an SD folder or plays an SD file without binding it.
 * Checks go against the player model's pb entry, the slot URL and the screens the app opens. The
 * row helper draws a list row through the adapter and reads its track name.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1BindSoureListActivity;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.activity.M1SDSoureListActivity;
import com.norvidor.honyar.activity.M1SetSoureListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.lan.MusicPlayer;

/** A source's music list (paged) and a track played from it; binding a slot to an SD folder, or listening. */
@RunWith(RobolectricTestRunner.class)
public class M1SourcesTest extends M1App {
    static String row(ListView lv, int i) {
        // Asks the adapter to build the row with no view to reuse, so the text comes from the data
        // even for rows that are not on screen.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.music_name)).getText().toString();
    }

    @Test
    public void theMusicListPagesAndATappedTrackPlays() throws Exception {
        MusicPlayer m = player(KITCHEN);
        M1HomeActivity home = openPlayer(KITCHEN);
        // Reuses the player test's slot tap so that SOURCE0 becomes the CD in the middle.
        M1PlayerTest.cd(home, 0);
        settle(3200); // a status query: the list follows the CD in the middle
        ((ViewPager) home.findViewById(R.id.source_info_pager)).setCurrentItem(1);
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.icon_point_view);
        // On the second pager page the second dot is selected and the first is not.
        assertEquals(true, dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
        ListView music = (ListView) home.findViewById(R.id.music_listview);
        assertEquals(5, music.getCount());
        ((PullToRefreshScrollView) home.findViewById(R.id.pull_music_list)).setRefreshing();
        settle(400);
        // The first page holds 5 tracks, and one refresh appends the remaining 2.
        assertEquals(7, music.getCount());
        assertEquals("Encore.mp3", row(music, 6));
        music.performItemClick(null, 2, 2);
        settle(400);
        assertEquals("Evening.mp3", m.pb.get("name").getAsString());
        music.performItemClick(null, 6, 6);
        settle(400);
        assertEquals("Encore.mp3", m.pb.get("name").getAsString());
        // Playing a track from the list keeps the slot as the source and only changes the track.
        assertEquals("SOURCE0", m.pb.get("source").getAsString());
        ((PullToRefreshScrollView) home.findViewById(R.id.pull_music_list)).setRefreshing();
        settle(400);
        // A refresh after the last page adds nothing, so the count stays at 7.
        assertEquals(7, music.getCount());
    }

    @Test
    public void aSlotIsBoundToAnSdFolderOrOnlyListened() throws Exception {
        MusicPlayer m = player(KITCHEN);
        M1HomeActivity home = openPlayer(KITCHEN);
        click(home.findViewById(R.id.btn_set_music));
        ActivityController<M1SetSoureListActivity> list = next(M1SetSoureListActivity.class);
        M1SetSoureListActivity slots = list.get();
        ListView lv = (ListView) slots.findViewById(R.id.source_listview);
        // The slot list always offers 12 slots.
        assertEquals(12, lv.getCount());
        // The slot row is found by the label of slot 3 in the v71 source names.
        tapItem(lv, slots.getResources().getStringArray(R.array.m1_source_v71_array)[3]);
        M1BindSoureListActivity bind = next(M1BindSoureListActivity.class).get();
        click(bind.findViewById(R.id.layout_sd_source));
        M1SDSoureListActivity root = screen(M1SDSoureListActivity.class);
        tapItem(win(root), "music");
        // Picking the first action on the music folder opens it.
        pick(0);
        M1SDSoureListActivity folder = screen(M1SDSoureListActivity.class);
        ListView files = (ListView) folder.findViewById(R.id.source_listview);
        assertEquals(7, files.getCount());

        tapItem(files, "live");
        pick(1); // bind
        // Binding stores an SD address for SOURCE3 of the form SD:/music/live:-:-.
        assertEquals("SD:/music/live:-:-", url(m, "SOURCE3"));
        // The dialog numbers slots from 1, so slot index 3 shows as 4.
        assertEquals("4", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.bound_name)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SOURCE3", m.pb.get("source").getAsString());
        assertEquals("Encore.mp3", m.pb.get("name").getAsString());
        // Confirming plays the new slot from its first track and brings the home screen back.
        assertEquals(M1HomeActivity.class.getName(), Stands.nextStarted(2000).getComponent().getClassName());

        tapItem(files, "Rain.mp3");
        pick(2); // listen
        // Listening plays the file itself as the source, without binding it to a slot.
        assertEquals("SD:/music/Rain.mp3:-:-", m.pb.get("source").getAsString());
        assertEquals("Rain.mp3", m.pb.get("name").getAsString());
        answer(DialogInterface.BUTTON_POSITIVE); // stop listening: back to the slot
        assertEquals("SOURCE3", m.pb.get("source").getAsString());
        // Pausing and resuming the slot list makes it reload, and row 3 then shows the SD label, a
        // dash and the folder name.
        list.pause().resume();
        View row = lv.getAdapter().getView(3, null, lv);
        assertEquals(slots.getString(R.string.m1_source_sd) + "-live", ((TextView) row.findViewById(R.id.bind_value)).getText().toString());
    }
}
