/*
 * Shows a two-page pager inside the sliding-menu title screen: page 0 holds the home fragment and
 * page 1 the device list. Title buttons and page changes are kept in step, so each page gets its
 * own buttons, title text and sliding-menu touch mode. A launch or new intent can jump to page 1
 * or open the Wi-Fi configuration guide. An optional background task fetches update information as
 * JSON and offers the download when its version is newer than the installed one. Back must be
 * pressed twice within one second to quit, which also clears bitmap caches and tears down the
 * network unit.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.UpdateInfo;
import com.norvidor.honyar.fragment.BaseFragment;
import com.norvidor.honyar.fragment.DeviceListFragment;
import com.norvidor.honyar.fragment.HomeFragment;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends HomePageBaseActivity {

    private HomeFragment mHomeFragment;
    private DeviceListFragment mDeviceListFragment;
    /**
     * Page order matters: index 0 is the home fragment and index 1 the device list, which the
     * button handlers, toIntent and onPageSelected all assume; the adapter keeps a reference to
     * this same list.
     */
    private List<BaseFragment> mContentAllView = new ArrayList<BaseFragment>();
    private ViewPager mViewPager;
    private BitmapUtils mBitmapUtils;
    private LinearLayout mHomeBgLayout;

    /**
     * Set by the first back press and cleared by mExitTimer after 1000 ms; a back press while it
     * is true quits.
     */
    private boolean mCanExit;
    private Timer mExitTimer;
    private Animation mTitleOutAnim;
    private Animation mTitleInAnim;

    private SettingUnit mSettingUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_base_page_layout);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mSettingUnit = new SettingUnit(this);

        mHomeFragment = new HomeFragment();
        mDeviceListFragment = new DeviceListFragment();
        mDeviceListFragment.setApplication(RmtApplaction.getInstance());

        // Views must be found and the page list filled before listeners and the adapter touch
        // mViewPager.
        findViews();
        initPagerViews();
        setListener();
        initAnim();

        mViewPager.setAdapter(new TabsAdapter(this, mContentAllView));

        // Uses the same touch mode that onPageSelected sets for page 0, because no page-selected
        // callback fires for the initial page.
        getSlidingMenu().setTouchModeAbove(1);

        // The update check runs only when the launching intent carries INTENT_UPDATE set to true.
        if (getIntent().getBooleanExtra("INTENT_UPDATE", false)) {
            new CheckUpdateTask().execute();
        }
        // Runs after the adapter is set so that setCurrentItem(1) has a page to select.
        toIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a background changed elsewhere shows as soon as this screen
        // returns.
        mHomeBgLayout.setBackgroundResource(BitmapUtil.getImageResId(mSettingUnit.getHomeBg()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Closes the menu first so the routed page or activity is not hidden behind it.
        getSlidingMenu().showContent();
        toIntent(intent);
    }
    
    /**
     * INTENT_CONFIG 2 opens the Wi-Fi configuration guide, 1 selects the device-list page, and any
     * other value, including the absent default 0, leaves the screen as it is.
     */
    private void toIntent(Intent intent){
        if(intent.getIntExtra("INTENT_CONFIG", 0) == 2){
            toConfigActivity();
        }else if(intent.getIntExtra("INTENT_CONFIG", 0) == 1){
            mViewPager.setCurrentItem(1);
        }
    }

    private void toConfigActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WifiConfigGuidanceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.content);
        mHomeBgLayout = (LinearLayout) findViewById(R.id.home_bg);
    }

    private void initAnim() {
        mTitleOutAnim = AnimationUtils.loadAnimation(this, R.anim.title_out);
        mTitleInAnim = AnimationUtils.loadAnimation(this, R.anim.title_in);

        mTitleOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The title stays visible while the out-animation plays and is set to GONE only at its
            // end, which is the state setTitleVisible checks for.
            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleLayout.setVisibility(View.GONE);

            }
        });
    }

    private void initPagerViews() {
        mContentAllView.clear();
        mContentAllView.add(mHomeFragment);
        mContentAllView.add(mDeviceListFragment);
    }

    public void setTitleGone() {
        if (mTitleLayout.getVisibility() == View.VISIBLE) {
            mTitleLayout.startAnimation(mTitleOutAnim);

        }
    }

    /**
     * Visibility is restored before the in-animation starts so the animation has something to
     * draw.
     */
    public void setTitleVisible() {
        if (mTitleLayout.getVisibility() == View.GONE) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayout.startAnimation(mTitleInAnim);
        }
    }

    private void setListener() {
        mSildeLeftMenuButton.setVisibility(View.VISIBLE);
        mSildeDeviceButton.setVisibility(View.VISIBLE);
        mSildeLeftMenuButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                getSlidingMenu().showMenu();
            }
        });
        mSildeHomeButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mViewPager.setCurrentItem(0);

            }
        });
        mSildeDeviceButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mViewPager.setCurrentItem(1);

            }
        });
        // Position 0 restores the menu and device buttons, hides the home button and forces the
        // title visible again in case setTitleGone hid it. Any other position, here page 1,
        // switches to touch mode 2 and shows only the home button, leaving the title's visibility
        // untouched.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:

                        getSlidingMenu().setTouchModeAbove(1);
                        mSildeLeftMenuButton.setVisibility(View.VISIBLE);
                        mSildeDeviceButton.setVisibility(View.VISIBLE);
                        mSildeHomeButton.setVisibility(View.GONE);
                        mTitle.setText(R.string.scene);
                        mTitleLayout.setVisibility(View.VISIBLE);

                        break;

                    default:
                        getSlidingMenu().setTouchModeAbove(2);
                        mSildeLeftMenuButton.setVisibility(View.GONE);
                        mSildeDeviceButton.setVisibility(View.GONE);
                        mSildeHomeButton.setVisibility(View.VISIBLE);
                        mTitle.setText(R.string.device_list);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {

        // Second press: finish, drop both bitmap caches, destroy the network unit and clear its
        // static reference, then let the application finish.
        if (mCanExit) {
            finish();
            mBitmapUtils.clearCache();
            mBitmapUtils.clearMemoryCache();

            RmtApplaction.mBlNetworkUnit.networkDestory();
            RmtApplaction.mBlNetworkUnit = null;
            mApplaction.finish();
        }
        else {
            mCanExit = true;
            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
            // The timer fires on its own thread after 1000 ms and resets the flag. Presses at 0 ms
            // and 600 ms quit; presses at 0 ms and 1200 ms show the toast twice.
            mExitTimer = new Timer();
            mExitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mCanExit = false;
                }
            }, 1000);
        }
    }

    /**
     * Serves pages straight from the shared list; FragmentPagerAdapter asks getItem only for
     * positions whose fragment is not already in the fragment manager.
     */
    public class TabsAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> mTabs = new ArrayList<BaseFragment>();

        public TabsAdapter(FragmentActivity activity, List<BaseFragment> tabs) {
            super(activity.getSupportFragmentManager());

            // Keeps the caller's list rather than the empty one created above, so getCount follows
            // the activity's list.
            mTabs = tabs;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }

    }

    /**
     * doInBackground runs on a worker thread and returns null on any failure; onPostExecute runs
     * on the UI thread with that result.
     */
    private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {

        @Override
        protected UpdateInfo doInBackground(Void... params) {
            ByteArrayOutputStream out = null;
            InputStream inStream = null;
            try {
                out = new ByteArrayOutputStream();
                URL url = new URL("https://update.example/update_SmartCtrl.js");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(4000);
                conn.setRequestMethod("GET");
                // Any status other than 200 falls through to the null return, the same as a thrown
                // exception.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    inStream = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = inStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // Decodes the bytes with the platform default charset before Gson maps the
                    // JSON onto UpdateInfo; the finally block still closes both streams before the
                    // value is returned.
                    String result = new String(out.toByteArray());
                    Gson gson = new Gson();
                    return gson.fromJson(result, UpdateInfo.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final UpdateInfo result) {
            // Skips the dialog when no info came back or the activity is already finishing.
            if (result != null && !isFinishing()) {
                // Compares integer version codes: installed 5 with server 6 shows the dialog, and
                // installed 6 with server 6 does nothing.
                if (CommonUnit.getVersionCode(HomePageActivity.this) < result.getVersion()) {
                    // The returned dialog is made non-cancelable, so it closes only through one of
                    // its buttons.
                    BLAlert.showAlert(HomePageActivity.this, result.getUpdates(), new BLAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            // Button 0 starts the download from the server-supplied URL; any other
                            // button does nothing here.
                            switch (whichButton) {
                                case 0:
                                    mApplaction.updateApk(result.getUrl());
                                    break;
                                default:
                                    break;
                            }

                        }
                    }).setCancelable(false);
                }

            }

        }

    }
}
