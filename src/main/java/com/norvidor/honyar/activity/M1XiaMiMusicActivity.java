/*
 * Shows a music menu screen whose label names the bound source passed in the "INTENT_ACTION"
 * extra, and routes each tapped row to another screen or action. onCreate stores that source key,
 * binds the views, attaches listeners and then fills the label, so the fields are set before
 * setListener and initView use them. Each screen opened from here that takes the key gets it under
 * "INTENT_ACTION". The "my music" row is a two-step flow: it opens XiamiWebAuthActivity for a
 * result, and when that returns with request code 5, onActivityResult passes the returned access
 * token on to XiamiMyMusicActivity.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiaMiAuthResult;
import com.norvidor.honyar.view.OnSingleClickListener;

public class M1XiaMiMusicActivity extends TitleActivity {

    /**
     * Source key from the launching intent; looked up in M1Constat.SOURCE_ARRAY for the label and
     * forwarded unchanged to the search, rank, radio, collect and my-music screens and into the
     * bind request.
     */
    private String mBindSourceName;

    private SettingUnit mSettingUnit;

    private View mSearchView;

    private RelativeLayout mMusicListLayout;

    private RelativeLayout mRankLayout;

    private RelativeLayout mRadionLayout;

    private RelativeLayout mCollectLayout;

    private RelativeLayout mMyMusicLayout;

    private TextView mSelectBoundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m1_xiami_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);

        setTitleBackgroundColor(getResources().getColor(
                R.color.color_common_bg));
        setBodyBG(R.color.white);

        mSettingUnit = new SettingUnit(this);

        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

        findView();

        setListener();

        initView();
    }

    private void findView() {
        mSearchView = findViewById(R.id.search_view);
        mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);
        mMusicListLayout = (RelativeLayout) findViewById(R.id.layout_music_list);
        mRankLayout = (RelativeLayout) findViewById(R.id.layout_rank);
        mRadionLayout = (RelativeLayout) findViewById(R.id.layout_radio);
        mCollectLayout = (RelativeLayout) findViewById(R.id.layout_collect);
        mMyMusicLayout = (RelativeLayout) findViewById(R.id.layout_my_music);
    }

    private void initView() {
        setTitle(R.string.source_xiami, R.color.black);
        // The label combines the music string with the display name looked up for the bound source
        // key.
        mSelectBoundView
                .setText(getString(R.string.format_m1_bound_source,
                        getString(R.string.music), getSoureName(mBindSourceName)));
    }

    /**
     * Maps a source key to its display name by position: the key's index in M1Constat.SOURCE_ARRAY
     * selects the entry at the same index in a resource string array, so both arrays must stay in
     * the same order. The resource array is chosen by the M1 version stored for the controlled
     * device's MAC; a version of 0x47 or higher uses the v71 array. A key that is not found falls
     * back to index 0, the first name.
     */
    private String getSoureName(String soucre) {
        String[] soureNameArray;
        if (mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice
                .getDeviceMac()) >= 0x47) {
            soureNameArray = getResources().getStringArray(
                    R.array.m1_source_v71_array);
        } else {
            soureNameArray = getResources().getStringArray(
                    R.array.m1_source_array);
        }

        int postion = 0;
        for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
            if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
                postion = i;
                break;
            }
        }
        return soureNameArray[postion];
    }
    private void setListener() {

        // The search row opens SearcheHistoryActivity with a hint text and carries, as its
        // "INTENT_ACTION" extra, a second intent aimed at XiamiSearchActivity that holds the
        // source key, so the search target travels as a nested intent instead of being started
        // here.
        mSearchView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent actionIntent = new Intent();
                actionIntent.putExtra("INTENT_ACTION", mBindSourceName);
                actionIntent.setClass(M1XiaMiMusicActivity.this,
                        XiamiSearchActivity.class);

                Intent i = new Intent();
                i.putExtra("INTENT_HINT",
                        getString(R.string.input_xiami_search_key));
                i.setClass(M1XiaMiMusicActivity.this,
                        SearcheHistoryActivity.class);
                i.putExtra("INTENT_ACTION", actionIntent);
                M1XiaMiMusicActivity.this.startActivity(i);
            }
        });

        mRankLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(XiaMiRankActivity.class);
            }
        });

        mRadionLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(XiaMiRadioActivity.class);
            }
        });

        mCollectLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(XiaMiCollectActivity.class);
            }
        });

        // The recommended-list row starts no screen: it builds a PLAY_LIST BindSoureInfo named
        // "<source_xiami>-<recommend_music_list>" with a fixed URL string and asks M1BoundUnit to
        // show its bind alert for the globally controlled device.
        mMusicListLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                BindSoureInfo bindSoureInfo = new BindSoureInfo();
                bindSoureInfo.setName(getString(R.string.source_xiami) + "-"
                        + getString(R.string.recommend_music_list));
                bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
                bindSoureInfo.setSource(mBindSourceName);
                bindSoureInfo.setUrl("XIAMI:{\"feature\":7}");
                M1BoundUnit m1BoundUnit = new M1BoundUnit(M1XiaMiMusicActivity.this);
                m1BoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
            }
        });

        mMyMusicLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent i = new Intent();
                i.setClass(M1XiaMiMusicActivity.this, XiamiWebAuthActivity.class);
                // Request code 5 must match the check in onActivityResult, or the token is never
                // forwarded.
                startActivityForResult(i, 5);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the auth screen is handled; cancelled results and other
        // request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 5) {
            XiaMiAuthResult xiaMiAuthResult = (XiaMiAuthResult) data
                    .getSerializableExtra("INTENT_ACTION");
            // Logs only whether a token arrived, not the token value itself.
            Log.i("xiami->Access_token", String.valueOf(
                    xiaMiAuthResult.getAccess_token() != null));

            Intent i = new Intent();
            i.setClass(M1XiaMiMusicActivity.this, XiamiMyMusicActivity.class);
            i.putExtra("INTENT_ACTION", mBindSourceName);
            i.putExtra("INTENT_SENSOR",
                    xiaMiAuthResult.getAccess_token());
            startActivity(i);
        }
    }

    /**
     * Shared launcher for the rank, radio and collect rows: starts the given class with the source
     * key under "INTENT_ACTION".
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent i = new Intent();
        i.setClass(M1XiaMiMusicActivity.this, clazz);
        i.putExtra("INTENT_ACTION", mBindSourceName);
        startActivity(i);
    }
}
