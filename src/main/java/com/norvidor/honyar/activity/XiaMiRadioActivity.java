/*
 * Shows radio categories as swipeable tabbed pages, one XiaMiRadioFragment per category. onCreate
 * fills mTypeList and mFragmentList from a cached JSON file before the pager adapter is attached,
 * then GetXiaMiMusicTask fetches fresh data. On a result, it rebuilds both lists and refreshes the
 * pager and tabs. The two lists are kept in the same order and size, because the adapter takes
 * page titles from one and fragments from the other by the same index.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.TaobaoUtil;
import com.norvidor.honyar.fragment.BaseFragment;
import com.norvidor.honyar.fragment.XiaMiRadioFragment;
import com.norvidor.honyar.net.data.XiaMiRadioResult;
import com.norvidor.honyar.net.data.XiaMiRadioTypeInfo;
import com.norvidor.honyar.view.PagerSlidingTabStrip;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 淘宝-虾米电台界面 */
public class XiaMiRadioActivity extends TitleFrameActivity {

    /**
     * Index-aligned with mFragmentList: entry i gives the title of page i.
     */
    private List<XiaMiRadioTypeInfo> mTypeList       = new ArrayList<XiaMiRadioTypeInfo>();
    private PagerSlidingTabStrip     mTabsView;
    private ViewPager                mViewPager;
    public M1BoundUnit               mXiamiBoundUnit;
    public String                    mBindSourceName;
    private MyPagerAdapter           mMyPagerAdapter;
    /**
     * Entry i is the fragment for mTypeList entry i, built from that type's radios and type id.
     */
    private List<BaseFragment>       mFragmentList   = new ArrayList<BaseFragment>();
    private GetXiaMiMusicTask        mGetXiaMiMusicTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_radio_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        setTitle(R.string.xiami_radio, R.color.black);
        setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

        mXiamiBoundUnit = new M1BoundUnit(this);
        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
        // Runs before the adapter is attached so cached pages exist at the first layout.
        loadLocalFile();
        findView();

        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyPagerAdapter);
        // The tab strip is bound after the adapter is set so it can read the page count and
        // titles.
        mTabsView.setViewPager(mViewPager);

        mGetXiaMiMusicTask = new GetXiaMiMusicTask();
        mGetXiaMiMusicTask.execute();
    }

    @Override
    protected void onDestroy() {
        // a late result must not rebuild the pages of a destroyed screen
        mGetXiaMiMusicTask.cancel(false);
        super.onDestroy();
    }

    private void findView() {
        mTabsView = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    private void loadLocalFile() {
        try {
            String xiami_str = FileUtils.getStringByFile(Settings.TEMP_PATH + File.separator + "radio");
            if (!TextUtils.isEmpty(xiami_str)) {
                Gson gson = new Gson();
                XiaMiRadioResult result = gson.fromJson(xiami_str, XiaMiRadioResult.class);
                if (result != null) {
                    // Appends rather than clears because this runs only once, on empty lists,
                    // before any network result.
                    mTypeList.addAll(result.getUser_get_response().getData());
                    for (int i = 0; i < mTypeList.size(); i++) {
                        mFragmentList.add(XiaMiRadioFragment.newInstance(mTypeList.get(i).getRadios(), mTypeList.get(i).getType_id()));
                    }
                }
            }
        } catch (Exception e) {
            Log.i(">>>>>xiami radio", e.getMessage(), e);
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mTypeList while pages come from mFragmentList, so both lists must
            // change together.
            return mTypeList.get(position).getType_name();
        }

        @Override
        public int getCount() {
            return mTypeList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone on notifyDataSetChanged, so the
            // pager asks getItem for all pages again after a refresh.
            return POSITION_NONE;
        }

    }

    class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiRadioResult> {

        @Override
        protected XiaMiRadioResult doInBackground(Void... params) {

            TaobaoUtil taobaoUtil = new TaobaoUtil();
            // The cache directory and name match what loadLocalFile reads on the next launch.
            taobaoUtil.setSaveFile(true, Settings.TEMP_PATH, "radio");
            return taobaoUtil.getResult("alibaba.xiami.api.radio.info",
                XiaMiRadioResult.class);
        }

        @Override
        protected void onPostExecute(XiaMiRadioResult result) {
            super.onPostExecute(result);

            if (result != null && !isFinishing() && result != null) {
                mTypeList.clear();
                // The old type list is replaced in place because the adapter reads this same
                // instance.
                mTypeList.addAll(result.getUser_get_response().getData());
                // The pager finds pages it made before by their position tag, so those are removed first.
                removeFragments(mFragmentList);
                mFragmentList.clear();
                for (int i = 0; i < mTypeList.size(); i++) {
                    // Rebuilt in the same order as mTypeList to keep titles and pages paired.
                    mFragmentList.add(XiaMiRadioFragment.newInstance(mTypeList.get(i).getRadios(), mTypeList.get(i).getType_id()));
                }
                mMyPagerAdapter.notifyDataSetChanged();
                // The tab strip is refreshed as well so its titles match the new mTypeList.
                mTabsView.notifyDataSetChanged();
            }
        }

    }
}
