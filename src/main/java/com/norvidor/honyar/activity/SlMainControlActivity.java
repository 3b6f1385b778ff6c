/*
 * Drives the control screen for one smart light held in a ManageDevice, taken from the
 * INTENT_DEVICE extra or from RmtApplaction.mControlDevice. Buttons, seek bars, the colour picker,
 * scene pages and three add dialogs write into that device object and then send its whole config
 * through mApplication.mNetUnit. They do so either via commitSlConfig, which copies the reply back
 * and redraws, or via the setLight methods, which only report errors. The device type selects one
 * of three scene families, each with its own defaults, database table and page fragments. A
 * five-second Timer running between onResume and onPause logs in, recomputes timer countdowns and
 * redraws.
 */
package com.norvidor.honyar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.SceneFragmentAdapter;
import com.norvidor.honyar.common.CheckSerDataUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.SceneLightADataDao;
import com.norvidor.honyar.db.dao.SceneLightBDataDao;
import com.norvidor.honyar.db.dao.SceneLightYuzhuDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneLightAData;
import com.norvidor.honyar.db.data.SceneLightBData;
import com.norvidor.honyar.db.data.SceneLightYuzhuData;
import com.norvidor.honyar.fragment.SceenAListFragment;
import com.norvidor.honyar.fragment.SceenBListFragment;
import com.norvidor.honyar.fragment.SceenYuzhuListFragment;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.EditSp2TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.CircleProgress;
import com.norvidor.honyar.view.ColorPickerView;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlconfig;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlMainControlActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener, ColorPickerView.onColorChangedListener, ColorPickerView.onInitFinishListener {
    private final String TAG = getClass().getName();
    private Button mbt_tinyLamp;

    private Button mbt_headLamp;

    private Button mbt_colorLamp;

    private CircleProgress mcp_tiny;

    private CircleProgress mcp_head;

    private CircleProgress mcp_color;

    private TextView mtv_timerDelay_tiny;

    private TextView mtv_timerDelay_head;

    private TextView mtv_timerDelay_color;

    private LinearLayout mll_tiny;

    private LinearLayout mll_head;

    private LinearLayout mll_color;

    private ImageView mTimeImageView;

    private TextView mTimeTextView;

    private TextView mPeriodTextView;

    private RmtApplaction mApplication;

    /**
     * The light being controlled. Every control path edits its fields and sends its config, and
     * replies handled in commitSlConfig overwrite its config; onCreate also stores it in
     * RmtApplaction.mControlDevice so the settings and timer screens see the same object.
     */
    private ManageDevice mContrDevice;

    private ManageDevice manageDevice;

    private BLNetworkDataParse mBlHoneyWellDataParse;

    /**
     * Encodes the device config into the bytes sent by commitSlConfig and the setLight methods,
     * and decodes the device's reply in commitSlConfig.
     */
    private BLHonyarDataParse mBlHonyarDataParse;

    private LoginUnit mLoginUnit;

    private SettingUnit mSettingUnit;

    private SeekBar msb_light;

    private SeekBar msb_tem;

    private ViewPager sceenView;

    private FlowIndicator flowPoint;

    private BLNetworkDataParse mBroadLinkNetworkData;

    /**
     * Non-null only while the screen is resumed: onResume creates it only when null, and onPause
     * cancels and clears it, so at most one polling timer runs.
     */
    private Timer mCheckDelayTimer;

    private Context mContext = this;

    private boolean mInSwitchControl = false;

    private Button mBtnSlControl;

    private TextView mTitle;

    private ImageButton mBackBtn;

    private ImageButton mMenuBtn;

    /**
     * One flag per lamp, index 0 tiny, 1 head, 2 colour. checkDelayTime sets a flag when that
     * lamp's next timer event falls in the current minute, and any set flag makes it call
     * loginSL_Main once.
     */
    private boolean[] shouldRefreshState = new boolean[3];

    /**
     * Sentinel stored in showHour and showMin for a lamp with no upcoming event. As 100 * 60 + 100
     * = 6100, it can never equal a minute of the day, which is below 1440, so the refresh check in
     * checkDelayTime never fires for it.
     */
    private int ERR_TIME = 100;

    /**
     * Per-lamp hour of the nearest timer event, after the shift by mTimeDiff. A value of 24 or
     * more means the event is tomorrow, so the countdown subtraction needs no wrap past midnight.
     */
    private int[] showHour = new int[3];

    /**
     * Per-lamp minute of that event, paired with showHour.
     */
    private int[] showMin = new int[3];

    /**
     * The display code treats the lamp's pending event as a switch-off when this is true, and as a
     * switch-on otherwise.
     */
    private boolean showColseTime[] = new boolean[3];

    /**
     * Saturation taken from the add dialogs' temperature bar, scaled from the bar's 0..201 range
     * to 0..17; first loaded from the device in onCreate.
     */
    private int baohedu;

    /**
     * True when the lamp's pending event switches it on.
     */
    private boolean showOpenTime[] = new boolean[3];

    /**
     * Last colour temperature from an add dialog bar, or the device value from onCreate;
     * createLightScene stores it in new scene-A and D800/D480 scenes.
     */
    private int colorTemp;

    /**
     * Last brightness from an add dialog bar (0..400), or the device value from onCreate;
     * createLightScene uses it for new scenes and may overwrite it with 200.
     */
    private int bright;

    private ColorPickerView mColorPickerView;

    private boolean isColorPickerInitOver = false;

    /**
     * History of the last seven colours picked for a scene-B light, newest at index 0. For those
     * lights onCreate loads it from preferences by MAC and onPause saves it; being static, it is
     * shared by every instance of this activity.
     */
    public static int[] color = new int[7];

    public static int[] hsl = new int[3];

    /**
     * HSV of the last colour touched in the scene-B add dialog: hue 0..360 and saturation and
     * value 0..1 after colorToHSV. createLightScene reads it to build a new scene-B entry.
     */
    public static float[] rgb2hsl = new float[3];

    private RelativeLayout mrl_A_shortcuts;

    private ImageView miv_a0;

    private ImageView miv_a1;

    private ImageView miv_a2;

    private ImageView miv_a3;

    private ImageView miv_a4;

    private ImageView miv_a5;

    /**
     * Scene-A rows loaded from the database in getDataBase; appended after the defaults in
     * onCreate.
     */
    private List<SceneLightAData> sceneADbList = new ArrayList<SceneLightAData>();

    private ImageButton mBtnAddUp;

    /**
     * Page count set by the last initLight call, eight scenes per page; createLightScene jumps to
     * pageNum - 1, the last page, after adding a scene.
     */
    private int pageNum;

    /**
     * Fragments for the current scene pages. Each initLight call clears and refills it, then wraps
     * it in a new adapter.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private SceneFragmentAdapter mAdapter;

    private DatabaseHelper mDatabaseHelper;

    private SceneLightADataDao lightADao;

    private SceneLightBDataDao lightBDao;

    private SceneLightYuzhuDataDao lightYuzhuDao;

    /**
     * Built-in scene-A list filled by getDefaultLightA.
     */
    private List<SceneLightAData> mSceneLightAList = new ArrayList<SceneLightAData>();

    /**
     * The scene-A list shown on the pages: defaults first, then database rows. Fragment positions
     * index into it, and checkDelete and the click handlers use those positions directly.
     */
    private List<SceneLightAData> mSceneLightAData = new ArrayList<SceneLightAData>();

    /**
     * Index in mSceneLightAData of the scene last pressed, or -1 for none. Static, so it survives
     * leaving and re-creating the activity; back navigation and main power off reset it to -1.
     */
    private static int mAPressedPosition = 0;

    /**
     * Page shown when the pager last settled, restored after the pages are rebuilt. onPageSelected
     * writes the same value to the scene-B and D800/D480 page fields.
     */
    private static int mACurrentPage = 0;

    private static int mBPressedPosition = 0;

    private static int mBCurrentPage = 0;

    private static int mYuzhuPressedPosition = 0;

    private static int mYuzhuCurrentPage = 0;

    /**
     * Names for the default scenes. getDefaultLightA reads six entries, and getDefaultLightB and
     * getDefaultLightYuzhu read seven each, so shorter arrays would throw in those loops.
     */
    private String[] sceneAArray;

    private String[] sceneBArray;

    private String[] sceneYuzhuArray;

    private List<SceneLightBData> sceneBDbList = new ArrayList<SceneLightBData>();

    private List<SceneLightBData> mSceneLightBList = new ArrayList<SceneLightBData>();

    private List<SceneLightBData> mSceneLightBData = new ArrayList<SceneLightBData>();

    /**
     * Preferences file holding colour histories, keyed by device MAC plus an index 0..6, used for
     * scene-B and D800/D480 lights alike.
     */
    private SharedPreferences mLightBSharedPreferences;

    private List<SceneLightYuzhuData> sceneYuzhuDbList = new ArrayList<SceneLightYuzhuData>();

    private List<SceneLightYuzhuData> mSceneLightYuzhuList = new ArrayList<SceneLightYuzhuData>();

    private List<SceneLightYuzhuData> mSceneLightYuzhuData = new ArrayList<SceneLightYuzhuData>();

    /**
     * Created lazily by getHelper and released once in onDestroy.
     */
    private DatabaseHelper mHelper;

    private int pageIndex;

    /**
     * 1-based page number of the last deleted scene; checkDelete turns to page mCurrentPageIndex -
     * 1 after rebuilding.
     */
    private int mCurrentPageIndex = 0;

    /**
     * Colour history for D800/D480 lights, kept the same way as color: newest first, loaded per
     * MAC in onCreate, saved in onPause, shared by all instances.
     */
    public static int[] Yucolor = new int[7];

    public static int[] Yuhsl = new int[3];

    /**
     * HSV of the last colour touched in the D800/D480 add dialog, read by createLightScene for hue
     * and saturation.
     */
    public static float[] Yurgb2hsl = new float[3];

    private int switchCode;

    private int sexiang;

    /**
     * Set when the brightness bar of SlControlAddDialog or SlBControlAddDialog is released. When
     * false, createLightScene stores brightness 200 for scene-A and scene-B lights. Both dialogs
     * clear it each time they open.
     */
    private boolean mStar = false;

    /**
     * Set when the temperature bar of SlControlAddDialog or the colour wheel of
     * SlBControlAddDialog is used; when false, createLightScene stores temperature 100 for scene A
     * or hue 100 for scene B.
     */
    private boolean mColorStar = false;

    /**
     * Lazily opens the ORMLite helper through OpenHelperManager and caches it, so repeated calls
     * share one helper and onDestroy releases it once.
     */
    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_main_control_layout);
        setTitleColor(getResources().getColor(R.color.white));
        sceneAArray = this.getResources().getStringArray(R.array.light_scene_a);
        sceneBArray = this.getResources().getStringArray(R.array.light_scene_b);
        sceneYuzhuArray = this.getResources().getStringArray(R.array.light_scene_yuzhu);
        // The device comes from the intent extra first. When that is missing, the static device
        // from an earlier screen is used; with neither, the app returns to HonyarTabActivity and
        // this screen closes.
        mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        if (mContrDevice == null) {
            mContrDevice = RmtApplaction.mControlDevice;
            if (mContrDevice == null) {
                CommonUnit.toActivity(this, HonyarTabActivity.class);
                finish();
                return;
            }
        } else {
            // A device from the intent becomes the static one too, so SlSettingActivity and
            // SlTimerListActivity, opened later, get the same object.
            RmtApplaction.mControlDevice = mContrDevice;
        }
        // Current device values seed the fields that the add dialogs and createLightScene use, so
        // a new scene starts from the light's present state until a bar is moved.
        colorTemp = mContrDevice.getHonyarSlParam_tem();
        bright = mContrDevice.getHonyarSlParam_light();
        sexiang = mContrDevice.getHonyarSlParam_color();
        baohedu = mContrDevice.getHonyarSlParam_saturation();
        switchCode = mContrDevice.getHonyarNewLight_switchCode();
        mContrDevice.getHonyarNewLight_sceenMode();
        if (mContrDevice == null) {
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
            return;
        }
        // Views must exist before the scene pages are built below, because the initLight methods
        // set the pager adapter and the indicator count.
        findViews();
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        mBlHonyarDataParse = new BLHonyarDataParse();
        mLoginUnit = new LoginUnit(mContext, getHelper());
        mSettingUnit = new SettingUnit(mContext);
        // Opened before the branch below, which reads the colour history from it for scene-B and
        // D800/D480 lights.
        mLightBSharedPreferences = getSharedPreferences("LightBColor", Context.MODE_PRIVATE);
        // Fills the database list for this device type only; the other two lists stay empty.
        getDataBase();
        if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
            // On a new instance this list is empty, so the built-in scenes always come first and
            // database rows follow; that is why long-press deletion is allowed only past the
            // default positions.
            if (mSceneLightAList.size() == 0) {
                mSceneLightAList = getDefaultLightA();
                mSceneLightAData.addAll(mSceneLightAList);
            }
            mSceneLightAData.addAll(sceneADbList);
            mContrDevice.setSceneLightAList(mSceneLightAData);
            initLightAData(mSceneLightAData);
        } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
            if (mSceneLightBList.size() == 0) {
                mSceneLightBList = getDefaultLightB();
                mSceneLightBData.addAll(mSceneLightBList);
            }
            mSceneLightBData.addAll(sceneBDbList);
            mContrDevice.setSceneLightBList(mSceneLightBData);
            initLightBData(mSceneLightBData);
            // Replaces the static history with this light's saved colours; unset keys read as 0.
            color = getColorPerference(mContrDevice.getDeviceMac());
        } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
            if (mSceneLightYuzhuList.size() == 0) {
                mSceneLightYuzhuList = getDefaultLightYuzhu();
                mSceneLightYuzhuData.addAll(mSceneLightYuzhuList);
            }
            mSceneLightYuzhuData.addAll(sceneYuzhuDbList);
            mContrDevice.setSceneLightYuzhuList(mSceneLightYuzhuData);
            initLightYuzhuData(mSceneLightYuzhuData);
            Yucolor = getColorPerference(mContrDevice.getDeviceMac());
        }
        // Listeners are attached last, after the views and scene pages exist.
        setListener();
    }

    /**
     * Creates only the DAO for the current device type, so the other DAO fields stay null;
     * checkDelete and createLightScene reach a DAO only in the branch of the matching type. On
     * SQLException the stack trace is printed and the list keeps its empty initial value, leaving
     * only the defaults on screen.
     */
    private void getDataBase() {
        try {
            if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
                lightADao = new SceneLightADataDao(getHelper());
                sceneADbList = lightADao.queryForAll();
            } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                lightBDao = new SceneLightBDataDao(getHelper());
                sceneBDbList = lightBDao.queryForAll();
            } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                    || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                lightYuzhuDao = new SceneLightYuzhuDataDao(getHelper());
                sceneYuzhuDbList = lightYuzhuDao.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every field to its view in sl_main_control_layout; must run before setListener and
     * initViews.
     */
    private void findViews() {
        mbt_tinyLamp = (Button) findViewById(R.id.bt_tiny_lamp);
        mbt_headLamp = (Button) findViewById(R.id.bt_head_lamp);
        mbt_colorLamp = (Button) findViewById(R.id.bt_color_lamp);
        msb_light = (SeekBar) findViewById(R.id.sb_light);
        msb_tem = (SeekBar) findViewById(R.id.sb_tem);
        mColorPickerView = (ColorPickerView) findViewById(R.id.cp_sl);
        mtv_timerDelay_tiny = (TextView) findViewById(R.id.delay_time_text_tiny);
        mtv_timerDelay_head = (TextView) findViewById(R.id.delay_time_text_head);
        mtv_timerDelay_color = (TextView) findViewById(R.id.delay_time_text_color);
        mcp_tiny = (CircleProgress) findViewById(R.id.cp_timer_tiny);
        mcp_head = (CircleProgress) findViewById(R.id.cp_timer_head);
        mcp_color = (CircleProgress) findViewById(R.id.cp_timer_color);
        mll_tiny = (LinearLayout) findViewById(R.id.ll_sl_tiny);
        mll_head = (LinearLayout) findViewById(R.id.ll_sl_head);
        mll_color = (LinearLayout) findViewById(R.id.ll_sl_color);
        mrl_A_shortcuts = (RelativeLayout) findViewById(R.id.rl_a);
        miv_a0 = (ImageView) findViewById(R.id.iv_a_0);
        miv_a1 = (ImageView) findViewById(R.id.iv_a_1);
        miv_a2 = (ImageView) findViewById(R.id.iv_a_2);
        miv_a3 = (ImageView) findViewById(R.id.iv_a_3);
        miv_a4 = (ImageView) findViewById(R.id.iv_a_4);
        miv_a5 = (ImageView) findViewById(R.id.iv_a_5);
        mTimeImageView = (ImageView) findViewById(R.id.time_list_activity);
        mTimeTextView = (TextView) findViewById(R.id.new_sl_timer);
        mPeriodTextView = (TextView) findViewById(R.id.new_sl_time_week);
        mBtnAddUp = (ImageButton) findViewById(R.id.btn_arrow_up);
        mBtnSlControl = (Button) findViewById(R.id.btn_sl_contral);
        sceenView = (ViewPager) findViewById(R.id.as_viewpager);
        flowPoint = (FlowIndicator) findViewById(R.id.icon_point_view);
        mTitle = (TextView) findViewById(R.id.text_title);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        mMenuBtn = (ImageButton) findViewById(R.id.btn_more);
    }

    /**
     * Runs on every resume and every five-second tick. It fixes the bar ranges, brightness 0..400
     * and temperature 0..201, which the preset buttons and default scenes stay inside, and shows
     * or hides the three countdown circles from the stored setting.
     */
    private void initViews() {
        if (mContrDevice != null) {
            mTitle.setText(mContrDevice.getDeviceName());
        }
        msb_light.setMax(400);
        msb_tem.setMax(201);
        Drawable progressDrawable1 = getResources().getDrawable(R.drawable.seekbar_light_on);
        Drawable thumbDrawable1 = getResources().getDrawable(R.drawable.seekbar_dot_on);
        // The new drawable takes the old one's bounds so it draws at the current size at once; the
        // thumb is sized to its own intrinsic width and height.
        progressDrawable1.setBounds(msb_light.getProgressDrawable().getBounds());
        msb_light.setProgressDrawable(progressDrawable1);
        thumbDrawable1.setBounds(new Rect(0, 0, thumbDrawable1.getIntrinsicWidth(), thumbDrawable1.getIntrinsicHeight()));
        msb_light.setThumb(thumbDrawable1);
        msb_light.setEnabled(true);
        if (mSettingUnit.getSlShowState()) {
            mcp_tiny.setVisibility(View.VISIBLE);
            mcp_head.setVisibility(View.VISIBLE);
            mcp_color.setVisibility(View.VISIBLE);

        } else {
            mcp_tiny.setVisibility(View.INVISIBLE);
            mcp_head.setVisibility(View.INVISIBLE);
            mcp_color.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Main power and the three lamp buttons switch on click and open timers on long click; the six
     * shortcut images apply presets through onClick.
     */
    private void setListener() {
        mbt_tinyLamp.setOnClickListener(this);
        mbt_headLamp.setOnClickListener(this);
        mbt_colorLamp.setOnClickListener(this);
        mBtnSlControl.setOnClickListener(this);
        mTimeImageView.setOnClickListener(this);
        mBtnAddUp.setOnClickListener(this);
        mbt_tinyLamp.setOnLongClickListener(this);
        mbt_headLamp.setOnLongClickListener(this);
        mbt_colorLamp.setOnLongClickListener(this);
        msb_light.setOnSeekBarChangeListener(this);
        msb_tem.setOnSeekBarChangeListener(this);
        mColorPickerView.setOnColorChangedListener(this);
        mColorPickerView.setonInitFinishListener(this);
        miv_a0.setOnClickListener(this);
        miv_a1.setOnClickListener(this);
        miv_a2.setOnClickListener(this);
        miv_a3.setOnClickListener(this);
        miv_a4.setOnClickListener(this);
        miv_a5.setOnClickListener(this);
        // Stores the device in the static field before opening SlSettingActivity, which gets no
        // intent extra.
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RmtApplaction.mControlDevice = mContrDevice;
                Intent intent = new Intent();
                intent.setClass(mContext, SlSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the pressed positions means no scene is highlighted the next time this
                // screen opens; onKeyUp does the same for the hardware back key.
                mAPressedPosition = -1;
                mBPressedPosition = -1;
                mYuzhuPressedPosition = -1;
                finish();
            }
        });
        sceenView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only one scene family is shown at a time, so the same page index is written to
                // all three static page fields.
                flowPoint.setSeletion(position);
                mACurrentPage = position;
                mBCurrentPage = position;
                mYuzhuCurrentPage = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // After a swipe, all scene highlights are cleared, the pages are rebuilt, and only
                // the last pressed scene is highlighted again on the saved page.
                switch (state) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                        if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
                            for (int i = 0; i < mSceneLightAData.size(); i++) {
                                mSceneLightAData.get(i).setSceneStatus(0);
                            }
                            // A position of -1 after back or power off, or an index past the end
                            // after a deletion, returns here before the pages are rebuilt, leaving
                            // every scene unhighlighted.
                            if (mAPressedPosition < 0 || mAPressedPosition >= mSceneLightAData.size()) {
                                return;
                            }
                            // The pages are rebuilt from the same list, and the pressed scene is
                            // marked on that list afterwards.
                            initLightAData(mSceneLightAData);
                            mSceneLightAData.get(mAPressedPosition).setSceneStatus(1);
                            flowPoint.setSeletion(mACurrentPage);
                            // Replacing the adapter puts the pager back on its first page, so the
                            // saved page is selected again.
                            sceenView.setCurrentItem(mACurrentPage);
                        } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                            for (int i = 0; i < mSceneLightBData.size(); i++) {
                                mSceneLightBData.get(i).setSceneStatus(0);
                            }
                            if (mBPressedPosition < 0 || mBPressedPosition >= mSceneLightBData.size()) {
                                return;
                            }
                            initLightBData(mSceneLightBData);
                            mSceneLightBData.get(mBPressedPosition).setSceneStatus(1);
                            flowPoint.setSeletion(mBCurrentPage);
                            sceenView.setCurrentItem(mBCurrentPage);
                        } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                                || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                            for (int i = 0; i < mSceneLightYuzhuData.size(); i++) {
                                mSceneLightYuzhuData.get(i).setSceneStatus(0);
                            }
                            if (mYuzhuPressedPosition < 0 || mYuzhuPressedPosition >= mSceneLightYuzhuData.size()) {
                                return;
                            }
                            initLightYuzhuData(mSceneLightYuzhuData);
                            mSceneLightYuzhuData.get(mYuzhuPressedPosition).setSceneStatus(1);
                            flowPoint.setSeletion(mYuzhuCurrentPage);
                            sceenView.setCurrentItem(mYuzhuCurrentPage);

                        }
                        break;
                    default:
                        break;

                }
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        // Picks the sub-device whose timers the list screen will show: 0 tiny lamp, 1 head lamp, 2
        // colour lamp. Any other view keeps the previous choice.
        switch (v.getId()) {
            case R.id.bt_tiny_lamp:
                mContrDevice.setSubDevice(0);
                break;
            case R.id.bt_head_lamp:
                mContrDevice.setSubDevice(1);
                break;
            case R.id.bt_color_lamp:
                mContrDevice.setSubDevice(2);
                break;
            default:
                break;
        }
        gotoTimerActivity();
        // Returning true consumes the long press, so the release does not also deliver onClick.
        return true;
    }

    @Override
    public void onClick(View v) {
        // When there is no network, every click only shows a toast, including the timer and add
        // buttons.
        if (!CommonUnit.checkNetwork(mContext)) {
            Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.time_list_activity:
                // The timer icon opens timers for the head lamp, sub-device 1.
                mContrDevice.setSubDevice(1);
                gotoTimerActivity();
                break;
            case R.id.btn_arrow_up:
                // The add button opens the dialog for the device type. The scene-A and scene-B
                // dialogs reset both touched flags first, so createLightScene uses defaults unless
                // a bar or the wheel is moved; the D800/D480 dialog leaves the flags as they are.
                if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                    mStar = false;
                    mColorStar = false;
                    SlBControlAddDialog slBAddDialog = new SlBControlAddDialog();
                    slBAddDialog.showAlert(mContext);
                } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480
                        || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800) {
                    SlYuzhuControlAddDialog slYuzhuAddDialog = new SlYuzhuControlAddDialog();
                    slYuzhuAddDialog.showAlert(mContext);
                } else {
                    mStar = false;
                    mColorStar = false;
                    SlControlAddDialog addDialog = new SlControlAddDialog();
                    addDialog.showAlert(mContext);
                }
                break;
            // The six preset images match getDefaultLightA by index; for example, iv_a_1 gives
            // brightness 120 and temperature 30, like default scene 1. Each one powers on, moves
            // the brightness bar, enables the temperature bar and sends the config; the
            // temperature bar moves later, when refreshViews runs.
            case R.id.iv_a_1:
                mContrDevice.setHonyarSlState_power(1);
                mContrDevice.setHonyarSlParam_light(120);
                mContrDevice.setHonyarSlParam_tem(30);
                msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                setTemSeekBarView(true);
                commitSlConfig();
                break;
            case R.id.iv_a_0:
                mContrDevice.setHonyarSlState_power(1);
                mContrDevice.setHonyarSlParam_light(400);
                mContrDevice.setHonyarSlParam_tem(20);
                msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                setTemSeekBarView(true);
                commitSlConfig();
                break;
            case R.id.iv_a_2:
                mContrDevice.setHonyarSlState_power(1);
                mContrDevice.setHonyarSlParam_light(200);
                mContrDevice.setHonyarSlParam_tem(80);
                msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                setTemSeekBarView(true);
                commitSlConfig();
                break;
            case R.id.iv_a_4:
                mContrDevice.setHonyarSlState_power(1);
                mContrDevice.setHonyarSlParam_light(400);
                mContrDevice.setHonyarSlParam_tem(201);
                msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                setTemSeekBarView(true);
                commitSlConfig();
                break;
            case R.id.iv_a_3:
                mContrDevice.setHonyarSlState_power(1);
                mContrDevice.setHonyarSlParam_light(360);
                mContrDevice.setHonyarSlParam_tem(80);
                msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                setTemSeekBarView(true);
                commitSlConfig();
                break;
            case R.id.iv_a_5:
                mContrDevice.setHonyarSlState_power(1);
                mContrDevice.setHonyarSlParam_light(380);
                mContrDevice.setHonyarSlParam_tem(110);
                msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                setTemSeekBarView(true);
                commitSlConfig();
                break;
            // The main switch and the head lamp button both toggle sub-device 1, the light's main
            // power.
            case R.id.btn_sl_contral:
                mContrDevice.setSubDevice(1);
                controlSlSwitch();
                break;
            case R.id.bt_tiny_lamp:
                mContrDevice.setSubDevice(0);
                controlSlSwitch();
                break;
            case R.id.bt_head_lamp:
                mContrDevice.setSubDevice(1);
                controlSlSwitch();
                break;
            case R.id.bt_color_lamp:
                mContrDevice.setSubDevice(2);
                controlSlSwitch();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Commands are sent only when a drag ends, since onProgressChanged does nothing, so one drag
     * gives one request.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int val;
        val = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.sb_light:
                // Moving brightness while the light is off switches it on first and enables the
                // temperature bar.
                if (mContrDevice.getHonyarSlState_power() == 1) {
                    controlSlLight(val);
                } else {
                    mContrDevice.setHonyarSlState_power(1);
                    setTemSeekBarView(true);
                    controlSlLight(val);
                }
                break;
            case R.id.sb_tem:
                // For scene-B lights this bar sets saturation at hue 40, scaling 0..201 to 0..17;
                // for example, 150 * 17 / 201 = 12.
                if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {

                    controlSlColor(40, val * 17 / 201);
                } else {
                    // Other lights never get temperature 0 from this bar; 0 is sent as 1.
                    if (val == 0) {
                        val = 1;
                    }
                    Log.e("vvv", "vvv");
                    controlSlTem(val);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Each picker change is sent at once. For scene-B lights, a hue within 9 of 40 (31..49) also
     * moves the temperature bar with the inverse scale. Saturation 12 gives 12 * 201 / 17 = 141,
     * so a round trip from 150 lands at 141.
     */
    @Override
    public void onColorChanged(int color, int saturation) {
        Log.e("echoj", "(" + color + "," + saturation + ")");
        controlSlColor(color, saturation);
        if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B && Math.abs(color - 40) < 10) {
            msb_tem.setProgress(saturation * 201 / 17);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onCreate may finish without a device, so onResume checks again before touching it.
        if (mContrDevice == null) {
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
            return;
        }
        // Logs in and resets the views right away; the timer below repeats this every five
        // seconds.
        mLoginUnit.SlLoginSdk(mContrDevice, mApplication);
        initViews();
        // Starts the countdown state with no event for any of the three lamps.
        Arrays.fill(showHour, ERR_TIME);
        Arrays.fill(showMin, ERR_TIME);
        Arrays.fill(showColseTime, false);
        if (mCheckDelayTimer == null) {
            mCheckDelayTimer = new Timer();
            // The first run is immediate (delay 0), then every 5000 ms. TimerTask runs on the
            // Timer's own thread, so the work is posted to the UI thread, where it may touch the
            // views.
            mCheckDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoginUnit.SlLoginSdk(mContrDevice, mApplication);
                            initViews();
                            checkDelayTime();
                            refreshViews();
                        }
                    });
                }
            }, 0, 5000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stopping the timer here pairs with onResume, which creates one only when this field is
        // null.
        if (mCheckDelayTimer != null) {
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
        // The colour history is saved per MAC for scene-B and D800/D480 lights; scene-A lights
        // keep none.
        if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
            saveColorPerference(mContrDevice.getDeviceMac(), color);
        } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
            saveColorPerference(mContrDevice.getDeviceMac(), Yucolor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper only if getHelper opened it, matching its single acquire.
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }

    /**
     * Redraws every control from the state in mContrDevice; commitSlConfig calls it after each
     * successful reply and the timer calls it on every tick.
     */
    private void refreshViews() {

        if (mContrDevice.getHonyarSlState_power() == 1) {
            mBtnSlControl.setBackgroundResource(R.drawable.new_switch_on);
            mbt_headLamp.setBackgroundResource(R.drawable.sl_power_on_selector);
            msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
            // Scene-B lights use this bar for saturation, so it moves only when the stored hue is
            // within 9 of 40, using saturation * 201 / 17.
            if (mContrDevice.getDeviceType() != DeviceType.SL_SCENE_B) {
                msb_tem.setProgress(mContrDevice.getHonyarSlParam_tem());
            } else if (Math.abs(mContrDevice.getHonyarSlconfig().color - 40) < 10) {
                msb_tem.setProgress(mContrDevice.getHonyarSlconfig().saturation * 201 / 17);

            }
            setTemSeekBarView(true);
        } else {
            mBtnSlControl.setBackgroundResource(R.drawable.new_switch_off);
            mbt_headLamp.setBackgroundResource(R.drawable.sl_power_off_selector);
            // With power off the brightness bar shows 0, but the stored brightness is kept, so
            // switching on restores it.
            msb_light.setProgress(0);
            setTemSeekBarView(false);
        }

        if (mContrDevice.getHonyarSlState_tinyLamp() == 1) {
            mbt_tinyLamp.setBackgroundResource(R.drawable.sl_tiny_lamp_on_selector);
        } else {
            mbt_tinyLamp.setBackgroundResource(R.drawable.sl_tiny_lamp_off_selector);
        }

        // For scene-B lights the colour button and picker follow main power; for other lights they
        // follow the colour lamp state.
        if ((mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B
                && mContrDevice.getHonyarSlState_power() == 1)
                || mContrDevice.getHonyarSlState_colorLamp() == 1) {
            mbt_colorLamp.setBackgroundResource(R.drawable.sl_color_lamp_on_selector);
            mColorPickerView.setEnabled(true);
        } else {
            mbt_colorLamp.setBackgroundResource(R.drawable.sl_color_lamp_off_selector);
            mColorPickerView.setEnabled(false);
        }
        // The picker is positioned even when disabled, so it shows the stored hue and saturation
        // either way.
        mColorPickerView.setPosition(mContrDevice.getHonyarSlParam_color(), mContrDevice.getHonyarSlParam_saturation());

    }

    /**
     * Swaps the temperature bar's look and enables the bar only while the light is on.
     */
    private void setTemSeekBarView(boolean isLightOn) {
        if (!isLightOn) {
            Drawable progressDrawable = getResources().getDrawable(R.drawable.seekbar_light_off);
            Drawable thumbDrawable = getResources().getDrawable(R.drawable.seekbar_dot_off);
            progressDrawable.setBounds(msb_tem.getProgressDrawable().getBounds());
            msb_tem.setProgressDrawable(progressDrawable);
            thumbDrawable.setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight()));
            msb_tem.setThumb(thumbDrawable);
            msb_tem.setEnabled(false);
        } else {
            Drawable progressDrawable = getResources().getDrawable(R.drawable.seekbar_tem);
            Drawable thumbDrawable = getResources().getDrawable(R.drawable.seekbar_dot_on);
            progressDrawable.setBounds(msb_tem.getProgressDrawable().getBounds());
            msb_tem.setProgressDrawable(progressDrawable);
            thumbDrawable.setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight()));
            msb_tem.setThumb(thumbDrawable);
            msb_tem.setEnabled(true);
        }
    }

    /**
     * Called from checkDelayTime when a timer event falls in the current minute, so the screen
     * picks up the state the device switched to.
     */
    private void loginSL_Main() {
        mLoginUnit.SlLoginSdk(mContrDevice, mApplication);
        refreshViews();
    }

    /**
     * Toggles the part chosen by getSubDevice and then always sends the whole config; an unknown
     * sub-device changes nothing but is still sent.
     */
    private void controlSlSwitch() {
        switch (mContrDevice.getSubDevice()) {
            case 0:
                if (mContrDevice.getHonyarSlState_tinyLamp() == 1) {
                    mContrDevice.setHonyarSlState_tinyLamp(0);
                } else {
                    mContrDevice.setHonyarSlState_tinyLamp(1);
                }
                break;
            case 1:
                if (mContrDevice.getHonyarSlState_power() == 1) {
                    // Main power off also turns off the tiny and colour lamps and clears every
                    // scene highlight and the pressed position.
                    mContrDevice.setHonyarSlState_power(0);

                    mContrDevice.setHonyarSlState_tinyLamp(0);
                    mContrDevice.setHonyarSlState_colorLamp(0);
                    msb_light.setProgress(0);
                    setTemSeekBarView(false);
                    if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
                        for (int i = 0; i < mSceneLightAData.size(); i++) {
                            mSceneLightAData.get(i).setSceneStatus(0);
                        }
                        // The pages are rebuilt so the cleared highlights show, and the current
                        // page is restored afterwards.
                        initLightAData(mSceneLightAData);
                        flowPoint.setSeletion(mACurrentPage);
                        sceenView.setCurrentItem(mACurrentPage);
                        mAPressedPosition = -1;

                    } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                        for (int i = 0; i < mSceneLightBData.size(); i++) {
                            mSceneLightBData.get(i).setSceneStatus(0);
                        }
                        initLightBData(mSceneLightBData);
                        flowPoint.setSeletion(mBCurrentPage);
                        sceenView.setCurrentItem(mBCurrentPage);
                        mBPressedPosition = -1;

                    } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480
                            || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800) {
                        for (int i = 0; i < mSceneLightYuzhuData.size(); i++) {
                            mSceneLightYuzhuData.get(i).setSceneStatus(0);
                        }
                        initLightYuzhuData(mSceneLightYuzhuData);
                        flowPoint.setSeletion(mYuzhuCurrentPage);
                        sceenView.setCurrentItem(mYuzhuCurrentPage);
                        mYuzhuPressedPosition = -1;
                    }

                } else {
                    // Main power on turns on only the main light; the tiny and colour lamps stay
                    // as they were, except that scene-B lights also get the colour lamp.
                    mContrDevice.setHonyarSlState_power(1);
                    msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                    if (mContrDevice.getDeviceType() != DeviceType.SL_SCENE_B) {
                        msb_tem.setProgress(mContrDevice.getHonyarSlParam_tem());
                    }
                    setTemSeekBarView(true);
                    if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                        mContrDevice.setHonyarSlState_colorLamp(1);
                    }
                }
                break;
            case 2:
                if (mContrDevice.getHonyarSlState_colorLamp() == 1) {
                    mContrDevice.setHonyarSlState_colorLamp(0);
                } else {
                    // Turning the colour lamp on also turns main power on; turning it off leaves
                    // power alone.
                    mContrDevice.setHonyarSlState_power(1);
                    mContrDevice.setHonyarSlState_colorLamp(1);
                    msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                    setTemSeekBarView(true);
                }
                break;
            default:
                break;
        }
        commitSlConfig();
    }

    /**
     * Stores the brightness and sends the full config, one request per call.
     */
    private void controlSlLight(int value) {
        mContrDevice.setHonyarSlParam_light(value);
        commitSlConfig();
    }

    private void controlSlTem(int value) {
        mContrDevice.setHonyarSlParam_tem(value);
        commitSlConfig();
    }

    /**
     * Hue and saturation are written together, so every call sends both.
     */
    private void controlSlColor(int color, int saturation) {
        mContrDevice.setHonyarSlParam_color(color);
        mContrDevice.setHonyarSlParam_saturation(saturation);
        commitSlConfig();
    }

    /**
     * Encodes the whole config, not only the changed value, so each send restates every parameter
     * held in mContrDevice.
     */
    private void commitSlConfig() {
        byte[] sendData = mBlHonyarDataParse.honyarSlControl(mContrDevice.getHonyarSlconfig());
        final String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null) {
                    // Code 0 replaces the local config with the one the device reports and takes
                    // its power state, then redraws, so the screen follows the device rather than
                    // the request.
                    if (result.getCode() == 0) {
                        HonyarSlconfig mHonyarSlconfig = mBlHonyarDataParse.parseHonyarSlControlResult(result.getData());
                        mContrDevice.setHonyarSlconfig(mHonyarSlconfig);
                        mContrDevice.setHonyarSlState_power(mHonyarSlconfig.powerState);
                        refreshViews();
                        // While the server time difference is still 0, a background thread asks
                        // for it; checkDelayTime subtracts it from timer times.
                        if (RmtApplaction.mTimeDiff == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
                                    checkSerDataUnit.getSerDateDiff();
                                }
                            }).start();
                        }
                    } else {
                        if (result != null) {
                            CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                        }
                    }

                } else {
                    // A null result means no usable reply and shows a network error toast.
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
                mInSwitchControl = false;
            }
        });
    }

    /**
     * Offers two actions for the given device: item 0 opens its timer list and item 1 adds a
     * shortcut.
     */
    private void showTimerTaskAletDialog(final ManageDevice manageDevice) {
        BLListAlert.showAlert(this, null, this.getResources().getStringArray(R.array.ms3_item_long_click), null, new BLListAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {

                    case 0:
                        RmtApplaction.mControlDevice = manageDevice;
                        Intent intent = new Intent();
                        intent.setClass(mContext, SlTimerListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.roll_up, R.anim.roll);
                        break;
                    case 1:
                        createShortcut(manageDevice);
                        break;
                }
            }
        }, null).show();
    }

    /**
     * A false result from createShortcut means a shortcut already exists and shows that message;
     * database errors only print a stack trace.
     */
    private void createShortcut(ManageDevice manageDevice) {
        try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            boolean retVal = shortcutDataDao.createShortcut(manageDevice.getId(), 0, manageDevice.getDeviceMac(),
                    manageDevice.getDeviceName());
            if (retVal) {
                CommonUnit.toastShow(mContext, R.string.creat_shortcut_succ);
            } else {
                CommonUnit.toastShow(mContext, R.string.create_shortcut_aready_exist);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * For each lamp, finds the nearest upcoming on or off event among the device's periodic tasks
     * and shows it as a countdown. For every task and every lamp bit set in its enable mask, times
     * are shifted by mTimeDiff, converted to minutes of the day and compared with the phone clock,
     * keeping the earliest. A task with no weekday set is treated as one-shot and tracked by
     * onTimeDone and offTimeDone; once both parts are done, the list is sent to the device without
     * it.
     */
    private void checkDelayTime() {
        final int currentWeek = CommonUnit.getWeekByDate();
        final int curentHours = CommonUnit.getPhoneHour();
        final int curentMin = CommonUnit.getPhoneMin();

        // Flags are cleared on each pass, but showHour and showMin are not. They keep the previous
        // pass's values unless the display block below resets them, so a candidate replaces a
        // remembered time only when it is the same or earlier.
        Arrays.fill(shouldRefreshState, false);
        Arrays.fill(showOpenTime, false);
        Arrays.fill(showColseTime, false);

        if (mContrDevice != null && mContrDevice.getSp2PeriodicTaskList() != null) {
            ArrayList<BLSP2PeriodicTaskInfo> periodicInfoList = mContrDevice.getSp2PeriodicTaskList();
            for (BLSP2PeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
                int weeks[] = mPeriodicInfo.weeks;
                // Bit i of enable selects lamp i; for example, enable 5 (binary 101) covers the
                // tiny and colour lamps but not the head lamp.
                for (int i = 0; i < 3; i++) {
                    // i=0, tiny lamp
                    // i=1, head lamp
                    // i=2, color lamp;

                    if (((mPeriodicInfo.enable >> i) & 1) == 1) {
                        // Repeating tasks not set for today or tomorrow are skipped; one-shot
                        // tasks always pass this test.
                        if (!checkTimerNever(weeks) && weeks[currentWeek] != 1 && weeks[CommonUnit.getWeekByDate_tomorrow()] != 1) {
                            continue;
                        }
                        // Task times are turned into milliseconds, shifted by
                        // RmtApplaction.mTimeDiff, and split back into hour and minute for
                        // comparison with the phone's hour and minute.
                        long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.onHour, mPeriodicInfo.onMin) - RmtApplaction.mTimeDiff;
                        long time_off = CommonUnit.changeDataToMill(mPeriodicInfo.offHour, mPeriodicInfo.offMin) - RmtApplaction.mTimeDiff;
                        int onHour = CommonUnit.getHourByMill(time_on);
                        int onMin = CommonUnit.getMinByMill(time_on);
                        // Minutes since midnight; for example, 07:30 gives 450. The current time
                        // uses the same scale below.
                        int onTime = onHour * 60 + onMin;
                        int offHour = CommonUnit.getHourByMill(time_off);
                        int offMin = CommonUnit.getMinByMill(time_off);
                        int offTime = offHour * 60 + offMin;
                        // This branch handles an on time earlier in the day than the off time,
                        // such as 07:00 to 22:00. The else branch handles off first or equal, such
                        // as on 22:00 and off 06:00.
                        if (onTime < offTime) {
                            // The on event counts when its hour and minute are valid and it is
                            // either a one-shot event not yet done or a repeating one set for
                            // today; only times at or after the current minute are kept.
                            if (mPeriodicInfo.onHour >= 0 && mPeriodicInfo.onHour < 24 && mPeriodicInfo.onMin >= 0 && mPeriodicInfo.onMin < 60
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek] == 1)) {
                                if (onTime >= curentHours * 60 + curentMin) {
                                    if (showHour[i] == ERR_TIME) {
                                        showHour[i] = onHour;
                                        showMin[i] = onMin;
                                        showOpenTime[i] = true;

                                    } else {
                                        // Another task already gave this lamp a time, so this on
                                        // event wins only when it is the same or earlier.
                                        if (showHour[i] * 60 + showMin[i] >= onHour * 60 + onMin) {
                                            showHour[i] = onHour;
                                            showMin[i] = onMin;
                                            showOpenTime[i] = true;
                                        }
                                    }
                                } else {
                                    showOpenTime[i] = false;
                                }
                            } else {
                                showOpenTime[i] = false;
                            }
                            // The off event is tried only when no on event is shown for this lamp;
                            // in this branch on comes before off, so an upcoming on is always
                            // nearer than this task's off.
                            if (mPeriodicInfo.offHour >= 0 && mPeriodicInfo.offHour < 24 && mPeriodicInfo.offMin >= 0 && mPeriodicInfo.offMin < 60
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0) || weeks[currentWeek] == 1)
                                    && !showOpenTime[i]) {
                                if (offTime >= curentHours * 60 + curentMin) {
                                    if (showHour[i] == ERR_TIME) {
                                        showHour[i] = offHour;
                                        showMin[i] = offMin;
                                        showColseTime[i] = true;
                                    } else {
                                        if (showHour[i] * 60 + showMin[i] >= offHour * 60 + offMin) {
                                            showHour[i] = offHour;
                                            showMin[i] = offMin;
                                            showColseTime[i] = true;
                                        }
                                    }
                                } else {
                                    showColseTime[i] = false;
                                }

                            } else {
                                showColseTime[i] = false;
                            }
                            // The chain below handles events already past today. A one-shot task
                            // with both parts pending and its off time past points to tomorrow's
                            // on time, stored as hour + 24. At 23:00 with on at 07:00, showHour is
                            // 31, giving a countdown of (31 - 23) * 60 = 480 minutes, shown as
                            // 08:00. These branches overwrite the lamp's time without the
                            // earlier-is-better comparison.
                            if (checkTimerNever(weeks) && offTime < curentHours * 60 + curentMin && mPeriodicInfo.onTimeDone == 0
                                    && mPeriodicInfo.offTimeDone == 0) {
                                Log.e("EchoJ", "4444444444444444444");
                                showHour[i] = onHour + 24;
                                showMin[i] = onMin;
                                showColseTime[i] = false;
                                showOpenTime[i] = true;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 1
                                    && onTime < curentHours * 60 + curentMin) {
                                Log.e("EchoJ", "6666666666666666666");
                                showHour[i] = onHour + 24;
                                showMin[i] = onMin;
                                showColseTime[i] = false;
                                showOpenTime[i] = true;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1) {
                                Log.e("EchoJ", "ffffffffffffffffff");
                                ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                                spTimerInfos.addAll(periodicInfoList);
                                spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
                                commitTimerTaskChange(mContrDevice, spTimerInfos);
                                showOpenTime[i] = false;
                                showColseTime[i] = false;
                            } else if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && onTime < curentHours * 60 + curentMin) {
                                Log.e("EchoJ", "5555555555555555");
                                showHour[i] = onHour + 24;
                                showMin[i] = onMin;
                                showColseTime[i] = false;
                                showOpenTime[i] = true;
                            }
                        } else {
                            // With off first in the day, the off event is tried first, and only
                            // while offTimeDone is 0, for repeating tasks as well.
                            if (mPeriodicInfo.offHour >= 0 && mPeriodicInfo.offHour < 24 && mPeriodicInfo.offMin >= 0 && mPeriodicInfo.offMin < 60
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0) || weeks[currentWeek] == 1)
                                    && mPeriodicInfo.offTimeDone == 0) {
                                if (offTime >= curentHours * 60 + curentMin) {
                                    if (showHour[i] == ERR_TIME) {
                                        showHour[i] = offHour;
                                        showMin[i] = offMin;
                                        showColseTime[i] = true;
                                    } else {
                                        if (showHour[i] * 60 + showMin[i] >= offHour * 60 + offMin) {
                                            showHour[i] = offHour;
                                            showMin[i] = offMin;
                                            showColseTime[i] = true;
                                        }
                                    }
                                } else {
                                    showColseTime[i] = false;
                                }
                            } else {
                                showColseTime[i] = false;
                            }
                            // The on event is tried only when no off event is shown for this lamp.
                            if (mPeriodicInfo.onHour >= 0 && mPeriodicInfo.onHour < 24 && mPeriodicInfo.onMin >= 0 && mPeriodicInfo.onMin < 60
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek] == 1)
                                    && !showColseTime[i]) {
                                if (onTime >= curentHours * 60 + curentMin) {
                                    if (showHour[i] == ERR_TIME) {
                                        showHour[i] = onHour;
                                        showMin[i] = onMin;
                                        showOpenTime[i] = true;

                                    } else {
                                        if (showHour[i] * 60 + showMin[i] >= onHour * 60 + onMin) {
                                            showHour[i] = onHour;
                                            showMin[i] = onMin;
                                            showOpenTime[i] = true;
                                        }
                                    }
                                } else {
                                    showOpenTime[i] = false;
                                }
                            } else {
                                showOpenTime[i] = false;
                            }
                            // A one-shot task with both parts pending and its on time past points
                            // to tomorrow's off time. At 23:00 with off at 06:00, showHour becomes
                            // 30, and the countdown of (30 - 23) * 60 = 420 minutes shows as
                            // 07:00.
                            if (checkTimerNever(weeks) && onTime < curentHours * 60 + curentMin && mPeriodicInfo.onTimeDone == 0
                                    && mPeriodicInfo.offTimeDone == 0) {
                                Log.e("EchoJ", "11111111111111");
                                showHour[i] = offHour + 24;
                                showMin[i] = offMin;
                                showColseTime[i] = true;
                                showOpenTime[i] = false;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 0
                                    && offTime < curentHours * 60 + curentMin) {
                                Log.e("EchoJ", "33333333333333333333");
                                showHour[i] = offHour + 24;
                                showMin[i] = offMin;
                                showColseTime[i] = true;
                                showOpenTime[i] = false;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1) {
                                Log.e("EchoJ", "kkkkkkkkkkkkkkkkkkk");
                                ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                                spTimerInfos.addAll(periodicInfoList);
                                spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
                                commitTimerTaskChange(mContrDevice, spTimerInfos);
                                showOpenTime[i] = false;
                                showColseTime[i] = false;
                            } else if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && offTime < curentHours * 60 + curentMin) {
                                Log.e("EchoJ", "2222222222222222222222");
                                showHour[i] = offHour + 24;
                                showMin[i] = offMin;
                                showColseTime[i] = true;
                                showOpenTime[i] = false;
                            }
                        }
                    }
                }
            }

            // The timer calls this method on the UI thread, where runOnUiThread runs the block at
            // once. The block sits inside the null check, so with no task list the texts keep
            // their old values.
            runOnUiThread(new Runnable() {
                public void run() {
                    String showString[];
                    showString = new String[3];
                    int delayTime = ERR_TIME;
                    for (int i = 0; i < 3; i++) {
                        // No time, or a time with neither flag set, resets the lamp to the
                        // sentinel, shows the err_time text and empties its circle.
                        if (showHour[i] == ERR_TIME || (!showOpenTime[i] && !showColseTime[i])) {
                            showHour[i] = ERR_TIME;
                            showMin[i] = ERR_TIME;
                            showString[i] = getString(R.string.err_time);
                            updateProcess(i, 0);
                        } else {
                            if (showColseTime[i]) {
                                // Minutes from now to the event; an hour of 24 or more covers
                                // tomorrow, so 31:00 at 23:00 gives 480.
                                delayTime = (showHour[i] - curentHours) * 60 + showMin[i] - curentMin;
                                showString[i] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
                                updateProcess(i, delayTime);
                            } else {
                                delayTime = (showHour[i] - curentHours) * 60 + showMin[i] - curentMin;
                                showString[i] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
                                updateProcess(i, delayTime);
                            }

                        }
                        // A lamp whose event falls in this minute is marked, so the state is
                        // reloaded from the device.
                        if (curentHours * 60 + curentMin == showHour[i] * 60 + showMin[i]) {
                            shouldRefreshState[i] = true;
                        }
                    }
                    // Any marked lamp causes one reload; the break stops a second login in the
                    // same pass.
                    for (int i = 0; i < 3; i++) {
                        if (shouldRefreshState[i]) {
                            loginSL_Main();
                            break;
                        }
                    }
                    mtv_timerDelay_tiny.setText(showString[0]);
                    mtv_timerDelay_head.setText(showString[1]);
                    // The head lamp's countdown also goes to mTimeTextView.
                    mTimeTextView.setText(showString[1]);
                    mtv_timerDelay_color.setText(showString[2]);
                }
            });
        }
    }

    /**
     * Sends the countdown in minutes to the circle of lamp 0, 1 or 2; other indexes are ignored.
     */
    private void updateProcess(int lampIndex, int progress) {
        switch (lampIndex) {
            case 0:
                mcp_tiny.setMainProgress(progress);
                break;
            case 1:
                mcp_head.setMainProgress(progress);
                break;
            case 2:
                mcp_color.setMainProgress(progress);
                break;

            default:
                break;
        }

    }

    /**
     * Sends an edited periodic task list to the device, encoded together with
     * mDevice.getSp2TimerTaskInfoList(). The list is stored on the device only after a code-0
     * reply, so the next checkDelayTime pass sees it.
     */
    private void commitTimerTaskChange(final ManageDevice mDevice, final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList) {
        runOnUiThread(new Runnable() {
            public void run() {
                EditSp2TimerUnit mTimerUnit = new EditSp2TimerUnit();
                String sendData = BLNetworkParser.setTimeData(mDevice,
                        mTimerUnit.getPeriodTaskByte(mDevice, sp2PeriodicTaskList, mDevice.getSp2TimerTaskInfoList()));
                mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
                    MyProgressDialog mMyProgressDialog;

                    @Override
                    public void onPreExecute() {
                        // A progress dialog shows while the change is sent; onPostExecute
                        // dismisses it first, whatever the result.
                        mMyProgressDialog = MyProgressDialog.createDialog(mContext);
                        mMyProgressDialog.setMessage(R.string.settting);
                        mMyProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        mMyProgressDialog.dismiss();
                        ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                        if (result != null && result.getCode() == 0) {
                            mContrDevice.setSp2PeriodicTaskList(sp2PeriodicTaskList);
                        } else {
                            if (result != null) {
                                CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                            } else {
                                CommonUnit.toastShow(mContext, R.string.err_network);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Formats minutes as HH:MM with two-digit parts: 75 gives 01:15. Hours are not wrapped, so
     * 1500 gives 25:00.
     */
    private String formatDelayTime(int delayTime) {
        String hours, minutes;
        hours = String.format("%02d", delayTime / 60);
        minutes = String.format("%02d", delayTime % 60);
        return hours + ":" + minutes;
    }

    /**
     * Returns true when no day in the array is 1, which the timer code treats as a one-shot task;
     * an empty array also gives true.
     */
    private boolean checkTimerNever(int weekDay[]) {
        boolean retFlag = true;
        for (int day : weekDay) {
            if (day == 1) {
                retFlag = false;
                break;
            }
        }
        return retFlag;

    }

    /**
     * Callers set the sub-device on mContrDevice first. The same object goes both into the
     * INTENT_DEVICE extra and into RmtApplaction.mControlDevice.
     */
    private void gotoTimerActivity() {
        RmtApplaction.mControlDevice = mContrDevice;
        Intent intent = new Intent();
        intent.putExtra("INTENT_DEVICE", mContrDevice);
        intent.setClass(mContext, SlTimerListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    @Override
    public void onInitFinish() {
        // The picker reports when it is ready; refreshViews then places its marker from the stored
        // hue and saturation.
        isColorPickerInitOver = true;
        refreshViews();
    }

    /**
     * Shows the preset shortcut row for scene-A, D800 and D480 lights and hides it for scene-B
     * lights, which show the colour picker instead; other types change nothing.
     */
    private void initLayoutParam() {
        switch (mContrDevice.getDeviceType()) {
            case DeviceType.SL_SCENE_A:
                mrl_A_shortcuts.setVisibility(View.VISIBLE);
                break;
            case DeviceType.SL_SCENE_B:
                mrl_A_shortcuts.setVisibility(View.INVISIBLE);
                mColorPickerView.setVisibility(View.VISIBLE);
                break;
            case DeviceType.SL_MAIN_D800:
                mrl_A_shortcuts.setVisibility(View.VISIBLE);
                break;
            case DeviceType.SL_MAIN_D480:
                mrl_A_shortcuts.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Splits the list into pages of eight, rounding up: 9 scenes give 2 pages, 16 give 2, and an
     * empty list gives none. Each page fragment gets its 1-based number and the whole list, and a
     * new adapter replaces the old one.
     */
    public void initLightAData(final List<SceneLightAData> list) {
        if (list.size() % 8 == 0) {
            pageNum = list.size() / 8;
        } else {
            pageNum = list.size() / 8 + 1;
        }
        fragmentList.clear();

        for (int i = 1; i <= pageNum; i++) {
            SceenAListFragment sceneFragment = new SceenAListFragment(mContrDevice, i, list, pageNum);
            sceneFragment.setOnViewClickListener(new SceenAListFragment.MyOnItemLongClick() {

                @Override
                public void doOnItemLongClick(int position, int pageIndex) {
                    // Positions 0..5 are the six built-in scenes, so only saved scenes can be
                    // deleted by long press.
                    if (position > 5) {
                        checkDelete(position, pageIndex);
                    }

                }
            });
            sceneFragment.setonMyItemCliclListener(new SceenAListFragment.MyOnItemclick() {

                @Override
                public void doInItemClick(int position, int pageIndex) {

                    // A click records the position, clears all highlights, powers the light on,
                    // sends the scene and then highlights it.
                    mAPressedPosition = position;
                    for (int j = 0; j < list.size(); j++) {
                        list.get(j).setSceneStatus(0);
                    }
                    mContrDevice.setHonyarSlState_power(1);
                    setLightA(list.get(position), 1);
                    list.get(position).setSceneStatus(1);
                    Log.e("qwer", "position = " + position + " status = " + list.get(position).getSceneStatus());
                }
            });
            fragmentList.add(sceneFragment);
        }
        mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
        sceenView.setAdapter(mAdapter);
        flowPoint.setCount(pageNum);
    }

    public void initLightBData(final List<SceneLightBData> list) {
        if (list.size() % 8 == 0) {
            pageNum = list.size() / 8;
        } else {
            pageNum = list.size() / 8 + 1;
        }
        fragmentList.clear();

        for (int i = 1; i <= pageNum; i++) {
            SceenBListFragment sceneFragment = new SceenBListFragment(mContrDevice, i, list, pageNum);
            sceneFragment.setOnViewClickListener(new SceenBListFragment.MyLightBOnItemLongClick() {

                @Override
                public void doOnItemLongClick(int position, int pageIndex) {
                    // Positions 0..6 are the seven built-in scenes, so deletion starts at 7.
                    if (position > 6) {
                        checkDelete(position, pageIndex);
                    }

                }
            });
            sceneFragment.setonMyLightBItemCliclListener(new SceenBListFragment.MyLightBOnItemclick() {

                @Override
                public void doInItemClick(int position, int pageIndex) {
                    mBPressedPosition = position;
                    for (int j = 0; j < list.size(); j++) {
                        // Every call in this class passes mSceneLightBData as list, so both names
                        // refer to the same entries.
                        mSceneLightBData.get(j).setSceneStatus(0);
                    }
                    mContrDevice.setHonyarSlState_power(1);
                    setLightB(mSceneLightBData.get(position), 1);
                    mSceneLightBData.get(position).setSceneStatus(1);
                }
            });
            fragmentList.add(sceneFragment);
        }
        mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
        sceenView.setAdapter(mAdapter);
        flowPoint.setCount(pageNum);
    }

    public void initLightYuzhuData(final List<SceneLightYuzhuData> list) {
        if (list.size() % 8 == 0) {
            pageNum = list.size() / 8;
        } else {
            pageNum = list.size() / 8 + 1;
        }
        fragmentList.clear();

        for (int i = 1; i <= pageNum; i++) {
            SceenYuzhuListFragment sceneFragment = new SceenYuzhuListFragment(mContrDevice, i, list, pageNum);
            sceneFragment.setOnViewClickListener(new SceenYuzhuListFragment.MyYuzhuOnItemLongClick() {

                @Override
                public void doOnItemLongClick(int position, int pageIndex) {
                    // Positions 0..6 are the seven built-in scenes, so deletion starts at 7.
                    if (position > 6) {
                        checkDelete(position, pageIndex);
                    }

                }
            });
            sceneFragment.setonMyItemCliclListener(new SceenYuzhuListFragment.MyYuzhuOnItemclick() {

                @Override
                public void doInItemClick(int position, int pageIndex) {
                    mYuzhuPressedPosition = position;
                    for (int j = 0; j < list.size(); j++) {
                        mSceneLightYuzhuData.get(j).setSceneStatus(0);
                    }
                    mContrDevice.setHonyarSlState_power(1);
                    setLightYuzhu(mSceneLightYuzhuData.get(position), 1);
                    mSceneLightYuzhuData.get(position).setSceneStatus(1);
                }
            });
            fragmentList.add(sceneFragment);
        }
        mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
        sceenView.setAdapter(mAdapter);
        flowPoint.setCount(pageNum);
    }

    /**
     * Asks for confirmation and deletes the scene on item 0. The database row goes first; then the
     * entry leaves memory, the device's list is updated, the pages are rebuilt, and the pager
     * turns to the deleted scene's page, pageIndex - 1 since page numbers start at 1. Item 1 and
     * any other choice do nothing.
     */
    public void checkDelete(final int position, final int pageIndex) {
        BLListAlert
                .showAlert(this, getResources().getString(R.string.delete_confirm), getResources().getStringArray(R.array.delete_selector), null,
                        new BLListAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {

                                if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
                                    switch (whichButton) {
                                        case 0:
                                            try {
                                                // If the database delete fails, the exception is
                                                // logged and the scene stays in the list and on
                                                // the screen.
                                                lightADao.deleteLightScene(mSceneLightAData.get(position).getId());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                            mSceneLightAData.remove(position);
                                            mContrDevice.setSceneLightAList(mSceneLightAData);

                                            mCurrentPageIndex = pageIndex;
                                            initLightAData(mSceneLightAData);
                                            flowPoint.setSeletion(mCurrentPageIndex - 1);
                                            sceenView.setCurrentItem(mCurrentPageIndex - 1);
                                            break;
                                        case 1:
                                            break;

                                        default:
                                            break;
                                    }
                                } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                                    switch (whichButton) {
                                        case 0:
                                            try {
                                                lightBDao.deleteLightScene(mSceneLightBData.get(position).getId());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                break;
                                            }

                                            mSceneLightBData.remove(position);
                                            mContrDevice.setSceneLightBList(mSceneLightBData);
                                            mCurrentPageIndex = pageIndex;
                                            initLightBData(mSceneLightBData);
                                            flowPoint.setSeletion(mCurrentPageIndex - 1);
                                            sceenView.setCurrentItem(mCurrentPageIndex - 1);
                                            break;
                                        case 1:
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                                        || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                                    switch (whichButton) {
                                        case 0:
                                            try {
                                                lightYuzhuDao.deleteLightScene(mSceneLightYuzhuData.get(position).getId());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                            mSceneLightYuzhuData.remove(position);
                                            mContrDevice.setSceneLightYuzhuList(mSceneLightYuzhuData);
                                            mCurrentPageIndex = pageIndex;
                                            initLightYuzhuData(mSceneLightYuzhuData);
                                            flowPoint.setSeletion(mCurrentPageIndex - 1);
                                            sceenView.setCurrentItem(mCurrentPageIndex - 1);
                                            break;
                                        case 1:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }, null).show();
    }

    /**
     * Appends the six built-in scene-A settings, with scene codes 1..6 from i + 1, to
     * mSceneLightAList and returns that same list; a second call would add six more. The values
     * match the six preset images in onClick.
     */
    private List<SceneLightAData> getDefaultLightA() {
        for (int i = 0; i < 6; i++) {
            SceneLightAData mLightA = new SceneLightAData();
            if (i == 0) {
                mLightA.setBright(400);
                mLightA.setColorTemp(20);
            } else if (i == 1) {
                mLightA.setBright(120);
                mLightA.setColorTemp(30);
            } else if (i == 2) {
                mLightA.setBright(200);
                mLightA.setColorTemp(80);
            } else if (i == 3) {
                mLightA.setBright(360);
                mLightA.setColorTemp(80);
            } else if (i == 4) {
                mLightA.setBright(400);
                mLightA.setColorTemp(201);
            } else if (i == 5) {
                mLightA.setBright(380);
                mLightA.setColorTemp(110);
            }

            mLightA.setName(sceneAArray[i]);
            mLightA.setSceneCode(i + 1);

            mSceneLightAList.add(mLightA);
        }
        return mSceneLightAList;
    }

    /**
     * Appends seven built-in scene-B settings, all with brightness 400 and saturation 17,
     * differing only in hue: 1, 42, 21, 84, 126, 168 and 209. Returns the same list it fills.
     */
    private List<SceneLightBData> getDefaultLightB() {
        for (int i = 0; i < 7; i++) {
            SceneLightBData mLightB = new SceneLightBData();
            if (i == 0) {
                mLightB.setBright(400);
                mLightB.setBaohedu(17);
                mLightB.setSexiang(1);
            } else if (i == 1) {
                mLightB.setBright(400);
                mLightB.setBaohedu(17);
                mLightB.setSexiang(42);
            } else if (i == 2) {
                mLightB.setBright(400);
                mLightB.setBaohedu(17);
                mLightB.setSexiang(21);
            } else if (i == 3) {
                mLightB.setBright(400);
                mLightB.setBaohedu(17);
                mLightB.setSexiang(84);
            } else if (i == 4) {
                mLightB.setBright(400);
                mLightB.setBaohedu(17);
                mLightB.setSexiang(126);
            } else if (i == 5) {
                mLightB.setBright(400);
                mLightB.setBaohedu(17);
                mLightB.setSexiang(168);
            } else if (i == 6) {
                mLightB.setBright(400);
                mLightB.setBaohedu(17);
                mLightB.setSexiang(209);
            }
            mLightB.setName(sceneBArray[i]);
            mSceneLightBList.add(mLightB);
        }
        return mSceneLightBList;
    }

    /**
     * Appends seven D800/D480 scenes. Entry 0 sets only the tiny lamp state to 1, besides its
     * name; entries 1..6 set brightness, temperature, hue and saturation.
     */
    private List<SceneLightYuzhuData> getDefaultLightYuzhu() {
        for (int i = 0; i < 7; i++) {
            SceneLightYuzhuData mLightYuzhu = new SceneLightYuzhuData();
            if (i == 0) {
                mLightYuzhu.setTinyLampState(1);
            } else if (i == 1) {
                mLightYuzhu.setBright(400);
                mLightYuzhu.setColorTemp(200);
                mLightYuzhu.setSexiang(239);
                mLightYuzhu.setBaohedu(0);
            } else if (i == 2) {
                mLightYuzhu.setBright(400);
                mLightYuzhu.setColorTemp(180);
                mLightYuzhu.setSexiang(42);
                mLightYuzhu.setBaohedu(17);
            } else if (i == 3) {
                mLightYuzhu.setBright(400);
                mLightYuzhu.setColorTemp(100);
                mLightYuzhu.setSexiang(84);
                mLightYuzhu.setBaohedu(17);
            } else if (i == 4) {
                mLightYuzhu.setBright(200);
                mLightYuzhu.setColorTemp(120);
                mLightYuzhu.setSexiang(0);
                mLightYuzhu.setBaohedu(17);
            } else if (i == 5) {
                mLightYuzhu.setBright(380);
                mLightYuzhu.setColorTemp(90);
                mLightYuzhu.setSexiang(0);
                mLightYuzhu.setBaohedu(17);
            } else if (i == 6) {
                mLightYuzhu.setBright(40);
                mLightYuzhu.setColorTemp(180);
                mLightYuzhu.setSexiang(0);
                mLightYuzhu.setBaohedu(17);
            }
            mLightYuzhu.setName(sceneYuzhuArray[i]);
            mSceneLightYuzhuList.add(mLightYuzhu);
        }
        return mSceneLightYuzhuList;
    }

    /**
     * Writes the scene's brightness, temperature and scene code, plus the switch code, into the
     * device, then sends the full config behind a progress dialog. Unlike commitSlConfig, the
     * reply is not copied back: a code-0 reply does nothing and any other code shows an error
     * toast.
     */
    private void setLightA(SceneLightAData mLightA, int switchCode) {
        mContrDevice.setHonyarSlParam_light(mLightA.getBright());
        mContrDevice.setHonyarSlParam_tem(mLightA.getColorTemp());
        mContrDevice.setHonyarNewLight_sceenMode(mLightA.getSceneCode());
        mContrDevice.setHonyarNewLight_switchCode(switchCode);
        byte[] sendData = mBlHonyarDataParse.honyarSlControl(mContrDevice.getHonyarSlconfig());
        final String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
        final MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
                mMyProgressDialog.setMessage(R.string.sending);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String resultData) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, resultData);
                if (result != null) {
                    if (result.getCode() != 0) {
                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                    }
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
                mMyProgressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as setLightA, with hue and saturation in place of temperature.
     */
    private void setLightB(SceneLightBData mLightB, int switchCode) {
        mContrDevice.setHonyarSlParam_light(mLightB.getBright());
        mContrDevice.setHonyarSlParam_color(mLightB.getSexiang());
        mContrDevice.setHonyarSlParam_saturation(mLightB.getBaohedu());
        mContrDevice.setHonyarNewLight_sceenMode(mLightB.getSceneCode());
        mContrDevice.setHonyarNewLight_switchCode(switchCode);
        byte[] sendData = mBlHonyarDataParse.honyarSlControl(mContrDevice.getHonyarSlconfig());
        final String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
        final MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
                mMyProgressDialog.setMessage(R.string.sending);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String resultData) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, resultData);
                if (result != null) {
                    if (result.getCode() == 0) {

                    } else {
                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                    }
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }

                mMyProgressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as setLightA, but it also sets hue, saturation and the tiny lamp state, and the
     * switch code goes into the main power state; the only caller passes 1.
     */
    private void setLightYuzhu(SceneLightYuzhuData mLightYuzhu, int switchCode) {
        mContrDevice.setHonyarSlParam_light(mLightYuzhu.getBright());
        mContrDevice.setHonyarSlParam_tem(mLightYuzhu.getColorTemp());
        mContrDevice.setHonyarSlParam_saturation(mLightYuzhu.getBaohedu());
        mContrDevice.setHonyarSlParam_color(mLightYuzhu.getSexiang());
        mContrDevice.setHonyarSlState_tinyLamp(mLightYuzhu.getTinyLampState());
        mContrDevice.setHonyarNewLight_sceenMode(mLightYuzhu.getSceneCode());
        mContrDevice.setHonyarSlState_power(switchCode);
        byte[] sendData = mBlHonyarDataParse.honyarSlControl(mContrDevice.getHonyarSlconfig());
        final String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
        final MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
                mMyProgressDialog.setMessage(R.string.sending);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String resultData) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, resultData);
                if (result != null) {
                    if (result.getCode() == 0) {

                    } else {
                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                    }
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }

                mMyProgressDialog.dismiss();
            }
        });
    }

    /**
     * Asks for a name through BLAlert, then saves a new custom scene for the device type, always
     * with scene code 8. Once the save succeeds, the scene is appended, the pages are rebuilt and
     * the pager moves to the last page.
     */
    private void createLightScene() {
        BLAlert.showEditAlert(mContext, "\u81ea\u5b9a\u4e49", new BLAlert.OnAlertClick() {

            @Override
            public void onClick(String value) {
                if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
                    try {
                        SceneLightAData lightAData = new SceneLightAData();
                        // Unless the dialog's bars were released, scene A gets brightness 200 and
                        // temperature 100; these also overwrite the shared fields.
                        if (!mStar) {
                            bright = 200;
                        }
                        if (!mColorStar) {
                            colorTemp = 100;
                        }
                        lightAData.setBright(bright);
                        lightAData.setColorTemp(colorTemp);
                        lightAData.setName(value);
                        lightAData.setSceneCode(8);
                        // createOrUpdate throws before the list changes, so a failed save leaves
                        // the screen as it was.
                        lightADao.createOrUpdate(lightAData);
                        mSceneLightAData.add(lightAData);
                        initLightAData(mSceneLightAData);
                        flowPoint.setSeletion(pageNum - 1);
                        sceenView.setCurrentItem(pageNum - 1);
                        CommonUnit.hideKeyBoard(mContext);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                    SceneLightBData lightBData = new SceneLightBData();
                    lightBData.setBright((int) (rgb2hsl[2] * 400));
                    // rgb2hsl holds the HSV result of the last colour touch. Value 0..1 makes
                    // bright 0..400, and hue 0..360 maps to 0..252. If the user never touched the
                    // picker, the arrays hold whatever an earlier touch left, or zeros.
                    lightBData.setSexiang((int) (rgb2hsl[0] * 252 / 360));
                    lightBData.setBaohedu(17);
                    lightBData.setName(value);
                    lightBData.setSceneCode(8);
                    // Untouched controls replace the wheel-derived values with brightness 200 and
                    // hue 100.
                    if (!mStar) {
                        lightBData.setBright(200);
                    }
                    if (!mColorStar) {
                        lightBData.setSexiang(100);
                    }
                    try {
                        lightBDao.createOrUpdate(lightBData);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                    mSceneLightBData.add(lightBData);
                    initLightBData(mSceneLightBData);
                    flowPoint.setSeletion(pageNum - 1);
                    sceenView.setCurrentItem(pageNum - 1);
                    CommonUnit.hideKeyBoard(mContext);
                } else if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                        || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                    SceneLightYuzhuData lightYuzhuData = new SceneLightYuzhuData();
                    // A brightness of 0 is stored as 200; the temperature is kept as it is.
                    if (bright == 0) {
                        bright = 200;
                    }
                    lightYuzhuData.setBright(bright);
                    lightYuzhuData.setColorTemp(colorTemp);
                    // Hue 0..360 maps to 0..252, and after a wheel touch saturation 0..1 maps to
                    // 0..17; for example, saturation 0.5 gives 8.
                    lightYuzhuData.setSexiang((int) (Yurgb2hsl[0] * 252 / 360));
                    lightYuzhuData.setBaohedu((int) (Yurgb2hsl[1] * 17));
                    lightYuzhuData.setPowerState(1);
                    lightYuzhuData.setName(value);
                    lightYuzhuData.setSceneCode(8);
                    try {
                        lightYuzhuDao.createOrUpdate(lightYuzhuData);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                    mSceneLightYuzhuData.add(lightYuzhuData);
                    initLightYuzhuData(mSceneLightYuzhuData);
                    flowPoint.setSeletion(pageNum - 1);
                    sceenView.setCurrentItem(pageNum - 1);
                    CommonUnit.hideKeyBoard(mContext);
                }
            }
        });
    }

    /**
     * Bottom sheet for scene-A and other non-B, non-D800/D480 lights, with brightness and
     * temperature bars. Releasing a bar sends its value to the light at once and sets the touched
     * flag. The save button then creates a scene from the last bar values and closes the sheet.
     */
    public class SlControlAddDialog {
        private ImageButton btnCacel;

        private SeekBar brightSeek;

        private SeekBar colorTempSeek;

        private Button btnCancleScene;

        public Dialog showAlert(final Context context) {
            final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_sl_control_add, null);
            layout.setMinimumWidth(10000);
            btnCacel = (ImageButton) layout.findViewById(R.id.btn_arrow_down);
            brightSeek = (SeekBar) layout.findViewById(R.id.sb_light);
            colorTempSeek = (SeekBar) layout.findViewById(R.id.sb_tem);
            btnCancleScene = (Button) layout.findViewById(R.id.btn_cancle_scene);
            btnCacel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            btnCancleScene.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createLightScene();
                    dlg.dismiss();
                }
            });
            brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mStar = true;
                    int val;
                    val = seekBar.getProgress();

                    if (mContrDevice.getHonyarSlState_power() == 1) {
                        controlSlLight(val);
                    } else {
                        mContrDevice.setHonyarSlState_power(1);
                        setTemSeekBarView(true);
                        controlSlLight(val);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each move updates bright, which createLightScene reads on save.
                    bright = progress;

                }
            });
            colorTempSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mColorStar = true;
                    int val;
                    val = seekBar.getProgress();
                    if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                        // Mirrors the main temperature bar: scene-B lights get hue 40 with
                        // saturation val * 17 / 201.
                        controlSlColor(40, val * 17 / 201);
                    } else {
                        controlSlTem(val);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Besides the temperature, the same progress is kept as hue 40 and saturation
                    // val * 17 / 201; for example, 201 gives 17.
                    colorTemp = progress;
                    int val = seekBar.getProgress();
                    sexiang = 40;
                    baohedu = val * 17 / 201;
                }
            });
            Window w = dlg.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;
            // The sheet sits at the bottom at 90% opacity.
            lp.alpha = 0.9f;
            lp.gravity = Gravity.BOTTOM;
            dlg.getWindow().setAttributes(lp);
            dlg.onWindowAttributesChanged(lp);
            // Touches outside do not close it, but the back key does.
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(true);
            dlg.setContentView(layout);
            dlg.show();
            return dlg;
        }
    }

    /**
     * Bottom sheet for scene-B lights with a brightness bar and a colour wheel. A touch inside the
     * wheel reads the pixel under the finger, records it in the colour history, shows its RGB
     * values, sends brightness and hue derived from it, and moves a marker there.
     */
    public class SlBControlAddDialog implements View.OnTouchListener {

        private ImageButton btnCacel;

        private SeekBar brightSeek;

        private Button btnCancleScene;

        private SeekBar colorTempSeek;

        private ImageView mBt;

        private TextView mR;

        private TextView mG;

        private TextView mB;

        private ImageView mColor0;

        private ImageView mColor1;

        private ImageView mColor2;

        private ImageView mColor3;

        private ImageView mColor4;

        private ImageView mColor5;

        private ImageView mColor6;

        private ImageView mSmallCircle;

        private Bitmap mBitmap;

        public Dialog showAlert(final Context context) {
            final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_sl_b_add, null);
            layout.setMinimumWidth(10000);
            btnCacel = (ImageButton) layout.findViewById(R.id.btn_arrow_down);
            brightSeek = (SeekBar) layout.findViewById(R.id.sb_light);
            btnCancleScene = (Button) layout.findViewById(R.id.btn_cancle_scene);
            mBt = (ImageView) layout.findViewById(R.id.view_color_selector);
            mR = (TextView) layout.findViewById(R.id.color_value_r);
            mG = (TextView) layout.findViewById(R.id.color_value_g);
            mB = (TextView) layout.findViewById(R.id.color_value_b);
            mColor0 = (ImageView) layout.findViewById(R.id.sb_color_0);
            mColor1 = (ImageView) layout.findViewById(R.id.sb_color_1);
            mColor2 = (ImageView) layout.findViewById(R.id.sb_color_2);
            mColor3 = (ImageView) layout.findViewById(R.id.sb_color_3);
            mColor4 = (ImageView) layout.findViewById(R.id.sb_color_4);
            mColor5 = (ImageView) layout.findViewById(R.id.sb_color_5);
            mColor6 = (ImageView) layout.findViewById(R.id.sb_color_6);
            mSmallCircle = (ImageView) layout.findViewById(R.id.small_color_selector);
            mBt.setBackgroundResource(R.drawable.light_b);
            // Touch coordinates are used directly as pixel coordinates into this decoded bitmap.
            mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_b);
            mBt.setOnTouchListener(this);

            btnCacel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            btnCancleScene.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createLightScene();
                    dlg.dismiss();
                }
            });
            brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mStar = true;
                    int val;
                    val = seekBar.getProgress();
                    if (mContrDevice.getHonyarSlState_power() == 1) {
                        controlSlLight(val);
                    } else {
                        mContrDevice.setHonyarSlState_power(1);
                        // Releasing brightness while the light is off powers it on first, like the
                        // main bar.
                        setTemSeekBarView(true);
                        controlSlLight(val);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    bright = progress;
                }
            });
            Window w = dlg.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            dlg.getWindow().setAttributes(lp);
            dlg.onWindowAttributesChanged(lp);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(true);
            dlg.setContentView(layout);
            dlg.show();
            // Paints the seven history swatches once the sheet is shown.
            refreshColorView();
            return dlg;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any touch reaching this listener counts as using the colour, even outside the wheel.
            mColorStar = true;
            if (view.getId() == R.id.view_color_selector) {
                // isInside gets half the wheel's width as radius, so the test is centred at (width
                // / 2, width / 2).
                if (isInside((int) event.getX(), (int) event.getY(), mBt.getWidth() / 2)) {
                    changColorArray(mBitmap.getPixel((int) event.getX(), (int) event.getY()), color);
                    refreshColorView();
                    convertARGBToRGB(mBitmap.getPixel((int) event.getX(), (int) event.getY()));
                    Color colors = new Color();
                    // convertARGBToRGB filled rgb2hsl just before; colorToHSV now overwrites it
                    // with hue 0..360 and saturation and value 0..1, which are what the lines
                    // below and createLightScene read.
                    colors.colorToHSV(mBitmap.getPixel((int) event.getX(), (int) event.getY()), rgb2hsl);
                    // Value is 0..1 here, so brightness becomes 0..400. For example, v = 0.8
                    // gives 320.
                    mContrDevice.setHonyarSlParam_light((int) (rgb2hsl[2] * 400));
                    // Hue 0..360 is scaled to 0..252; for example, 180 gives 126.
                    mContrDevice.setHonyarSlParam_color((int) (rgb2hsl[0] * 252 / 360));
                    mContrDevice.setHonyarSlState_power(1);
                    commitSlConfig();
                    // The marker is placed 5 px up and left of the touch and forced to 40 x 40 px.
                    ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mSmallCircle.getLayoutParams());
                    margin.setMargins((int) event.getX() - 5, (int) event.getY() - 5, (int) event.getX() + margin.width - 5, (int) event.getY()
                            + margin.height - 5);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
                    layoutParams.height = 40;
                    layoutParams.width = 40;
                    mSmallCircle.setLayoutParams(layoutParams);
                    mSmallCircle.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }

        /**
         * Paints the seven swatches from the static history, newest first.
         */
        public void refreshColorView() {

            mColor0.setBackgroundColor(color[0]);
            mColor1.setBackgroundColor(color[1]);
            mColor2.setBackgroundColor(color[2]);
            mColor3.setBackgroundColor(color[3]);
            mColor4.setBackgroundColor(color[4]);
            mColor5.setBackgroundColor(color[5]);
            mColor6.setBackgroundColor(color[6]);
        }

        /**
         * Shifts entries 0..5 one place right, dropping the oldest at index 6, then puts the new
         * colour first: [a,b,c,d,e,f,g] with n becomes [n,a,b,c,d,e,f]. The loop runs from the end
         * so no entry is overwritten before it is copied.
         */
        public void changColorArray(int firstColor, int colorArray[]) {
            for (int i = 5; i >= 0; i--) {
                colorArray[i + 1] = colorArray[i];
            }
            colorArray[0] = firstColor;
        }

        /**
         * Splits a colour int into red, green and blue, ignoring alpha: 0xFF3366CC gives 51, 102,
         * 204.
         */
        public void convertARGBToRGB(int ARGB) {
            int rgb[] = new int[3];
            rgb[0] = (ARGB & 0xff0000) >> 16;
            rgb[1] = (ARGB & 0xff00) >> 8;
            rgb[2] = (ARGB & 0xff);
            // The texts are set before rgbstr_to_hsbarray, which sorts rgb in place.
            mR.setText("" + rgb[0]);
            mG.setText("" + rgb[1]);
            mB.setText("" + rgb[2]);
            rgbstr_to_hsbarray(rgb, 0);

        }
    }

    /**
     * Bottom sheet for D800/D480 lights with brightness and temperature bars, a colour lamp switch
     * and a colour wheel. A wheel touch sends hue and saturation and turns on power and the colour
     * lamp; these controls do not set the touched flags.
     */
    public class SlYuzhuControlAddDialog implements View.OnTouchListener {

        private ImageButton btnCacel;

        private SeekBar brightSeek;

        private Button btnSaveScene;

        private SeekBar colorTempSeek;

        private ImageButton btnBgLight;

        private ImageView mYuSmallCircle;

        private ImageView mYuColor0;

        private ImageView mYuColor1;

        private ImageView mYuColor2;

        private ImageView mYuColor3;

        private ImageView mYuColor4;

        private ImageView mYuColor5;

        private ImageView mYuColor6;

        private ImageView mYuBt;

        private TextView mYuR;

        private TextView mYuG;

        private TextView mYuB;

        private Bitmap mYuBitmap;

        public Dialog showAlert(final Context context) {
            final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_sl_yuzhu_add, null);
            layout.setMinimumWidth(10000);
            btnCacel = (ImageButton) layout.findViewById(R.id.btn_arrow_down);
            brightSeek = (SeekBar) layout.findViewById(R.id.sb_light);
            colorTempSeek = (SeekBar) layout.findViewById(R.id.sb_tem);
            btnSaveScene = (Button) layout.findViewById(R.id.btn_cancle_scene);
            btnBgLight = (ImageButton) layout.findViewById(R.id.btn_bg_light);
            mYuBt = (ImageView) layout.findViewById(R.id.view_color_selector);
            mYuR = (TextView) layout.findViewById(R.id.color_value_r);
            mYuG = (TextView) layout.findViewById(R.id.color_value_g);
            mYuB = (TextView) layout.findViewById(R.id.color_value_b);
            mYuColor0 = (ImageView) layout.findViewById(R.id.sb_color_0);
            mYuColor1 = (ImageView) layout.findViewById(R.id.sb_color_1);
            mYuColor2 = (ImageView) layout.findViewById(R.id.sb_color_2);
            mYuColor3 = (ImageView) layout.findViewById(R.id.sb_color_3);
            mYuColor4 = (ImageView) layout.findViewById(R.id.sb_color_4);
            mYuColor5 = (ImageView) layout.findViewById(R.id.sb_color_5);
            mYuColor6 = (ImageView) layout.findViewById(R.id.sb_color_6);
            mYuSmallCircle = (ImageView) layout.findViewById(R.id.small_color_selector);
            mYuBt.setBackgroundResource(R.drawable.light_b);
            mYuBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_b);
            mYuBt.setOnTouchListener(this);
            // The switch image reflects the colour lamp state when the sheet opens.
            if (mContrDevice.getHonyarSlState_colorLamp() == 0) {
                btnBgLight.setImageResource(R.drawable.btn_unenable);
            } else {
                btnBgLight.setImageResource(R.drawable.btn_enable);
            }
            btnCacel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            btnSaveScene.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createLightScene();
                    dlg.dismiss();
                }
            });
            btnBgLight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turning the colour lamp off leaves power on; turning it on also powers the
                    // light and resyncs the main screen's brightness bar. Either way the full
                    // config is sent.
                    if (mContrDevice.getHonyarSlState_colorLamp() == 1) {
                        mContrDevice.setHonyarSlState_colorLamp(0);
                        btnBgLight.setImageResource(R.drawable.btn_unenable);
                    } else {
                        btnBgLight.setImageResource(R.drawable.btn_enable);
                        mContrDevice.setHonyarSlState_power(1);
                        mContrDevice.setHonyarSlState_colorLamp(1);
                        msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
                        setTemSeekBarView(true);
                    }
                    commitSlConfig();
                }
            });
            brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    int val;
                    val = seekBar.getProgress();

                    if (mContrDevice.getHonyarSlState_power() == 1) {
                        controlSlLight(val);
                    } else {
                        mContrDevice.setHonyarSlState_power(1);
                        setTemSeekBarView(true);
                        controlSlLight(val);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    bright = progress;
                }
            });
            colorTempSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int val;
                    val = seekBar.getProgress();

                    if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                        controlSlColor(40, val * 17 / 201);
                    } else {
                        // As on the main screen, temperature 0 is sent as 1.
                        if (val == 0) {
                            val = 1;
                        }
                        Log.e("vvvvv", "vvvv");
                        controlSlTem(val);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    colorTemp = progress;
                    int val = seekBar.getProgress();
                    sexiang = 40;
                    baohedu = val * 17 / 201;
                }
            });
            Window w = dlg.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;
            lp.gravity = Gravity.BOTTOM;
            dlg.getWindow().setAttributes(lp);
            dlg.onWindowAttributesChanged(lp);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(true);
            dlg.setContentView(layout);
            dlg.show();
            refreshColorView();
            return dlg;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getId() == R.id.view_color_selector) {
                if (isInside((int) event.getX(), (int) event.getY(), mYuBt.getWidth() / 2)) {
                    changColorArray(mYuBitmap.getPixel((int) event.getX(), (int) event.getY()), Yucolor);
                    refreshColorView();
                    convertARGBToRGB(mYuBitmap.getPixel((int) event.getX(), (int) event.getY()));
                    Color colors = new Color();
                    // As in the scene-B sheet, colorToHSV overwrites what convertARGBToRGB stored,
                    // here in Yurgb2hsl.
                    colors.colorToHSV(mYuBitmap.getPixel((int) event.getX(), (int) event.getY()), Yurgb2hsl);

                    mContrDevice.setHonyarSlParam_color((int) (Yurgb2hsl[0] * 252 / 360));
                    // Saturation 0..1 scales to 0..17, so 1.0 gives 17; brightness is left
                    // unchanged.
                    mContrDevice.setHonyarSlParam_saturation((int) (Yurgb2hsl[1] * 17));
                    mContrDevice.setHonyarSlState_power(1);
                    mContrDevice.setHonyarSlState_colorLamp(1);

                    commitSlConfig();
                    ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mYuSmallCircle.getLayoutParams());
                    margin.setMargins((int) event.getX() - 5, (int) event.getY() - 5, (int) event.getX() + margin.width - 5, (int) event.getY()
                            + margin.height - 5);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
                    layoutParams.height = 40;
                    layoutParams.width = 40;
                    mYuSmallCircle.setLayoutParams(layoutParams);
                    mYuSmallCircle.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }

        public void refreshColorView() {

            mYuColor0.setBackgroundColor(Yucolor[0]);
            mYuColor1.setBackgroundColor(Yucolor[1]);
            mYuColor2.setBackgroundColor(Yucolor[2]);
            mYuColor3.setBackgroundColor(Yucolor[3]);
            mYuColor4.setBackgroundColor(Yucolor[4]);
            mYuColor5.setBackgroundColor(Yucolor[5]);
            mYuColor6.setBackgroundColor(Yucolor[6]);
        }

        public void changColorArray(int firstColor, int colorArray[]) {
            for (int i = 5; i >= 0; i--) {
                colorArray[i + 1] = colorArray[i];
            }
            colorArray[0] = firstColor;
        }

        /**
         * Same split as in the scene-B sheet, but the HSV result goes to Yurgb2hsl.
         */
        public void convertARGBToRGB(int ARGB) {
            int rgb[] = new int[3];
            rgb[0] = (ARGB & 0xff0000) >> 16;
            rgb[1] = (ARGB & 0xff00) >> 8;
            rgb[2] = (ARGB & 0xff);
            mYuR.setText("" + rgb[0]);
            mYuG.setText("" + rgb[1]);
            mYuB.setText("" + rgb[2]);
            rgbstr_to_hsbarray(rgb, 1);
        }
    }

    /**
     * Reads seven colours saved under the MAC string followed by 0..6; a missing key gives 0,
     * which draws as transparent.
     */
    public int[] getColorPerference(String mac) {
        int[] color = new int[7];
        for (int i = 0; i < 7; i++) {
            color[i] = mLightBSharedPreferences.getInt(mac + i, 0);
        }
        return color;
    }

    /**
     * Writes the first seven entries of value under the same keys, so value needs at least seven;
     * commit writes synchronously.
     */
    public void saveColorPerference(String mac, int[] value) {
        SharedPreferences.Editor editor = mLightBSharedPreferences.edit();
        for (int i = 0; i < 7; i++) {
            editor.putInt(mac + i, value[i]);
        }
        editor.commit();
    }

    // device: 0 fills rgb2hsl, otherwise Yurgb2hsl
    public void rgbstr_to_hsbarray(int rgb_array[], int device) {
        // Max, middle and min of the channels come from a sorted array; bubble_sort reorders the
        // array it is given and returns it.
        int min_index = 0, max_index = 0;
        int rgb_array_sort[] = new int[3];
        rgb_array_sort = bubble_sort(rgb_array);
        for (int i = 0; i < 3; i++) {
            if (rgb_array[i] == rgb_array_sort[2]) {
                max_index = i;
            } else if (rgb_array[i] == rgb_array_sort[1]) {
                continue;
            } else if (rgb_array[i] == rgb_array_sort[0]) {
                min_index = i;
            }
        }
        if (device == 0) {
            // Value and saturation use integer math on a 0..100 scale: a max of 204 gives 20400 /
            // 255 = 80, and a min of 51 gives 100 - 20 = 80.
            rgb2hsl[2] = rgb_array_sort[2] * 100 / 255;
            rgb2hsl[1] = 100 - rgb_array_sort[0] * 100 / 255;
            rgb2hsl[0] = ((max_index - min_index + 3) % 3 == 1 ? 1 : -1) * rgb_array_sort[1] * 60f / 255 + 120 * max_index;
            // A negative hue is wrapped by adding 360, since 360 - |h| equals 360 + h for h below
            // 0.
            if (rgb2hsl[0] < 0)
                rgb2hsl[0] = 360 - Math.abs(rgb2hsl[0]);
        } else {
            Yurgb2hsl[2] = rgb_array_sort[2] * 100 / 255;
            Yurgb2hsl[1] = 100 - rgb_array_sort[0] * 100 / 255;
            Yurgb2hsl[0] = ((max_index - min_index + 3) % 3 == 1 ? 1 : -1) * rgb_array_sort[1] * 60f / 255 + 120 * max_index;
            if (Yurgb2hsl[0] < 0)
                Yurgb2hsl[0] = 360 - Math.abs(Yurgb2hsl[0]);
        }
    }

    /**
     * Sorts ascending in place and returns the same array: [204, 51, 102] becomes [51, 102, 204].
     * The inner bound n - 1 - i skips the tail already sorted.
     */
    public int[] bubble_sort(int[] RGBArray) {
        int n = RGBArray.length;
        for (int i = 0; i < n; i++) {
            for (int j = 0; (i + j) < (n - 1); j++) {
                if (RGBArray[j] > RGBArray[j + 1]) {
                    int temp = RGBArray[j];
                    RGBArray[j] = RGBArray[j + 1];
                    RGBArray[j + 1] = temp;

                }
            }
        }
        return RGBArray;
    }

    /**
     * Tests whether (x, y) lies in a circle centred at (R, R) with squared radius R * R - 22960.
     * With R = 200 that is 17040, a radius of about 130 px; for R of 151 or less the bound is
     * negative and no point passes.
     */
    public boolean isInside(int x, int y, int R) {
        return (x - R) * (x - R) + (y - R) * (y - R) <= R * R - 22960;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key clears the pressed scene positions like the back button does;
        // super then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mAPressedPosition = -1;
            mBPressedPosition = -1;
            mYuzhuPressedPosition = -1;
        }
        return super.onKeyUp(keyCode, event);
    }
}
