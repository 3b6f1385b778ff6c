/*
 * Tests binding entries of the online catalogues to the player's source slots, reading the result
 * back from the stubbed player through M1App.url. Each test opens a player, uses bindScreen to
 * reach the source choice for one slot, walks a catalogue's screens with tapItem and screen, and
 * confirms in the latest list dialog with pick. The stored url is a provider prefix followed by
 * JSON, or for the old player's net radio an IR: stream address. Each test writes its own slot, so
 * a later bind in the same test replaces the earlier one and the last assertion always sees the
 * newest value.
 */
package com.norvidor.honyar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1BindSoureListActivity;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.activity.M1NetRadioActivity;
import com.norvidor.honyar.activity.M1NetRadioAreaActivity;
import com.norvidor.honyar.activity.M1NetRadioClassifyActivity;
import com.norvidor.honyar.activity.M1SetSoureListActivity;
import com.norvidor.honyar.activity.M1XiaMiMusicActivity;
import com.norvidor.honyar.activity.QtFmCategoryActivity;
import com.norvidor.honyar.activity.QtFmChannelListActivity;
import com.norvidor.honyar.activity.QtFmProgramListActivity;
import com.norvidor.honyar.activity.QtFmRadioCategoryActivity;
import com.norvidor.honyar.activity.QtFmRadioStationListActivity;
import com.norvidor.honyar.activity.SearcheHistoryActivity;
import com.norvidor.honyar.activity.XiMaLaYaRadioListActivity;
import com.norvidor.honyar.activity.XiaMiCollectActivity;
import com.norvidor.honyar.activity.XiaMiRadioActivity;
import com.norvidor.honyar.activity.XiaMiRankActivity;
import com.norvidor.honyar.activity.XiamiMyAlbumActivity;
import com.norvidor.honyar.activity.XiamiMyMusicActivity;
import com.norvidor.honyar.activity.XiamiSearchActivity;
import com.norvidor.honyar.activity.XiamiWebAuthActivity;
import com.norvidor.honyar.activity.XimaAlbumsActivity;
import com.norvidor.honyar.activity.XimaCategoryTagActivity;
import com.norvidor.honyar.activity.XimaSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.lan.MusicPlayer;

