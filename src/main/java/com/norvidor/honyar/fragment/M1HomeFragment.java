/*
 * Drives the control screen for the device chosen in RmtApplaction: a cover-flow gallery of play
 * sources, a two-page pager with source details and a paged track list, and volume, transport,
 * power, sleep-mode and play-type controls. Commands go out through one JSONScoketAccessor, mostly
 * asynchronously, and their callbacks update fields and views. While the fragment is resumed, a
 * Timer polls device and playback state every 3 seconds off the UI thread and hands each result to
 * refreshView on the UI thread. The mInControl flag is shared by both paths: while the user is
 * touching the gallery or certain commands await a reply, it stops polled values from overwriting
 * the seek bar and the animated source image. setContentView must run first, because the lifecycle
 * and listener code depends on the device, state objects and views it sets up.
 */
package com.norvidor.honyar.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.M1BindSoureListActivity;
import com.norvidor.honyar.activity.M1VersionActivity;
import com.norvidor.honyar.adapter.M1MusicAdapter;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1BaseCommandParam;
import com.norvidor.honyar.net.data.M1BindSourceResult;
import com.norvidor.honyar.net.data.M1Info;
import com.norvidor.honyar.net.data.M1KeyParam;
import com.norvidor.honyar.net.data.M1PalyInfoResult;
import com.norvidor.honyar.net.data.M1PlayCurrentSourceParam;
import com.norvidor.honyar.net.data.M1PlaySourceParam;
import com.norvidor.honyar.net.data.M1QueryDeviceInfoResult;
import com.norvidor.honyar.net.data.M1QueryInfoParam;
import com.norvidor.honyar.net.data.M1QueryMusicListParam;
import com.norvidor.honyar.net.data.M1QueryMusicListResult;
import com.norvidor.honyar.net.data.M1RemoteVersionResult;
import com.norvidor.honyar.net.data.M1SetVoiceParam;
import com.norvidor.honyar.net.data.M1VersionInfoResult;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.FancyCoverFlow;
import com.norvidor.honyar.view.FancyCoverFlowAdapter;
import com.norvidor.honyar.view.FlowIndicatorImageView;
import com.norvidor.honyar.view.MultiDirectionSlidingDrawer;
import com.norvidor.honyar.view.MusicPlayView;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class M1HomeFragment extends BaseFragment {

    private ViewPager mSourceInfoPager;
    /**
     * Holds the pager's pages in order: index 0 is the source info view and index 1 the music list
     * view. initSourceInfoView fills it before the pager adapter is created.
     */
    private List<View> mSourceInfoViewList = new ArrayList<View>();

    private MultiDirectionSlidingDrawer mSildDrawerView;

    private Button mPowerButton;
    private Button mPlayTypeButton;
    private Button mPrevMusicButton;
    private Button mNextMusicButton;

    private ImageView mM1BackGroudView;
    private ImageView mPlaySourceView;
    private ImageView mM1DrawerView;

    private LinearLayout mHanderLayout;

    private ImageView mBatteryValueView;
    private ImageView mBatteryChargeIcon;

    private ImageView mPlaySourceButton;
    private ImageView mBoudShortcut;
    private ImageView mBoundSourceTypeView;
    private ImageView mSleepModeButton;

    private TextView mSourceNameView;
    private TextView mPlayMusicNameView;
    private TextView mCurrentPlayMusicNameView;

    private ImageView mMuteButton;
    private ImageView mHighButton;

    private FlowIndicatorImageView mFlowIndicatorImageView;

    private SeekBar mVoiceSeekBar;

    private FancyCoverFlow mSourceGallery;
    private RelativeLayout mCurrentPlayLayout;

    private M1MusicAdapter mM1MusicAdapter;

    private FancyCoverFlowSampleAdapter mSoureAdapter;

    private ListView mMusicListView;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    private MusicPlayView mCurrentPlayStateView;
    private TextView mInLoadingView;

    private ManageDevice mDevice;

    /**
     * Cached device state. These start from the device's stored M1Info, and each successful poll
     * in queryM1Info replaces them from the timer thread.
     */
    private M1Info mM1Info;
    private M1PalyInfoResult mM1PalyInfo;
    private M1QueryDeviceInfoResult mM1DeviceInfo;

    private BitmapUtils mBitmapUtils;

    /**
     * Playback state as last reported or commanded: whether the playing source is playing or
     * loading, its key from M1Constat.SOURCE_ARRAY, and its index in that array, which also
     * indexes mSouresImages and the gallery.
     */
    private boolean mInPlaySource;
    private String mPlaySource;
    private int mPlaySourcePosition;

    /**
     * onResume creates it and onPause cancels it and sets it to null, so at most one polling timer
     * exists while the fragment is resumed.
     */
    private Timer mQueryM1InfoTimer;

    private Animation mPlaySourceAnim;

    private JSONScoketAccessor mJsonScoketAccessor;

    /**
     * Gallery images, one per source index. setContentView swaps in the 12-entry mSouresImages2
     * when the extended source set applies.
     */
    private int mSouresImages[] = new int[]{R.drawable.m1_d1, R.drawable.m1_d2, R.drawable.m1_d3,
            R.drawable.m1_d4, R.drawable.m1_d5, R.drawable.m1_d6,};

    private int mSouresImages2[] = new int[]{R.drawable.m1_d1, R.drawable.m1_d2, R.drawable.m1_d3,
            R.drawable.m1_d4, R.drawable.m1_d5, R.drawable.m1_d6, R.drawable.m1_d7, R.drawable.m1_d8, R.drawable.m1_d9, R.drawable.m1_d10,
            R.drawable.m1_d11, R.drawable.m1_d12};

    /**
     * Url of the bound source that refreshView last showed. It is null until the first refresh, so
     * that first refresh never triggers a list reload.
     */
    private String mBoundSoureUrl;

    private View mPlaySourceInfoView;
    private View mPlayMusicListView;

    /**
     * Paging state for the music list. mMusicPage is the last page loaded, with -1 meaning none
     * yet, and mMusicTotalPage is the page count the device reported.
     */
    private int mMusicPage = -1;
    private int mMusicTotalPage = 0;

    private SettingUnit mSettingUnit;

    /**
     * Backing list of mM1MusicAdapter. Pages are appended to it in place, so the adapter must be
     * notified after every change.
     */
    private List<M1QueryMusicListResult.MusicInfo> mMusicList = new ArrayList<M1QueryMusicListResult.MusicInfo>();

    /**
     * True while the user is touching the gallery or a volume, key or sleep-mode command is
     * waiting for its reply. refreshView and initPlayView then leave the seek bar and play view
     * alone, so polled state does not fight the user's input.
     */
    private boolean mInControl = false;

    /**
     * Loads the next page of tracks for one bound source. The source key arrives as params[0], and
     * the page requested is one past mMusicPage, so page 0 follows a reset.
     */
    class QueryMusicListTask extends AsyncTask<String, Void, M1QueryMusicListResult> {

        @Override
        protected M1QueryMusicListResult doInBackground(String... params) {

            M1QueryMusicListParam m1QueryInfoParam = new M1QueryMusicListParam();
            m1QueryInfoParam.setCommand("sourcemusic-query");
            m1QueryInfoParam.setPage(mMusicPage + 1);
            m1QueryInfoParam.setValue(params[0]);

            // access returns the parsed reply directly instead of through a listener, so it runs
            // here on the background thread.
            return mJsonScoketAccessor.access(mDevice, m1QueryInfoParam, M1QueryMusicListResult.class);
        }

        @Override
        protected void onPostExecute(M1QueryMusicListResult result) {
            super.onPostExecute(result);

            // The refresh spinner is stopped on every outcome, so a failed or empty reply does not
            // leave the pull view stuck.
            mPullToRefreshScrollView.onRefreshComplete();

            if (result != null && result.getMap() != null) {

                // A page counter of -1 means the list was reset, so leftover entries are dropped
                // before the first page is added.
                if (mMusicPage == -1) {
                    mMusicList.clear();
                }

                // The reply's page and total replace the local counters. queryMusicList compares
                // these two to decide whether another page exists.
                mMusicTotalPage = result.getTotal();
                mMusicPage = result.getPage();
                mMusicList.addAll(result.getMap());
                mM1MusicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the whole screen: it reads the selected device and its cached state, wires views and
     * listeners, fills the adapters, syncs the views to the cached state and starts the version
     * check. Order matters here. The pager pages must be inflated before findView looks up their
     * children, the image set must be chosen before the gallery adapter counts it, and the
     * adapters must exist before initView refreshes them.
     */
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m1_home_layout, container, false);

        mSettingUnit = new SettingUnit(getActivity());

        mDevice = RmtApplaction.mControlDevice;

        mM1Info = mDevice.getM1Info();

        mM1DeviceInfo = mM1Info.getM1QueryDeviceInfoResult();

        mM1PalyInfo = mM1Info.getM1PalyInfoResult();

        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(getActivity());

        mJsonScoketAccessor = new JSONScoketAccessor(getActivity());

        // Newer firmware offers the extended set of sources
        if (mSettingUnit.getM1LocalVersion(mDevice.getDeviceMac()) >= 71
                || Arrays.asList(M1Constat.SOURCE_ARRAY).indexOf(mM1PalyInfo.getSource()) >= mSouresImages.length) {
            // The larger set is also used when the current source's index falls at or beyond the
            // end of the six-entry set, which keeps initPlayView's lookup inside the array. The
            // value 71 is compared with the weighted local version that CheckVersionTask stores.
            mSouresImages = mSouresImages2;
        }

        initSourceInfoView();

        initAnim();

        findView(view);

        setListener();

        mSoureAdapter = new FancyCoverFlowSampleAdapter();

        mSourceGallery.setAdapter(mSoureAdapter);

        mSourceGallery.setUnselectedAlpha(1.0f);
        mSourceGallery.setUnselectedSaturation(0.0f);
        mSourceGallery.setUnselectedScale(0.5f);
        mSourceGallery.setMaxRotation(0);
        mSourceGallery.setScaleDownGravity(0.5f);
        mSourceGallery.setActionDistance(300);
        // Spacing comes from the width left after one and a half covers, split into four. Example:
        // with P_WIDTH 1080 and 150 dp at 450 px, 450 * 3 / 2 = 675, and (1080 - 675) / 4 = 101 by
        // integer division.
        mSourceGallery.setSpacing((Settings.P_WIDTH - CommonUnit.dip2px(getActivity(), 150) * 3 / 2) / 4);

        mM1MusicAdapter = new M1MusicAdapter(getActivity(), mMusicList);

        mMusicListView.setAdapter(mM1MusicAdapter);

        mSourceInfoPager.setAdapter(new SourceInfoPagerAdapter(mSourceInfoViewList));

        initView();

        // The check runs in the background and only shows an alert and stores versions, so the
        // screen is usable before it finishes.
        new CheckVersionTask().execute();

        return view;
    }

    /**
     * The animation is loaded once and reused. initPlayView starts it on mPlaySourceView only when
     * no animation is attached there.
     */
    private void initAnim() {
        mPlaySourceAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.cd_anim);
    }

    /**
     * Inflates both pager pages without a parent; SourceInfoPagerAdapter attaches them to the
     * pager later. They must exist before findView runs, because several controls are looked up
     * inside them.
     */
    private void initSourceInfoView() {
        mPlaySourceInfoView = getActivity().getLayoutInflater().inflate(R.layout.m1_play_soure_inf_layout, null);
        mPlayMusicListView = getActivity().getLayoutInflater().inflate(R.layout.m1_soure_music_list_layout, null);

        mSourceInfoViewList.add(mPlaySourceInfoView);
        mSourceInfoViewList.add(mPlayMusicListView);
    }

    /**
     * Looks up controls in the fragment layout and in the two detached pager pages.
     */
    private void findView(View view) {

        mSourceInfoPager = (ViewPager) view.findViewById(R.id.source_info_pager);

        mSildDrawerView = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);

        mPowerButton = (Button) view.findViewById(R.id.btn_power);
        mPlayTypeButton = (Button) view.findViewById(R.id.pb_type);
        mPrevMusicButton = (Button) view.findViewById(R.id.btn_prev_music);
        mNextMusicButton = (Button) view.findViewById(R.id.btn_next_music);

        mBatteryValueView = (ImageView) view.findViewById(R.id.battery_value);
        mBatteryChargeIcon = (ImageView) view.findViewById(R.id.battery_charge_icon);

        mPlaySourceView = (ImageView) view.findViewById(R.id.iv_cur_cd);

        mM1BackGroudView = (ImageView) view.findViewById(R.id.m1_background);

        mM1DrawerView = (ImageView) view.findViewById(R.id.drawer_handle_view);

        mPlaySourceButton = (ImageView) view.findViewById(R.id.btn_surce_play);

        mInLoadingView = (TextView) view.findViewById(R.id.in_loading_view);

        mMuteButton = (ImageView) view.findViewById(R.id.btn_mute);
        mHighButton = (ImageView) view.findViewById(R.id.btn_high);

        mSleepModeButton = (ImageView) mPlaySourceInfoView.findViewById(R.id.btn_sleep_mode);

        mBoudShortcut = (ImageView) mPlaySourceInfoView.findViewById(R.id.btn_bound_shortcut);
        mBoundSourceTypeView = (ImageView) mPlaySourceInfoView.findViewById(R.id.icon_soucre);

        mSourceNameView = (TextView) mPlaySourceInfoView.findViewById(R.id.source_name);

        mPlayMusicNameView = (TextView) mPlaySourceInfoView.findViewById(R.id.play_music_name);

        mCurrentPlayLayout = (RelativeLayout) mPlaySourceInfoView.findViewById(R.id.current_play_layout);
        mCurrentPlayMusicNameView= (TextView) mPlaySourceInfoView.findViewById(R.id.current_play_music_name);
        mCurrentPlayStateView = (MusicPlayView) mPlaySourceInfoView.findViewById(R.id.current_play_play_state);


        mSourceGallery = (FancyCoverFlow) view.findViewById(R.id.directory_gallery);

        mFlowIndicatorImageView = (FlowIndicatorImageView) view.findViewById(R.id.icon_point_view);
        mVoiceSeekBar = (SeekBar) view.findViewById(R.id.sb_vol);

        mHanderLayout = (LinearLayout) view.findViewById(R.id.handle);

        mMusicListView = (ListView) mPlayMusicListView.findViewById(R.id.music_listview);
        mPullToRefreshScrollView = (PullToRefreshScrollView) mPlayMusicListView.findViewById(R.id.pull_music_list);

        // The music list only loads more when it is pulled from its end, which matches appending
        // the next page.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    private void setListener() {

        mBoudShortcut.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), M1BindSoureListActivity.class);
                // The bind screen opens for the source under the gallery's selection, which is not
                // necessarily the one playing.
                intent.putExtra("INTENT_ACTION", M1Constat.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);
                startActivity(intent);
            }
        });

        // When the drawer closes, the handle shows the down arrow on a transparent background; the
        // open listener below reverses this.
        mSildDrawerView.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                mM1DrawerView.setScaleType(ScaleType.FIT_START);
                mM1DrawerView.setImageResource(R.drawable.m1_drawer_down);
                mHanderLayout.setBackgroundDrawable(null);
            }
        });

        mSildDrawerView.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                mM1DrawerView.setScaleType(ScaleType.CENTER_INSIDE);
                mM1DrawerView.setImageResource(R.drawable.m1_draw_up);
                mHanderLayout.setBackgroundColor(getResources().getColor(R.color.m1_music_bg));
            }
        });

        mSourceInfoPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Switching pages re-marks the playing track in the list, using the latest polled
                // track id.
                mM1MusicAdapter.setPlayMusicId(mM1PalyInfo.getId(), mInPlaySource);
                mFlowIndicatorImageView.setSeletion(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        mPowerButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                int hintId = 0;
                // The alert text depends on the adapter flag, the same flag refreshBatteryView
                // uses to show the charge icon.
                if (mM1DeviceInfo.getAdapter() == 1) {
                    hintId = R.string.close_m1_hint;
                } else {
                    hintId = R.string.close_m1_hint_no_adapter;
                }

                BLAlert.showAlert(getActivity(), hintId,
                        new BLAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // Button 0 confirms the power-off; any other choice leaves the
                                // device on.
                                if (whichButton == 0) {
                                    closeM1();
                                }
                            }
                        });
            }
        });

        mSourceGallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Tapping the playing source toggles it. If it is playing, it pauses; otherwise
                // playCurrentSource resumes it when mPlaySource is a known source key, and
                // playSource starts it when it is not. Tapping any other source starts it only if
                // that item is already the gallery's selection.
                if (mPlaySourcePosition == position) {
                    if (mInPlaySource) {
                        pauseSouce();
                    } else {
                        if (Arrays.asList(M1Constat.SOURCE_ARRAY).contains(mPlaySource)) {
                            playCurrentSource();
                        } else {
                            playSource(position);
                        }
                    }
                } else {
                    if (mSourceGallery.getSelectedItemPosition() == position) {
                        playSource(position);
                    }
                }
            }
        });

        mSourceGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection change restarts a 700 ms delay, so the play view refreshes only
                // after the selection stops changing.
                scheduleDismissOnScreenControls();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSourceGallery.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the gallery hides the source image, the loading text and the play
                // button, and sets mInControl so that polled refreshes do not redraw them during
                // the gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mInLoadingView.setVisibility(View.GONE);
                        mPlaySourceView.setVisibility(View.GONE);
                        mPlaySourceButton.setVisibility(View.GONE);

                        mPlaySourceView.clearAnimation();

                        mInControl = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mInControl = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mPlaySourceView.getVisibility() == View.VISIBLE) {
                            mInLoadingView.setVisibility(View.GONE);
                            mPlaySourceButton.setVisibility(View.GONE);
                            mPlaySourceView.setVisibility(View.GONE);
                            mPlaySourceView.clearAnimation();
                        }
                        break;
                }
                // Returning false lets the gallery still receive the event for scrolling and
                // clicks.
                return false;
            }
        });

        mVoiceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Volume is sent once when the drag ends, not at every step. mInControl stays set
                // until the reply, so a poll in between cannot snap the bar back.
                M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
                m1SetVoiceParam.setValue(seekBar.getProgress());
                mInControl = true;
                mJsonScoketAccessor.execute(mDevice, m1SetVoiceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
                    @Override
                    public <T> void complete(T resultObject) {
                        mInControl = false;
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Each pull from the end asks for the next page; queryMusicList ends the pull at
                // once when no more pages exist.
                queryMusicList();
            }
        });


        mMusicListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The click position is used directly as an index into mMusicList.
                M1QueryMusicListResult.MusicInfo musicInfo = mMusicList.get(position);
                playMusicSource(musicInfo.getId());
            }
        });

        mPlayTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play type belongs to the binding of the playing source, not the selected
                // one. Types step up by one until PLAY_ORDER and then wrap to PLAY_LIST. The
                // cached entry is changed in place before the request goes out.
                final BindSoureInfo bindSoureInfo = queryBindSourceInfo(mPlaySource);
                if (bindSoureInfo != null) {

                    if (bindSoureInfo.getPbType() < M1Constat.PBType.PLAY_ORDER) {
                        bindSoureInfo.setPbType(bindSoureInfo.getPbType() + 1);
                    } else {
                        bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
                    }

                    setSourcePlayType(bindSoureInfo);

                } else {
                    CommonUnit.toastShow(getActivity(), R.string.please_bound_source);
                }
            }
        });


        mPrevMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passKey(M1Constat.KEY.PREV);
            }
        });

        mNextMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passKey(M1Constat.KEY.NEXT);
            }
        });

        mMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mute value of 0 means currently unmuted, so the bar drops to 0 ahead of the
                // MUTE key. Otherwise the bar returns to the last polled volume. In both cases the
                // bar moves before any reply arrives.
                if (mM1DeviceInfo.getMute() == 0) {
                    mVoiceSeekBar.setProgress(0);
                } else {
                    mVoiceSeekBar.setProgress(mM1DeviceInfo.getVol());
                }
                passKey(M1Constat.KEY.MUTE);
            }
        });

        mHighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the volume directly to 15 and moves the bar to match. There is no callback,
                // and mInControl is not set here.
                M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
                m1SetVoiceParam.setValue(15);

                mVoiceSeekBar.setProgress(15);

                mJsonScoketAccessor.execute(mDevice, m1SetVoiceParam, HttpBaseResult.class, null);
            }
        });

        mSleepModeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // The alert offers the opposite of the current mode: when sleep mode is 1 it
                // requests 0, and for any other value it requests 1.
                if (mM1DeviceInfo.getSleepMode() == 1) {
                    showSleepModeAlert(0, R.string.sleep_mode_close_hint);
                } else {
                    showSleepModeAlert(1, R.string.sleep_mode_hint);
                }
            }
        });
    }

    /**
     * Asks for confirmation. On button 0 it changes the icon at once and sends the new mode.
     * refreshView later redraws the icon from the next polled sleepMode value.
     */
    private void showSleepModeAlert(final int enable, int hint) {
        BLAlert.showAlert(getActivity(), hint,
                new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            if (enable == 1) {
                                mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode_pre);
                            } else {
                                mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode);
                            }
                            setSleepMode(enable);
                        }
                    }
                });
    }

    /**
     * Sends the sleep mode using a volume parameter object whose command is switched to sleepMode.
     * mInControl holds until the reply.
     */
    private void setSleepMode(int sleepMode) {
        mInControl = true;

        M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
        m1SetVoiceParam.setCommand("sleepMode");
        m1SetVoiceParam.setValue(sleepMode);
        mJsonScoketAccessor.execute(mDevice, m1SetVoiceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                mInControl = false;
            }
        });
    }

    /**
     * Handler bound to the looper of the thread that constructs the fragment; it is used for the
     * delayed refresh after a gallery selection.
     */
    Handler mHandler = new Handler();

    /**
     * Runs 700 ms after the last gallery selection. If the user has let go and the play button is
     * hidden, it shows the loading text and switches the info page between the current-play layout
     * and the track name.
     */
    Runnable mDismissOnScreenControlRunner = new Runnable() {
        @Override
        public void run() {
            if (!mInControl && mPlaySourceButton.getVisibility() != View.VISIBLE) {
                mInLoadingView.setVisibility(View.VISIBLE);
                refreshPlayMusicView();
            }
        }
    };

    private void scheduleDismissOnScreenControls() {
        mHandler.removeCallbacks(mDismissOnScreenControlRunner);
        mHandler.postDelayed(mDismissOnScreenControlRunner, 700);
    }

    /**
     * Sends a source-setting command whose map holds just this one entry. Only a 200 reply updates
     * the button icon; the caller has already changed the entry itself.
     */
    private void setSourcePlayType(final BindSoureInfo bindSoureInfo) {

        M1BindSourceResult m1BindSourceResult = new M1BindSourceResult();
        m1BindSourceResult.setCommand("source-setting");

        List<BindSoureInfo> map = new ArrayList<BindSoureInfo>();
        map.add(bindSoureInfo);

        m1BindSourceResult.setMap(map);

        mJsonScoketAccessor.execute(mDevice, m1BindSourceResult, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {

                HttpBaseResult result = (HttpBaseResult) resultObject;

                if (result != null && result.getCode() == 200) {
                    initPlayTypeButton(bindSoureInfo);
                }
            }
        });
    }

    /**
     * Asks the device to play one track within the gallery's selected source. On a 200 reply that
     * source becomes the playing one and the play view is redrawn. mInControl is not touched here.
     */
    private void playMusicSource(int musicId) {
        M1PlaySourceParam m1PlaySourceParam = new M1PlaySourceParam();
        m1PlaySourceParam.setMusic(mSourceGallery.getSelectedItemPosition(), musicId);
        mJsonScoketAccessor.execute(mDevice, m1PlaySourceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;
                if (result != null && result.getCode() == 200) {
                    // The selection is read again when the reply arrives, so if the gallery moved
                    // in between, the newly selected source is the one recorded as playing.
                    mPlaySourcePosition = mSourceGallery.getSelectedItemPosition();
                    mPlaySource = M1Constat.SOURCE_ARRAY[mPlaySourcePosition];
                    mInPlaySource = true;
                    initPlayView();
                }
            }
        });
    }

    /**
     * Resets the track list. For a bound selected source it shows the source's name and loads page
     * 0; for an unbound source it shows the unbound hint and leaves the list empty.
     */
    private void onCDSelected() {

        mMusicTotalPage = 0;
        // Both counters return to their start values, so queryMusicList will not treat the new
        // source as already fully loaded.
        mMusicPage = -1;

        mMusicList.clear();
        mM1MusicAdapter.notifyDataSetChanged();

        BindSoureInfo bindSoureInfo = queryBindSourceInfo(M1Constat.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);
        if (bindSoureInfo != null) {

            mSourceNameView.setText(bindSoureInfo.getName());
            queryMusicList();
        } else {
            mSourceNameView.setText(R.string.unbind_source_hint);
        }
    }

    /**
     * Searches the bound-source list in mM1Info in order for an exact source key. It returns the
     * first match, or null when nothing matches, including when the list is empty.
     */
    private BindSoureInfo queryBindSourceInfo(String source) {
        BindSoureInfo bindSoureInfo = null;
        Iterator<BindSoureInfo> iterator = mM1Info.getM1BindSourceResult().getMap().iterator();

        while (iterator.hasNext()) {
            bindSoureInfo = iterator.next();
            if (bindSoureInfo.getSource().equals(source)) {
                return bindSoureInfo;
            }
            // The variable is reset after each miss, so the value returned after the loop is null
            // rather than the last entry checked.
            bindSoureInfo = null;
        }

        return bindSoureInfo;
    }


    /**
     * Handler used to debounce volume key presses. Each press cancels the pending send and posts a
     * new one.
     */
    Handler mSetVolumeHandler = new Handler();

    /**
     * Sends the seek bar's value as it stands once the presses have stopped; the reply clears
     * mInControl.
     */
    Runnable mSetVolumeRunable = new Runnable() {
        @Override
        public void run() {

            M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
            m1SetVoiceParam.setValue(mVoiceSeekBar.getProgress());

            mJsonScoketAccessor.execute(mDevice, m1SetVoiceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
                @Override
                public <T> void complete(T resultObject) {
                    mInControl = false;
                }
            });
        }
    };

    /**
     * Public entry for volume key codes. It moves the bar one step within 0 and the bar's maximum
     * and schedules the send 600 ms later. Example: three quick up presses from 8 show 9, 10 and
     * 11, and only one command carrying 11 goes out. A key at the range limit, or any other key
     * code, does nothing.
     */
    public void volumeChange(int keyCode) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && mVoiceSeekBar.getProgress() > 0) {
            mInControl = true;
            mVoiceSeekBar.setProgress(mVoiceSeekBar.getProgress() - 1);

            mSetVolumeHandler.removeCallbacks(mSetVolumeRunable);
            mSetVolumeHandler.postDelayed(mSetVolumeRunable, 600);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && mVoiceSeekBar.getProgress() < mVoiceSeekBar.getMax()) {
            mInControl = true;
            mVoiceSeekBar.setProgress(mVoiceSeekBar.getProgress() + 1);

            mSetVolumeHandler.removeCallbacks(mSetVolumeRunable);
            mSetVolumeHandler.postDelayed(mSetVolumeRunable, 600);
        }
    }

    /**
     * Sends one key code to the device and holds mInControl until the reply, so polled state does
     * not overwrite the change in the meantime.
     */
    private void passKey(int keyType) {

        M1KeyParam m1KeyParam = new M1KeyParam();
        m1KeyParam.setValue(keyType);

        mInControl = true;

        mJsonScoketAccessor.execute(mDevice, m1KeyParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                mInControl = false;
            }
        });
    }

    /**
     * Sends power-off. Only a 200 reply closes the hosting activity, which exits with the close
     * animation and no enter animation.
     */
    private void closeM1() {
        M1KeyParam m1KeyParam = new M1KeyParam();
        m1KeyParam.setValue(M1Constat.KEY.POWER_OFF);

        mJsonScoketAccessor.execute(mDevice, m1KeyParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;

                if (result != null && result.getCode() == 200) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.close_m1_anim);
                }
            }
        });
    }

    /**
     * Resumes the selected source by sending a PLAY key that carries the source's gallery index.
     */
    private void playCurrentSource() {
        M1PlayCurrentSourceParam m1KeyParam = new M1PlayCurrentSourceParam();
        m1KeyParam.setValue(M1Constat.KEY.PLAY);
        m1KeyParam.setSrc(mSourceGallery.getSelectedItemPosition());

        mJsonScoketAccessor.execute(mDevice, m1KeyParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                mInPlaySource = true;
                initPlayView();

                HttpBaseResult result = (HttpBaseResult) resultObject;

                if (result != null && result.getCode() == 200) {
                    mInPlaySource = true;
                    initPlayView();
                }
            }
        });
    }

    /**
     * Sends PAUSE and marks the source as not playing. initPlayView then clears the animation and
     * shows the play button.
     */
    private void pauseSouce() {
        M1KeyParam m1KeyParam = new M1KeyParam();
        m1KeyParam.setValue(M1Constat.KEY.PAUSE);

        mJsonScoketAccessor.execute(mDevice, m1KeyParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                mInPlaySource = false;
                initPlayView();

                HttpBaseResult result = (HttpBaseResult) resultObject;

                if (result != null && result.getCode() == 200) {
                    mInPlaySource = false;
                    initPlayView();
                }
            }
        });
    }

    /**
     * Starts the source at this gallery index. On a 200 reply it becomes the playing source, the
     * play view is redrawn and the track list reloads for the current selection.
     */
    private void playSource(final int position) {

        M1PlaySourceParam m1PlaySourceParam = new M1PlaySourceParam();
        m1PlaySourceParam.setValue(position);

        mJsonScoketAccessor.execute(mDevice, m1PlaySourceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;

                if (result != null && result.getCode() == 200) {

                    mPlaySourcePosition = position;
                    mInPlaySource = true;
                    mPlaySource = M1Constat.SOURCE_ARRAY[position];

                    initPlayView();

                    onCDSelected();

                }
            }
        });
    }

    /**
     * Loads the next page unless every page is already loaded. Example: a total of 3 means pages 0
     * to 2; once page 2 is loaded, 2 >= 3 - 1 holds and the pull just ends. At -1 nothing is
     * loaded yet, so a request always goes out if the selected source is bound.
     */
    private void queryMusicList() {

        if (mMusicPage != -1 && mMusicPage >= mMusicTotalPage - 1) {
            mPullToRefreshScrollView.onRefreshComplete();
            return;
        } else {
            BindSoureInfo bindSoureInfo = queryBindSourceInfo(M1Constat.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);
            if (bindSoureInfo != null) {
                new QueryMusicListTask().execute(bindSoureInfo.getSource());
            } else {
                // With no bound source there is nothing to load, but the spinner must still be
                // stopped.
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }
    }

    /**
     * Reloads the cached info, starts polling if it is not already running, and loads the saved
     * background image for this device by its MAC.
     */
    @Override
    public void onResume() {
        super.onResume();

        mM1Info = mDevice.getM1Info();

        final M1QueryInfoParam m1QueryInfoParam = new M1QueryInfoParam();

        if (mQueryM1InfoTimer == null) {
            mQueryM1InfoTimer = new Timer();
            // The first poll runs after 2 s and then every 3 s on the timer's own thread. The one
            // parameter object is reused, and queryM1Info sets its command before each request.
            mQueryM1InfoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queryM1Info(m1QueryInfoParam);
                }
            }, 2000, 3000);
        }

        mBitmapUtils.display(mM1BackGroudView, Settings.M1_PATA + File.separator + mDevice.getDeviceMac() + ".png", new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                if (bitmap != null) {
                    container.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                // When no saved image can be loaded for this device, the default background is
                // shown.
                container.setImageResource(R.drawable.m1_img_1);
            }
        });
    }

    /**
     * Stopping the timer here limits polling to resumed periods. onResume builds a new Timer
     * because a cancelled Timer cannot be scheduled again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mQueryM1InfoTimer != null) {
            mQueryM1InfoTimer.cancel();
            mQueryM1InfoTimer = null;
        }
    }

    /**
     * Runs on the timer thread. It fetches device state, then playback state, each with a
     * synchronous access call, updates the shared fields and posts refreshView to the UI thread. A
     * failed fetch returns null and keeps the previous value. Exceptions are caught and logged, so
     * the timer thread keeps running.
     */
    private void queryM1Info(final M1QueryInfoParam m1QueryInfoParam) {
        try {

            m1QueryInfoParam.setCommand("request-dev");
            M1QueryDeviceInfoResult m1DeviceInfo = mJsonScoketAccessor.access(mDevice, m1QueryInfoParam, M1QueryDeviceInfoResult.class);

            if (m1DeviceInfo != null) {

                // The list is reset when the SD value differs from the last poll, or when the
                // list-change flag differs and is now 1. The reset runs on the UI thread and ends
                // by putting the pull view into its refreshing state.
                if (m1DeviceInfo.getSd() != mM1DeviceInfo.getSd() || m1DeviceInfo.getList_change() != mM1DeviceInfo.getList_change()
                        && m1DeviceInfo.getList_change() == 1) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMusicPage = -1;
                            mMusicTotalPage = 0;

                            mMusicList.clear();
                            mM1MusicAdapter.notifyDataSetChanged();
                            mPullToRefreshScrollView.setRefreshing();
                        }
                    });
                }

                mM1DeviceInfo = m1DeviceInfo;
                // The new state is also written back to the device's M1Info, so the cached object
                // matches what this screen shows.
                mDevice.getM1Info().setM1QueryDeviceInfoResult(mM1DeviceInfo);
            }

            m1QueryInfoParam.setCommand("request-pb");
            M1PalyInfoResult m1PalyInfo = mJsonScoketAccessor.access(mDevice, m1QueryInfoParam, M1PalyInfoResult.class);
            if (m1PalyInfo != null) {
                mM1PalyInfo = m1PalyInfo;

                // When the reported source changes, its index is looked up again. A key found
                // nowhere in SOURCE_ARRAY leaves mPlaySourcePosition at its old value.
                if (!mM1PalyInfo.getSource().equals(mPlaySource)) {

                    mPlaySource = mM1PalyInfo.getSource();

                    for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
                        if (mPlaySource.equals(M1Constat.SOURCE_ARRAY[i])) {
                            mPlaySourcePosition = i;
                        }
                    }
                }

                // Loading counts as playing, so the animation also runs while the status is
                // loading.
                mInPlaySource = mM1PalyInfo.getStatus().equals("play") || mM1PalyInfo.getStatus().equals("loading");
            }

            // Posted even when both fetches failed, so the screen is redrawn from the previous
            // values.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });

        } catch (Exception e) {
            Log.i("query m1 info err", e.getMessage(), e);
        }
    }

    /**
     * Redraws the screen from the cached state: volume, battery, track names, play view,
     * bound-source name and icon, list highlight, sleep icon and play-type button. It runs on the
     * UI thread after each poll and once from initView.
     */
    private void refreshView() {

        // The bar is left alone while it has focus or while mInControl is set, so a drag or a
        // pending volume change is not overwritten. Muted shows as 0.
        if (!mVoiceSeekBar.isFocused() && !mInControl) {
            if (mM1DeviceInfo.getMute() == 1) {
                mVoiceSeekBar.setProgress(0);
            } else {
                mVoiceSeekBar.setProgress(mM1DeviceInfo.getVol());
            }
        }

        refreshBatteryView();

        mPlayMusicNameView.setText(mM1PalyInfo.getName());
        mCurrentPlayMusicNameView.setText(mM1PalyInfo.getName());

        // The play view shows the playing state only when the playing source is selected. For any
        // other selection the play button is shown instead, unless the user is mid-gesture.
        if (mSourceGallery.getSelectedItemPosition() == mPlaySourcePosition) {
            initPlayView();
        } else if (!mInControl) {
            mPlaySourceButton.setVisibility(View.VISIBLE);
            mInLoadingView.setVisibility(View.GONE);
            mPlaySourceView.clearAnimation();
        }

        final BindSoureInfo bindSoureInfo = queryBindSourceInfo(M1Constat.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);

        if (bindSoureInfo != null) {

            // When the selected source's binding url changes, the list is emptied and reloaded
            // from page 0. mBoundSoureUrl is null only before the first refresh, so that refresh
            // skips this.
            if (mBoundSoureUrl != null && !mBoundSoureUrl.equals(bindSoureInfo.getUrl())) {

                mMusicTotalPage = 0;
                mMusicPage = -1;

                mMusicList.clear();

                mM1MusicAdapter.notifyDataSetChanged();

                queryMusicList();
            }

            mBoundSoureUrl = bindSoureInfo.getUrl();

            mSourceNameView.setText(bindSoureInfo.getName());

            // The icon is chosen by the first url prefix matched, in this order. A url that
            // matches none keeps the icon already shown.
            if (bindSoureInfo.getUrl().contains("SD:")) {
                mBoundSourceTypeView.setImageResource(R.drawable.m1_sd);
            } else if (bindSoureInfo.getUrl().contains("CLOUD:BAIDU")) {
                mBoundSourceTypeView.setImageResource(R.drawable.m1_baidu);
            } else if (bindSoureInfo.getUrl().contains("IR:")) {
                mBoundSourceTypeView.setImageResource(R.drawable.m1_video);
            } else if (bindSoureInfo.getUrl().contains("XIAMI:")) {
                mBoundSourceTypeView.setImageResource(R.drawable.m1_xiami);
            } else if (bindSoureInfo.getUrl().contains("XIMALAYA:")) {
                mBoundSourceTypeView.setImageResource(R.drawable.m1_ximi);
            } else if (bindSoureInfo.getUrl().contains("QINGTING:")) {
                mBoundSourceTypeView.setImageResource(R.drawable.qt_fm_big);
            }

        } else {

            mBoundSourceTypeView.setImageResource(R.drawable.m1_deful);
            mSourceNameView.setText(R.string.unbind_source_hint);
        }

        // On the list page, the playing track is highlighted only when the selected source is the
        // playing one; -1 clears the highlight. On the info page, the current-play layout is
        // switched instead.
        if (mSourceInfoPager.getCurrentItem() == 1) {
            if (mPlaySourcePosition != mSourceGallery.getSelectedItemPosition()) {
                mM1MusicAdapter.setPlayMusicId(-1, mInPlaySource);
            } else {
                mCurrentPlayLayout.setVisibility(View.VISIBLE);
                mM1MusicAdapter.setPlayMusicId(mM1PalyInfo.getId(), mInPlaySource);
            }
        }else {
            refreshPlayMusicView();
        }


        if (mM1DeviceInfo.getSleepMode() == 1) {
            mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode_pre);
        } else {
            mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode);
        }

        // The play-type button follows the playing source's binding, which may differ from the
        // selected source shown above. With no binding, the button keeps its last icon.
        initPlayTypeButton(queryBindSourceInfo(mPlaySource));
    }

    /**
     * When another source is selected, the info page shows the current-play layout, animated to
     * match the playing state. When the playing source is selected, it shows only the track name.
     */
    private void refreshPlayMusicView() {
        if (mPlaySourcePosition != mSourceGallery.getSelectedItemPosition()) {
            mCurrentPlayLayout.setVisibility(View.VISIBLE);
            mPlayMusicNameView.setVisibility(View.GONE);

            if(mInPlaySource){
                mCurrentPlayStateView.startPlayView();
            }else {
                mCurrentPlayStateView.stopPlayView();
            }

        } else {
            mCurrentPlayLayout.setVisibility(View.GONE);
            mPlayMusicNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs the newly built views to the cached state once. It selects the gallery item of the
     * playing source, sets the play state, type, battery and list, and ends with a full
     * refreshView. If the source key matches nothing, mPlaySourcePosition stays 0 and the gallery
     * selection is unchanged.
     */
    private void initView() {

        mVoiceSeekBar.setProgress(mM1DeviceInfo.getVol());

        mPlaySource = mM1PalyInfo.getSource();

        for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
            if (mPlaySource != null && mPlaySource.equals(M1Constat.SOURCE_ARRAY[i])) {
                mPlaySourcePosition = i;
                mSourceGallery.setSelection(i);
            }
        }

        mInPlaySource = mM1PalyInfo.getStatus().equals("play") || mM1PalyInfo.getStatus().equals("loading");

        initPlayView();

        initPlayTypeButton(queryBindSourceInfo(mPlaySource));

        refreshBatteryView();

        onCDSelected();

        refreshView();
    }

    /**
     * Battery level maps to four icons by quarter: up to 25, 26 to 50, 51 to 75 and 76 to 100, so
     * 60 shows the third icon. A value above 100 keeps the previous icon. Adapter value 1 shows
     * the charge icon, and INVISIBLE keeps its space in the layout.
     */
    private void refreshBatteryView() {
        if (mM1DeviceInfo.getBattery() <= 25) {
            mBatteryValueView.setImageResource(R.drawable.m1_battery_1);
        } else if (mM1DeviceInfo.getBattery() <= 50) {
            mBatteryValueView.setImageResource(R.drawable.m1_battery_2);
        } else if (mM1DeviceInfo.getBattery() <= 75) {
            mBatteryValueView.setImageResource(R.drawable.m1_battery_3);
        } else if (mM1DeviceInfo.getBattery() <= 100) {
            mBatteryValueView.setImageResource(R.drawable.m1_battery_4);
        }

        if (mM1DeviceInfo.getAdapter() == 1) {
            mBatteryChargeIcon.setVisibility(View.VISIBLE);
        } else {
            mBatteryChargeIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows one icon per play type, and any value other than list, random and order is drawn as
     * single. A null binding leaves the button unchanged.
     */
    private void initPlayTypeButton(BindSoureInfo bindSoureInfo) {
        if (bindSoureInfo != null) {
            if (bindSoureInfo.getPbType() == M1Constat.PBType.PLAY_LIST) {
                mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_cycle_selector);

            } else if (bindSoureInfo.getPbType() == M1Constat.PBType.PLAY_RANDOM) {
                mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_random_selector);
            } else if (bindSoureInfo.getPbType() == M1Constat.PBType.PLAY_ORDER) {
                mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_order_selector);
            } else {
                mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_single_selector);
            }
        }
    }

    /**
     * Draws the playing source's image and state unless mInControl is set. The animation starts
     * only when none is attached, so repeated polls do not restart it. When the source is not
     * playing, the animation is cleared and the play button is shown.
     */
    private void initPlayView() {

        if (!mInControl) {

            // mPlaySourcePosition must be a valid index into mSouresImages; setContentView chooses
            // the 12-entry set when the current source needs it.
            mPlaySourceView.setImageResource(mSouresImages[mPlaySourcePosition]);
            mPlaySourceButton.setVisibility(View.GONE);

            if (mM1PalyInfo.getStatus().equals("loading")) {
                mInLoadingView.setVisibility(View.VISIBLE);
            } else {
                mInLoadingView.setVisibility(View.GONE);
            }

            if (mInPlaySource && mPlaySourceView.getAnimation() == null) {
                mPlaySourceView.startAnimation(mPlaySourceAnim);
                mPlaySourceButton.setVisibility(View.GONE);
            } else if (!mInPlaySource) {
                mPlaySourceView.clearAnimation();
                mPlaySourceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the background bitmap reference and asks the VM to collect garbage, which is only a
     * request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mM1BackGroudView != null) {
            mM1BackGroudView.setImageBitmap(null);
        }
        System.gc();
    }

    /**
     * Serves the fixed pages from the given list. Each page view is added on instantiate and
     * removed on destroy. The view itself serves as the page key, so isViewFromObject is an
     * identity check.
     */
    class SourceInfoPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public SourceInfoPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }

    /**
     * Shows one square image for each entry of mSouresImages, so the gallery's length follows
     * whichever image set setContentView chose.
     */
    class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

        /**
         * Side length of each cover, 150 dp converted to pixels when the adapter is created; the
         * fragment must be attached at that moment.
         */
        private int CD_WIDTH = CommonUnit.dip2px(getActivity(), 150);

        @Override
        public int getCount() {
            return mSouresImages.length;
        }

        @Override
        public Integer getItem(int i) {
            return mSouresImages[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

            ImageView imageView = null;

            // A recycled view is cast straight to ImageView, as built below, and only its image
            // changes.
            if (reuseableView != null) {
                imageView = (ImageView) reuseableView;
            } else {
                imageView = new ImageView(viewGroup.getContext());
                imageView.setScaleType(ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(CD_WIDTH, CD_WIDTH));
            }

            imageView.setImageResource(getItem(i));

            return imageView;
        }
    }

    /**
     * Reads the device's firmware version and then the published version. If the published one is
     * newer, above the last dismissed version and the device's network state is 1, it offers an
     * update.
     */
    class CheckVersionTask extends AsyncTask<Void, Void, Void> {

        private M1VersionInfoResult firmwareVersion;
        private M1RemoteVersionResult remoteVersionResult;

        @Override
        protected Void doInBackground(Void... params) {
            M1BaseCommandParam baseParam = new M1BaseCommandParam();
            baseParam.setCommand("request-version");

            // The progress dialog is turned off before this background check. The published
            // version is fetched only when the device answered.
            mJsonScoketAccessor.setShowProgressDialog(false);
            firmwareVersion = mJsonScoketAccessor.access(mDevice, baseParam, M1VersionInfoResult.class);

            if (firmwareVersion != null) {
                JSONAccessor jsonAccessor = new JSONAccessor(getActivity(), 2);
                remoteVersionResult = jsonAccessor.execute("https://firmware.example/sw/musicbox/stable/version.html",
                        null, M1RemoteVersionResult.class);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                // The alert is skipped if the activity is finishing or either fetch failed.
                if (!getActivity().isFinishing() && firmwareVersion != null && remoteVersionResult != null) {

                    String firmwareVersions = firmwareVersion.getValue().split("-")[0];

                    String remoteVersions = remoteVersionResult.getVersion().split("-")[0];

                    String[] firmwareArray = firmwareVersions.split("\\.");
                    String[] remoteArray = remoteVersions.split("\\.");

                    // Versions "a.b.c.d" are compared as a single weighted number
                    int firmware = Integer.parseInt(firmwareArray[0]) * 1000 + Integer.parseInt(firmwareArray[1]) * 100
                            + Integer.parseInt(firmwareArray[2]) * 10 + Integer.parseInt(firmwareArray[3]);

                    final int remote = Integer.parseInt(remoteArray[0]) * 1000 + Integer.parseInt(remoteArray[1]) * 100
                            + Integer.parseInt(remoteArray[2]) * 10 + Integer.parseInt(remoteArray[3]);

                    // The local version is saved after every successful check, and setContentView
                    // reads it on a later start to choose the image set.
                    mSettingUnit.putM1LocalVersion(mDevice.getDeviceMac(), firmware);

                    // The stored update version is the last published version the user cancelled.
                    // Cancelling 1234 therefore suppresses the prompt until a higher number
                    // appears.
                    if (remote > firmware && remote > mSettingUnit.getM1UpdateVersion(mDevice.getDeviceMac())
                            && RmtApplaction.mBlNetworkUnit.getDeviceNetState(mDevice.getDeviceMac()) == 1) {

                        BLAlert.showAlert(getActivity(), getString(R.string.found_new_version), remoteVersionResult.getUpdate(),
                                getString(R.string.update), getString(R.string.cancel), new BLAlert.OnAlertSelectId() {
                                    @Override
                                    public void onClick(int whichButton) {
                                        if (whichButton == 0) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), M1VersionActivity.class);
                                            // Both fetched results are passed to the version
                                            // screen as extras.
                                            intent.putExtra("INTENT_ACTION", firmwareVersion);
                                            intent.putExtra("INTENT_UPDATE", remoteVersionResult);
                                            startActivity(intent);
                                        } else if (whichButton == 1) {
                                            mSettingUnit.putM1UpdateVersion(mDevice.getDeviceMac(), remote);
                                        }
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                Log.e("Acme M1 Home Page", e.getMessage(), e);
            }
        }
    }
}