/** The online catalogues as sources: browsed by category and page, searched by keyword, bound to a slot. */
@RunWith(RobolectricTestRunner.class)
public class M1CatalogueTest extends M1App {
    /**
     * JUnit runs M1App.start before this method, so the permission is granted after launch but
     * before any catalogue screen is opened.
     */
    @Before
    public void phone() {
        // the catalogue screens send the phone's device id
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** From the home screen's menu: the slot list, then the source choice for that slot. */
    static M1BindSoureListActivity bindScreen(M1HomeActivity home, int slot) throws Exception {
        // The home screen's set-music button starts the slot list.
        click(home.findViewById(R.id.btn_set_music));
        M1SetSoureListActivity slots = next(M1SetSoureListActivity.class).get();
        // Slot labels count from 1, so slot 4 is tapped as "Slot 5" and is stored by the player as
        // SOURCE4.
        tapItem(win(slots), "Slot " + (slot + 1));
        return next(M1BindSoureListActivity.class).get();
    }

    @Test
    public void qingTingChannelsProgrammesAndStationsAreBound() throws Exception {
        MusicPlayer m = player(KITCHEN);
        M1HomeActivity home = openPlayer(KITCHEN);
        M1BindSoureListActivity bind = bindScreen(home, 4);
        click(bind.findViewById(R.id.layout_qingting));
        QtFmCategoryActivity cats = screen(QtFmCategoryActivity.class);
        ListView catList = (ListView) cats.findViewById(R.id.radio_listview);
        // The stub catalogue offers three categories at the top level.
        assertEquals(3, catList.getCount());
        // tapItem searches below the list view it is given, so only the category rows are
        // candidates.
        tapItem(catList, "音乐");
        QtFmChannelListActivity music = screen(QtFmChannelListActivity.class);
        assertEquals(1, ((ListView) music.findViewById(R.id.albumslist)).getCount());
        // The category screen stays built, so a second category can be opened from the same list
        // without going back.
        tapItem(catList, "资讯");
        QtFmChannelListActivity news = screen(QtFmChannelListActivity.class);
        tapItem(win(news), "早间新闻");
        // The first dialog entry for a channel opens its programme list; nothing is bound until a
        // programme is picked.
        pick(0);
        QtFmProgramListActivity programs = screen(QtFmProgramListActivity.class);
        tapItem(win(programs), "早间新闻 第2期");
        pick(0);
        // The url holds the provider prefix and JSON with the values the player stored for this
        // programme.
        assertEquals("QINGTING:{\"feature\":2,\"id1\":5001,\"id2\":90002}", url(m, "SOURCE4"));
        tapItem(win(news), "财经观察");
        // The second dialog entry binds the channel itself, stored with a different feature value
        // and id2 of 0, and replaces the programme bound above.
        pick(1);
        assertEquals("QINGTING:{\"feature\":3,\"id1\":5002,\"id2\":0}", url(m, "SOURCE4"));

        // For this player the net source entry opens QingTing's radio categories; the old-firmware
        // player below gets a downloaded catalogue from the same button.
        click(bind.findViewById(R.id.layout_net_source));
        QtFmRadioCategoryActivity radio = screen(QtFmRadioCategoryActivity.class);
        tapItem(win(radio), "国家台");
        QtFmRadioStationListActivity stations = screen(QtFmRadioStationListActivity.class);
        tapItem(win(stations), "经济之声");
        pick(0);
        // The station bind overwrites SOURCE4 again.
        assertEquals("QINGTING:{\"feature\":1,\"id1\":409,\"id2\":387}", url(m, "SOURCE4"));
    }

    @Test
    public void xiamiCollectsRadioSearchAndMyMusicAreBound() throws Exception {
        MusicPlayer m = player(KITCHEN);
        M1HomeActivity home = openPlayer(KITCHEN);
        M1BindSoureListActivity bind = bindScreen(home, 5);
        click(bind.findViewById(R.id.layout_xiami_source));
        M1XiaMiMusicActivity xiami = screen(M1XiaMiMusicActivity.class);
        // The xiami screen stays built, so each entry of it can be opened in turn from the same
        // object.
        click(xiami.findViewById(R.id.layout_collect));
        tapItem(win(screen(XiaMiCollectActivity.class)), "夜晚爵士");
        pick(0);
        assertEquals("XIAMI:{\"feature\":2,\"id\":302}", url(m, "SOURCE5"));
        click(xiami.findViewById(R.id.layout_radio));
        tapItem(win(screen(XiaMiRadioActivity.class)), "摇滚");
        pick(0);
        // Each Xiami bind replaces the previous one in SOURCE5, with its own feature value and
        // fields.
        assertEquals("XIAMI:{\"feature\":1,\"id\":21,\"index\":2}", url(m, "SOURCE5"));

        click(xiami.findViewById(R.id.layout_rank));
        tapItem(win(screen(XiaMiRankActivity.class)), "热歌榜");
        pick(0);
        assertEquals("XIAMI:{\"feature\":4,\"str\":\"music_hot\"}", url(m, "SOURCE5"));

        click(xiami.findViewById(R.id.search_view));
        SearcheHistoryActivity history = screen(SearcheHistoryActivity.class);
        EditText key = (EditText) history.findViewById(R.id.search_view);
        // A search with an empty key must start no screen; nothing may arrive within 300 ms.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(null, Stands.nextStarted(300));
        key.setText("城市");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With a keyword the same action starts the result screen.
        XiamiSearchActivity search = screen(XiamiSearchActivity.class);
        tapItem(win(search), "城市夜色");
        pick(0);
        assertEquals("XIAMI:{\"feature\":11,\"id\":402}", url(m, "SOURCE5"));
        // After btn_voice a second search on the same screen returns entries that are stored with
        // feature 13 instead of the 11 of the first result.
        click(search.findViewById(R.id.btn_voice));
        search.mSearchView.setText("陈");
        search.mSearchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(400);
        tapItem(win(search), "陈二");
        pick(0);
        assertEquals("XIAMI:{\"feature\":13,\"id\":502}", url(m, "SOURCE5"));

        click(xiami.findViewById(R.id.layout_my_music));
        // The web view is never loaded; the test calls its client with the callback address
        // directly, as a redirect from the login page would.
        XiamiWebAuthActivity auth = screen(XiamiWebAuthActivity.class);
        WebView web = (WebView) auth.findViewById(R.id.auth_web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/xiami_auth#access_token=T1");
        // The auth screen's result must be handed to the xiami screen by hand, as the screens are
        // built separately.
        shadow(xiami).receiveResult(auth.getIntent(), Activity.RESULT_OK, shadow(auth).getResultIntent());
        XiamiMyMusicActivity mine = screen(XiamiMyMusicActivity.class);
        click(mine.findViewById(R.id.layout_my_music));
        pick(0);
        // The token from the callback's fragment, T1, ends up in the stored JSON.
        assertEquals("XIAMI:{\"feature\":9,\"token\":\"T1\"}", url(m, "SOURCE5"));
        click(mine.findViewById(R.id.layout_rank));
        // The rank entry of the my-music screen opens the album list.
        tapItem(win(screen(XiamiMyAlbumActivity.class)), "夏日之歌");
        pick(0);
        assertEquals("XIAMI:{\"feature\":11,\"id\":401}", url(m, "SOURCE5"));
    }

    @Test
    public void ximalayaTagsAlbumsAndSearchAreBound() throws Exception {
        MusicPlayer m = player(KITCHEN);
        M1HomeActivity home = openPlayer(KITCHEN);
        M1BindSoureListActivity bind = bindScreen(home, 6);
        click(bind.findViewById(R.id.layout_xima));
        XiMaLaYaRadioListActivity cats = screen(XiMaLaYaRadioListActivity.class);
        tapItem(win(cats), "有声书");
        XimaCategoryTagActivity tags = screen(XimaCategoryTagActivity.class);
        tapItem(win(tags), "小说");
        XimaAlbumsActivity albums = screen(XimaAlbumsActivity.class);
        tapItem(win(albums), "三国演义");
        pick(0);
        // SOURCE6 takes the album picked three screens below the category list.
        assertEquals("XIMALAYA:{\"feature\":1,\"id\":1003}", url(m, "SOURCE6"));

        // The category screen is still built, so its search box starts the search screen.
        click(cats.findViewById(R.id.search_view));
        XimaSearchActivity search = screen(XimaSearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.search_view);
        key.setText("古典");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(500);
        // btn_voice after the search must leave results in which the sonata can be found and
        // bound, replacing the album in SOURCE6.
        click(search.findViewById(R.id.btn_voice));
        settle(500);
        tapItem(win(search), "月光奏鸣曲");
        pick(0);
        assertEquals("XIMALAYA:{\"feature\":2,\"id\":2002}", url(m, "SOURCE6"));
    }

    @Test
    public void oldFirmwareNetRadioComesFromTheDownloadedCatalogue() throws Exception {
        // This player stands for old firmware; its net radio comes from a downloaded catalogue,
        // not from QingTing.
        MusicPlayer m = player(OLD);
        M1HomeActivity home = openPlayer(OLD);
        settle(500);
        // Slot 1 is stored as SOURCE1.
        M1BindSoureListActivity bind = bindScreen(home, 1);
        click(bind.findViewById(R.id.layout_net_source));
        M1NetRadioClassifyActivity classes = screen(M1NetRadioClassifyActivity.class);
        ListView lv = (ListView) classes.findViewById(R.id.listview);
        tapItem(lv, "News");
        M1NetRadioActivity news = screen(M1NetRadioActivity.class);
        tapItem(win(news), "China Voice");
        pick(0);
        // The IR form is the prefix, the stream address and two "-" fields, all joined by colons.
        assertEquals("IR:http://radio.example/live/1.m3u8:-:-", url(m, "SOURCE1"));
        // The category list screen is still built, so a second category can be tapped; Foreign
        // goes through an area list before the stations.
        tapItem(lv, "Foreign");
        M1NetRadioAreaActivity areas = screen(M1NetRadioAreaActivity.class);
        tapItem(win(areas), "London");
        M1NetRadioActivity london = screen(M1NetRadioActivity.class);
        tapItem(win(london), "London Jazz");
        pick(0);
        assertEquals("IR:http://radio.example/live/3.m3u8:-:-", url(m, "SOURCE1"));
    }
}
