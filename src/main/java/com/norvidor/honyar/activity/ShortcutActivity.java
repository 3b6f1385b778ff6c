/*
 * Home screen that lists scenes and device shortcuts from the database in two grids, runs or edits
 * them, and sends switch commands to devices. A tap in normal mode routes a shortcut by its
 * device's type to one of two paths: a toggle method, which builds a command from the cached
 * ShortcutData.switchState and stores the new state after a success reply, or a status query that
 * opens a control screen when the device answers. GetDataTaskThread refreshes the shortcuts'
 * switchState in the background, and the shortcut adapter shows that value as an on/off indicator.
 * mEditStatus selects normal or edit mode, and every mode change builds fresh adapters because
 * each adapter keeps the mode it was constructed with. Before starting a control screen, the
 * activity publishes the device through the static RmtApplaction.mControlDevice, and most sends
 * share the lazily created static RmtApplaction.mNetUnit.
 */
package com.norvidor.honyar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.util.Log;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.text.TextUtils;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.ShareUnit;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.udp.DeviceUit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.OnItemSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.OldModuleAuthUnit;
import com.norvidor.honyar.view.BLSceneExecutAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.data.NewLightA;
import com.umeng.analytics.MobclickAgent;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.db.DatabaseHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.norvidor.ms3jni.HonyarSlResultInfo;
import com.example.bljnitest.HoneyWellSwitchResultInfo;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.entity.receiver.PassThroughReceive;
import com.norvidor.honyar.entity.send.PassThroughSend;
import com.norvidor.honyar.net.data.M1KeyParam;
import com.norvidor.honyar.net.data.M1PlaySourceParam;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.google.gson.Gson;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.OutHomeDataDao;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.OutHomeData;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.io.UnsupportedEncodingException;

/**
 * mSceneList and mShortcutList back both generations of adapters. The activity fills them in
 * onResume and later refills them in place, so replacing an adapter never needs a new list. All
 * device traffic starts from grid taps, the long-press menus, the scene task or the background
 * refresh thread. Each of these paths reads the device type and branches on it.
 */
public class ShortcutActivity extends TitleActivity {
    private Context mContext;

    private GridView mSceneGridView;
    private GridView mShortcutGridView;

    private SceneListAdapter mSceneListAdapter;
    private ShortcutListAdapter mShortcutListAdapter;

    /**
     * Never reassigned. querySceneList clears it and adds the rows whose folder id is 0, and every
     * SceneListAdapter wraps this same instance. After a query, notifyDataSetChanged is therefore
     * enough to show the new rows without building a new adapter.
     */
    private List<SceneData> mSceneList = new ArrayList<SceneData>();
    /**
     * GetDataTaskThread reads this list by index while the UI thread can clear and refill it in
     * queryShortcutList. The thread holds on to each ShortcutData it fetched, so a late reply
     * updates that object even after the list has been refilled with new objects from the
     * database.
     */
    private List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();

    /**
     * Holds both grids. A pull from the top starts GetDataTaskThread, and PullRefrshHander ends
     * the refresh animation when the thread posts its first message.
     */
    private PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * A new receiver is created in each onResume and unregistered in onPause, so a receiver is
     * registered only while the activity is resumed.
     */
    private BroadcastReceiver mReceiver;

    private SettingUnit mSettingUnit;
    private SharedFileUnit mSharedFileUnit;
    /**
     * Target state chosen by the most recent controlSp2Switch call. That method sets it to 0, 1 or
     * 3 depending on the plug family and night status. Each call overwrites it, so the method
     * copies it into a final local before sending and reads only that copy when the reply arrives.
     */
    private int mSwitchState;

    private LoginUnit mLoginUnit;
    /**
     * Used only to reach mNetUnit and mControlDevice. The scene task reads these through the class
     * name RmtApplaction, so they are static. Java resolves static access through an instance
     * reference to the same static field.
     */
    private RmtApplaction mApplication;
    /**
     * Set by toEditShortcutActivity from a database lookup by MAC. If that lookup throws, the
     * field keeps whatever device an earlier call stored, and that device is what gets sent to the
     * edit screen.
     */
    private ManageDevice mControlDevice;
    /**
     * Shared singleton used to build SP1 and SP2 switch frames, the SP2 refresh frame used as a
     * status query, and IR send frames. It also parses the SP1 and SP2 refresh replies.
     */
    private BLNetworkDataParse mBroadLinkNetworkData;
    /**
     * The framework constructs activities on the main thread, so Looper.myLooper() returns the
     * main looper at field initialisation. handleMessage can therefore touch views even though
     * GetDataTaskThread posts to it from a worker thread.
     */
    private PullRefrshHander mPullRefrshHander = new PullRefrshHander(Looper.myLooper());
    /**
     * Builds request bytes (toNewLightControl, the state queries and the 20179 light branch of
     * ExecuteSceneTask); replies are parsed through mBlHonyarDataParse, which is a separate field.
     */
    private BLHonyarDataParse mBLHonyarDataParse = new BLHonyarDataParse();
    /**
     * Reply parser for the MS4, new-switch, SL and light status replies, and builder for several
     * control frames. ExecuteSceneTask replaces it with a new instance from its background thread
     * in the HONYAR plug branch.
     */
    private BLHonyarDataParse mBlHonyarDataParse;
    /**
     * Builds SWITCH1 and SWITCH2 control frames for scenes and parses the refresh replies of those
     * switches in GetDataTaskThread.
     */
    private BLHoneyWellDataParse mBlHoneyWellDataParse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // findView must run first. setListener attaches listeners to the views that findView looks
        // up and would hit null fields otherwise.
        findView();
        setListener();
        // mContext is assigned after setListener. This works because the listeners read it only
        // when they fire, and by then onCreate has finished.
        mContext = this;
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        mBlHoneyWellDataParse = new BLHoneyWellDataParse();
        mBlHonyarDataParse = new BLHonyarDataParse();
        // The LoginUnit gets the activity context and database helper. The SDK login paths in
        // toShortcutInfoActivity and clickShortcut go through it.
        mLoginUnit = new LoginUnit(mContext, getHelper());
        mSharedFileUnit = new SharedFileUnit(mContext);
        mSettingUnit = new SettingUnit(mContext);
        // mEditStatus is still true here, so both grids start in normal mode with their delete
        // badges hidden.
        mSceneListAdapter = new SceneListAdapter(mContext, 0, mSceneList, getHelper(), mEditStatus);
        mShortcutListAdapter = new ShortcutListAdapter(mContext, 0, mShortcutList, getHelper(), mEditStatus);
        mSceneGridView.setAdapter(mSceneListAdapter);
        mShortcutGridView.setAdapter(mShortcutListAdapter);
        // The lists are only filled in onResume, which runs after onCreate. Unless that fill has
        // happened by the time the loop starts, this pass finds no shortcuts and only ends the
        // refresh animation. onResume then starts its own pass.
        new GetDataTaskThread().start();
    }

    /**
     * Looks up the grids and the four title controls that updateTitleView toggles. PULL_FROM_START
     * limits refreshing to a pull down from the top of the scroll view.
     */
    private void findView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mSceneGridView = (GridView) findViewById(R.id.scene_gridview);
        mShortcutGridView = (GridView) findViewById(R.id.shortcut_gridView);
        mLeftShadow = findViewById(R.id.left_shadow);
        mEditTextView = (TextView) findViewById(R.id.btn_edit);
        mCancelTextView = (TextView) findViewById(R.id.btn_left_save);
        mDeleteTextView = (TextView) findViewById(R.id.btn_delete_all);
        mAddButton = (ImageButton) findViewById(R.id.btn_add_device);
    }

    private View mLeftShadow;

    /**
     * Callers set mEditStatus first and pass it in. Exactly two of the four title controls are
     * visible afterwards: true shows Edit and Add and hides Cancel and Delete all, and false does
     * the reverse.
     */
    private void updateTitleView(boolean status) {
        if (status) {
            mEditTextView.setVisibility(View.VISIBLE);
            mAddButton.setVisibility(View.VISIBLE);
            mCancelTextView.setVisibility(View.GONE);
            mDeleteTextView.setVisibility(View.GONE);
        } else {
            mEditTextView.setVisibility(View.GONE);
            mAddButton.setVisibility(View.GONE);
            mCancelTextView.setVisibility(View.VISIBLE);
            mDeleteTextView.setVisibility(View.VISIBLE);
        }
    }

    private TextView mEditTextView;
    private TextView mCancelTextView;
    private TextView mDeleteTextView;
    private ImageButton mAddButton;
    /**
     * true is the normal mode, where Edit and Add are shown. false is edit mode, where Cancel and
     * Delete all are shown. The field initializer runs before onCreate, so the first adapters are
     * built in normal mode.
     * True by default, so taps perform the action. When false, taps are routed to the long-click
     * handlers.
     */
    private boolean mEditStatus = true;

    /**
     * Wires the title buttons, the pull refresh and both grids. Each mode change below follows one
     * recipe: set mEditStatus, update the title, build both adapters with the new status, set them
     * on the grids and notify them.
     */
    private void setListener() {
        mEditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditStatus = false;
                updateTitleView(mEditStatus);
                // New adapters are needed because mStatus is only set in the adapter constructors.
                // Changing mEditStatus alone would leave the current adapters drawing the old
                // badges.
                mShortcutListAdapter = new ShortcutListAdapter(mContext, 0, mShortcutList, getHelper(), mEditStatus);
                mSceneListAdapter = new SceneListAdapter(mContext, 0, mSceneList, getHelper(), mEditStatus);
                mShortcutGridView.setAdapter(mShortcutListAdapter);
                mSceneGridView.setAdapter(mSceneListAdapter);
                mShortcutListAdapter.notifyDataSetChanged();
                mSceneListAdapter.notifyDataSetChanged();
            }
        });

        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves edit mode without deleting anything. It rebuilds the adapters over
                // the same lists, so their contents are unchanged.
                mEditStatus = true;
                updateTitleView(mEditStatus);
                mShortcutListAdapter = new ShortcutListAdapter(mContext, 0, mShortcutList, getHelper(), mEditStatus);
                mSceneListAdapter = new SceneListAdapter(mContext, 0, mSceneList, getHelper(), mEditStatus);
                mShortcutGridView.setAdapter(mShortcutListAdapter);
                mSceneGridView.setAdapter(mSceneListAdapter);
                mShortcutListAdapter.notifyDataSetChanged();
                mSceneListAdapter.notifyDataSetChanged();
            }
        });
        mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // whichButton 0 is the confirm choice. Any other value skips the deletes and falls
                // through to the mode reset after the switch.
                BLAlert.showAlert(mContext, R.string.delete_all, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // Shortcut deletion and scene deletion each have their own try
                                // block, so an SQLException while deleting shortcuts still lets
                                // the scene deletion run.
                                try {
                                    ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
                                    // Deletes every row currently in mShortcutList in one DAO
                                    // call. queryShortcutList then refills the list from the
                                    // database. The adapters built below show the result.
                                    shortcutDataDao.delete(mShortcutList);
                                    mShortcutListAdapter.notifyDataSetChanged();
                                    queryShortcutList();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    SceneDataDao dataDao = new SceneDataDao(getHelper());
                                    // Scenes are deleted one at a time through
                                    // deleteSceneBySceneId. querySceneList then reloads whatever
                                    // rows with folder id 0 remain in the database.
                                    for (SceneData sceneData : mSceneList) {
                                        dataDao.deleteSceneBySceneId(sceneData);
                                    }
                                    mSceneListAdapter.notifyDataSetChanged();
                                    querySceneList();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                break;
                            default:
                                break;
                        }
                        // Runs for both the confirm and the cancel choice, so closing the
                        // confirmation dialog always returns the screen to normal mode.
                        mEditStatus = true;
                        updateTitleView(mEditStatus);
                        mShortcutListAdapter = new ShortcutListAdapter(mContext, 0, mShortcutList, getHelper(), mEditStatus);
                        mSceneListAdapter = new SceneListAdapter(mContext, 0, mSceneList, getHelper(), mEditStatus);
                        mShortcutGridView.setAdapter(mShortcutListAdapter);
                        mSceneGridView.setAdapter(mSceneListAdapter);

                        mShortcutListAdapter.notifyDataSetChanged();
                        mSceneListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Opens AddSceneActivity without extras. toEditSencenActivity opens the same activity with
        // the scene under INTENT_SCENE.
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShortcutActivity.this, AddSceneActivity.class);
                startActivity(intent);
            }
        });
        // Each pull starts a fresh GetDataTaskThread. The thread first posts to mPullRefrshHander,
        // which calls onRefreshComplete, and only then queries the devices.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetDataTaskThread().start();
            }
        });

        // position indexes mSceneList directly, since that list backs the adapter. clickScene
        // decides from mEditStatus whether to run the scene or show its menu.
        mSceneGridView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void doOnItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                clickScene(mSceneList.get(position));
            }
        });


        // Like the scene grid, the position indexes mShortcutList, the backing list. clickShortcut
        // either toggles or opens a screen, or shows the menu in edit mode.
        mShortcutGridView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void doOnItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                clickShortcut(mShortcutList.get(position));
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire for the
        // same touch. The item comes from whichever adapter is set on the grid at that moment.
        mSceneGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
                SceneData sceneData = (SceneData) parent.getAdapter().getItem(position);
                sceneLongClick(sceneData);
                return true;
            }
        });

        mShortcutGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The list is refreshed from the database before the item is read. Because the
                // adapter wraps this list, getItem(position) returns the freshly loaded row, even
                // though the grid is not notified here.
                queryShortcutList();
                ShortcutData shortcutData = (ShortcutData) parent.getAdapter().getItem(position);
                shortcutLogClick(shortcutData);
                return true;
            }
        });
    }

    /**
     * Shows a four-item menu whose item order defines whichButton. 0 edits the scene content in
     * SceneEditActivity, 1 opens AddSceneActivity with the scene, 2 copies it in CopySceneTask,
     * and 3 asks before deleting. Adding or reordering items must keep this switch in step.
     */
    public void sceneLongClick(final SceneData sceneData) {
        List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
        BLGrildAlert.BLGrildItem blGrildItem1 = new BLGrildAlert.BLGrildItem();
        blGrildItem1.iconResId = R.drawable.btn_edit_icon;
        blGrildItem1.setNameResId(R.string.edit);
        list.add(blGrildItem1);
        BLGrildAlert.BLGrildItem blGrildItem2 = new BLGrildAlert.BLGrildItem();
        blGrildItem2.iconResId = R.drawable.btn_amend_icon;
        blGrildItem2.setNameResId(R.string.amend_info);
        list.add(blGrildItem2);
        BLGrildAlert.BLGrildItem blGrildItem3 = new BLGrildAlert.BLGrildItem();
        blGrildItem3.iconResId = R.drawable.btn_copy_icon;
        blGrildItem3.setNameResId(R.string.copy);
        list.add(blGrildItem3);
        BLGrildAlert.BLGrildItem blGrildItem4 = new BLGrildAlert.BLGrildItem();
        blGrildItem4.iconResId = R.drawable.btn_delete_icon;
        blGrildItem4.setNameResId(R.string.delete);
        list.add(blGrildItem4);

        // The scene's name is the dialog title, unlike the shortcut menu, which passes a null
        // title.
        BLGrildAlert.showAlert(mContext, sceneData.getName(), list, new BLGrildAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        toEditSceneContentActivity(sceneData);
                        break;
                    case 1:
                        toEditSencenActivity(sceneData);
                        break;
                    case 2:
                        new CopySceneTask().execute(sceneData);
                        break;
                    case 3:
                        deleteScene(sceneData);
                        break;
                    default:
                        break;
                }

            }
        }).show();
    }

    /**
     * Builds a three-item menu: index 0 opens the control screen through toShortcutInfoActivity, 1
     * opens ShortcutEditActivity, and 2 asks before deleting. The switch also maps 3 to
     * creatDeskTop and 4 to shortcutShare.
     */
    private void shortcutLogClick(final ShortcutData shortcutData) {
        List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
        BLGrildAlert.BLGrildItem blGrildItem1 = new BLGrildAlert.BLGrildItem();
        blGrildItem1.iconResId = R.drawable.btn_control_home_selector;
        blGrildItem1.setNameResId(R.string.control_info);
        list.add(blGrildItem1);

        BLGrildAlert.BLGrildItem blGrildItem5 = new BLGrildAlert.BLGrildItem();
        blGrildItem5.iconResId = R.drawable.btn_amend_selector;
        blGrildItem5.setNameResId(R.string.amend_info);
        list.add(blGrildItem5);

        BLGrildAlert.BLGrildItem blGrildItem2 = new BLGrildAlert.BLGrildItem();
        blGrildItem2.iconResId = R.drawable.btn_delete_selector;
        blGrildItem2.setNameResId(R.string.delete);
        list.add(blGrildItem2);

        BLGrildAlert.showAlert(mContext, null, list, new BLGrildAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        toShortcutInfoActivity(shortcutData);
                        break;
                    case 1:
                        toEditShortcutActivity(shortcutData);
                        break;
                    case 2:
                        deleteShortcut(shortcutData);
                        break;
                    case 3:
                        creatDeskTop(shortcutData);
                        break;
                    case 4:
                        shortcutShare(shortcutData);
                        break;
                    default:
                        break;
                }

            }
        }).show();
    }

    /**
     * Looks up the device by the shortcut's MAC and passes both the device and the shortcut as
     * extras. onActivityResult branches on the result code, not on this request code 99.
     */
    private void toEditShortcutActivity(ShortcutData mShortcutData) {
        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            mControlDevice = manageDeviceDao.queryForId(mShortcutData.getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("INTENT_DEVICE", mControlDevice);
        intent.setClass(mContext, ShortcutEditActivity.class);
        intent.putExtra("INTENT_SHORTCUT", mShortcutData);
        startActivityForResult(intent, 99);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 99 must come with a non-null data intent holding the edited ShortcutData
        // under shortcutData. That row's cached icon is cleared, so the next getView loads the
        // image file again instead of showing the old bitmap.
        switch (resultCode) {
            case 99:
                ShortcutData mData = (ShortcutData) data.getSerializableExtra("shortcutData");
                if (mData != null && mShortcutListAdapter != null) {
                    mShortcutListAdapter.updateBitMaps(mData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shortcut share
     */
    private void shortcutShare(final ShortcutData shortcutData) {
        // DeviceUit resolves the device by MAC, and it must be non-null here. Non-IR devices share
        // the device icon, a file named after the MAC passed through CommonUnit.removeColon with a
        // .png suffix in DEVICE_ICON_PATH.
        ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData.getDeviceMac());
        // Device types 10027, 10028 and 10002 share the icon of their IR sub table entry
        if (manageDevice.getDeviceType() != DeviceType.RM_HOME && manageDevice.getDeviceType() != DeviceType.RM_PRO
            && manageDevice.getDeviceType() != DeviceType.RM2) {
            String imagePath = Settings.DEVICE_ICON_PATH + File.separator
                               + CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
            showShareDialog(imagePath, manageDevice.getDeviceName());
        } else {
            // For IR devices the shortcut's action is the id of an IR sub-table row. The shared
            // image lies in a per-device folder under IR_DATA_PATH. If no row has that id, no
            // dialog is shown.
            try {
                SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
                SubIRTableData subIRTableData = mSubIRTableDataDao.queryForId(shortcutData.getAction());
                if (subIRTableData != null) {
                    String imagePath = Settings.IR_DATA_PATH + File.separator
                                       + CommonUnit.removeColon(manageDevice.getDeviceMac())
                                       + File.separator + subIRTableData.getIcon();
                    showShareDialog(imagePath, subIRTableData.getName());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Item order fixes whichButton: 0 to 3 call the four ShareUnit methods in the order the items
     * were added. The fourth target takes only the image path, while the first three also get the
     * name.
     */
    private void showShareDialog(final String imagePath, final String name) {
        List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
        BLGrildAlert.BLGrildItem blGrildItem1 = new BLGrildAlert.BLGrildItem();
        blGrildItem1.iconResId = R.drawable.btn_sina_selector;
        blGrildItem1.setNameResId(R.string.share_to_sina);
        list.add(blGrildItem1);

        BLGrildAlert.BLGrildItem blGrildItem2 = new BLGrildAlert.BLGrildItem();
        blGrildItem2.iconResId = R.drawable.btn_wx_selector;
        blGrildItem2.setNameResId(R.string.share_to_weixin);
        list.add(blGrildItem2);

        BLGrildAlert.BLGrildItem blGrildItem3 = new BLGrildAlert.BLGrildItem();
        blGrildItem3.iconResId = R.drawable.btn_wxpy_selector;
        blGrildItem3.setNameResId(R.string.share_to_weixin_sns);
        list.add(blGrildItem3);

        BLGrildAlert.BLGrildItem qqItem = new BLGrildAlert.BLGrildItem();
        qqItem.iconResId = R.drawable.btn_qq_selector;
        qqItem.setNameResId(R.string.share_to_qq);
        list.add(qqItem);
        final ShareUnit shareUnit = new ShareUnit(mContext);
        BLGrildAlert.showAlert(mContext,
                               getString(R.string.hint), list, new BLGrildAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                shareUnit.shareToSinaWeiBo(imagePath, name);
                                break;
                            case 1:
                                shareUnit.shareToWeixin(imagePath, name);
                                break;
                            case 2:
                                shareUnit.shareToWeixinSns(imagePath, name);
                                break;
                            case 3:
                                shareUnit.shareToQQ(imagePath);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Ignores the message content. Every message ends the pull refresh and notifies only the scene
     * adapter, because the shortcut adapter is notified from each state reply in
     * GetDataTaskThread.
     */
    class PullRefrshHander extends Handler {

        public PullRefrshHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPullRefreshScrollView.onRefreshComplete();
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the full control screen for the shortcut's device, chosen by device type. Several
     * branches call LoginUnit methods or send a status query instead of starting a screen
     * directly, so the screen depends on what happens in those calls.
     */
    private void toShortcutInfoActivity(ShortcutData shortcutData) {

        try {
            ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData.getDeviceMac());
            // An unknown MAC ends here silently. After this return manageDevice is non-null in
            // every branch below.
            if (manageDevice == null) {
                return;
            }

            // Only RM_HOME with a non-zero action reaches the IR menu here. The action is the id
            // of the IR sub-table row, and if that row is missing, nothing opens.
            if (manageDevice.getDeviceType() == DeviceType.RM_HOME && shortcutData.getAction() != 0) {
                SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(this.getHelper());
                SubIRTableData subIRTableData = null;
                subIRTableData = subIRTableDataDao.queryForId(shortcutData.getAction());
                if (subIRTableData != null) {
                    if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.RM_PRO || manageDevice.getDeviceType() == DeviceType.RM_HOME || manageDevice.getDeviceType() == DeviceType.RM2)) {
                        toRmTempActivity(manageDevice, subIRTableData);
                    }
                }
            } else {
                // Type code 0 opens Sp1ControlActivity directly, with no authentication step
                // first.
                if (manageDevice != null && manageDevice.getDeviceType() == 0x00) {
                    toSp1Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.SP2_10A || manageDevice.getDeviceType() == DeviceType.SP2_16A)) {
                    mLoginUnit.Sp2LoginSdk(manageDevice, mApplication);
                } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.SWITCH1) {
                    toSwitch1Activity(manageDevice);
                } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.SWITCH2) {
                    toSwitch2Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1 || manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1 || manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1
                        || manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2 || manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3)) {
                    toNewSwitchActivity(manageDevice);
                } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.MS3) {
                    toMs3Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.MS4 || manageDevice.getDeviceType() == DeviceType.NEW_MS4)) {
                    toMs4Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A || manageDevice.getDeviceType() == DeviceType.SP16A_IR)) {
                    toSp2HonyarActivity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A)) {
                    toSp2MeterHonyarActivity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A || manageDevice.getDeviceType() == DeviceType.SL_SCENE_B || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800 || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480)) {
                    toSlMainActivity(manageDevice);
                } else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
                    toNewLightControl(manageDevice);
                } else if (manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A || manageDevice.getDeviceType() == DeviceType.SP2_II_10A || manageDevice.getDeviceType() == DeviceType.SP2_II_16A) {
                    // These six plug types go through SPMinLoginSdk, while SP2_10A and SP2_16A
                    // above use Sp2LoginSdk.
                    mLoginUnit.SPMinLoginSdk(manageDevice, mApplication);
                } else if (manageDevice.getDeviceType() == DeviceType.MS3USB_METER || manageDevice.getDeviceType() == DeviceType.MS4_METER || manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER) {
                    // The three meter types share the new-switch status query, and
                    // toNewSwitchActivity sends them to MeterMs4ControlActivity by type code.
                    toNewSwitchActivity(manageDevice);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * loginSp1Rm1 calls this only when the authentication result code is 0. It receives the raw
     * result, whose data GetDataTaskThread parses as an SP1 refresh.
     */
    public interface LoginSp1Rm1Listener {
        void callBack(SendDataResultInfo result);
    }

    /**
     * Authenticates an old-module device through OldModuleAuthUnit. showDialog controls both the
     * progress dialog and the error toasts, so the refresh thread passes false to run silently.
     * listener may be null when only the login itself is wanted, as after a -2 reply in
     * controlSp1Switch.
     */
    private void loginSp1Rm1(final boolean showDialog, final ManageDevice manageDevice, final LoginSp1Rm1Listener listener) {
        Log.i("login_device", "device_name:" + manageDevice.getDeviceName() + "\ndevice_type:" + manageDevice.getDeviceType());
        OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
        oldModuleUnit.startModunleAuth(manageDevice, new com.norvidor.honyar.udp.AsyncTaskCallBack() {

            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                if (showDialog) {
                    myProgressDialog = MyProgressDialog.createDialog(mContext);
                    myProgressDialog.show();
                }
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {

                // Three outcomes: code 0 hands the result to the listener, any other code shows
                // its parsed message, and a null result shows the network error. The toasts appear
                // only when showDialog is true.
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        if (listener != null)
                            listener.callBack(resultData);

                    } else {
                        if (showDialog)
                            CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.getResultCode()));
                    }
                } else {
                    if (showDialog)
                        CommonUnit.toastShow(mContext, R.string.err_network);
                }
                // The dialog exists only when showDialog was true in onPreExecute, so both
                // conditions are checked before dismissing.
                if (showDialog && myProgressDialog != null)
                    myProgressDialog.dismiss();
            }

        });
    }

    /**
     * Confirmation index 0 deletes the scene in DeleteSceneTask, which reloads the list
     * afterwards. Any other choice closes the dialog without changes.
     */
    public void deleteScene(final SceneData sceneData) {
        BLAlert.showAlert(mContext, R.string.delete_scene_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0x00:
                        new DeleteSceneTask().execute(sceneData);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens AddSceneActivity with the scene under INTENT_SCENE and uses a different enter
     * animation from the control screens.
     */
    private void toEditSencenActivity(SceneData sceneData) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_SCENE", sceneData);
        intent.setClass(mContext, AddSceneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
    }


    /**
     * In edit mode a tap opens the same menu as a long press. Otherwise the number of content rows
     * decides: none opens the content editor, exactly one runs ExecuteSceneTask, and two or more
     * go to BLSceneExecutAlert. For example, a scene with three rows goes to the alert.
     */
    private void clickScene(SceneData sceneData) {
        if (!mEditStatus) {
            sceneLongClick(sceneData);
        } else {
            try {
                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
                List<SceneContentData> sceneContentDatas;
                // Queried on the UI thread on every tap, so the decision always reflects the
                // content rows currently stored.
                sceneContentDatas = sceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
                if (sceneContentDatas.isEmpty()) {
                    toEditSceneContentActivity(sceneData);
                } else if (sceneContentDatas.size() == 0x01) {
                    new ExecuteSceneTask(sceneContentDatas).execute();
                } else {
                    new BLSceneExecutAlert().executeScene(mContext, sceneData.getName(), sceneContentDatas, getHelper());
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens SceneEditActivity for the scene's content rows. The scene menu's first item and a tap
     * on an empty scene both lead here.
     */
    private void toEditSceneContentActivity(SceneData sceneData) {
        Intent intent = new Intent();
        intent.setClass(mContext, SceneEditActivity.class);
        intent.putExtra("INTENT_SCENE", sceneData);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Normal-mode tap on a shortcut. IR devices open the IR menu, switch-like devices toggle in
     * place, and the rest log in or query before opening a screen. switchState -1 marks an unknown
     * state and is replaced by the device's stored state first; for example, -1 with a stored 1
     * becomes 1, so the toggle then sends off.
     */
    private void clickShortcut(ShortcutData shortcutData) {
        if (!mEditStatus) {
            shortcutLogClick(shortcutData);
        } else {
            try {
                SubIRTableData subIRTableData = null;
                SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
                // DeviceUit resolves the MAC. An unknown MAC does nothing and shows no toast.
                ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData.getDeviceMac());

                if (manageDevice != null) {
                    if (manageDevice.getDeviceType() == DeviceType.RM_HOME || manageDevice.getDeviceType() == DeviceType.RM_PRO || manageDevice.getDeviceType() == DeviceType.RM2) {
                        // For IR devices the action is the id of the IR sub-table row, and a
                        // missing row opens nothing.
                        subIRTableData = subIRTableDataDao.queryForId(shortcutData.getAction());
                        if (subIRTableData != null) {
                            if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.RM_PRO || manageDevice.getDeviceType() == DeviceType.RM_HOME || manageDevice.getDeviceType() == DeviceType.RM2)) {
                                toRmTempActivity(manageDevice, subIRTableData);
                            }
                        }
                    } else {
                        if (manageDevice != null && manageDevice.getDeviceType() == 0x00) {
                            // Both branches call the same method. The first one only seeds
                            // switchState from the device when the cached value is -1.
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlSp1Switch(manageDevice, shortcutData);
                            } else {
                                controlSp1Switch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.SP2_10A
                                || manageDevice.getDeviceType() == DeviceType.SP2_16A || manageDevice.getDeviceType() == DeviceType.SP2_II_10A || manageDevice.getDeviceType() == DeviceType.SP2_II_16A || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                                || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A || manageDevice.getDeviceType() == DeviceType.SP16A_IR || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                                || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A)) {
                            // Covers every SP2 variant, including the HONYAR and meter ones.
                            // controlSp2Switch then picks the frame format for the exact type.
                            if (shortcutData.switchState == -0x01) {
                                Log.e("qwer", "switchState--11-->" + manageDevice.getSwitchState());
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlSp2Switch(manageDevice, shortcutData);
                            } else {
                                Log.e("qwer", "switchState--22-->" + manageDevice.getSwitchState());
                                controlSp2Switch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.MS3USB_METER || manageDevice.getDeviceType() == DeviceType.MS4_METER || manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER)) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlNewSwitch(manageDevice, shortcutData);
                            } else {
                                controlNewSwitch(manageDevice, shortcutData);
                            }
                        } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.SWITCH1) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlSwitch1Switch(manageDevice, shortcutData);
                            } else {
                                controlSwitch1Switch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.SWITCH2) {
                            // SWITCH2 is not toggled from the grid. It goes through the same
                            // switch login as the info menu.
                            toSwitch2Activity(manageDevice);

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1 || manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1)) {
                            // NEW_SWITCH1 and TOUCH_SWITCH1 toggle in place through
                            // controlNewSwitch, using the shortcut's action as the channel.
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlNewSwitch(manageDevice, shortcutData);
                            } else {
                                controlNewSwitch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2 || manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2)) {
                            // Two- and three-channel new switches are not toggled from the grid.
                            // loginNewSwitch queries their status and then opens their control
                            // screen.
                            loginNewSwitch(manageDevice);
                        } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3) {
                            loginNewSwitch(manageDevice);
                        } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.MS3) {
                            // MS3 toggles the channel named by the action. An action of 6 opens
                            // the MS3 screen instead, after a refresh query.
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlMs3Switch(manageDevice, shortcutData);
                            } else {
                                controlMs3Switch(manageDevice, shortcutData);
                            }
                        } else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.MS4 || manageDevice.getDeviceType() == DeviceType.NEW_MS4) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlMs4Switch(manageDevice, shortcutData);
                            } else {
                                controlMs4Switch(manageDevice, shortcutData);
                            }
                        } else if (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800 || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480 || manageDevice.getDeviceType() == DeviceType.SL_SCENE_A || manageDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                            // SL lights are not toggled from the grid. loginSl checks that they
                            // answer and then opens SlMainControlActivity.
                            loginSl(manageDevice);
                        } else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
                            toNewLightControl(manageDevice);
                        } else if (manageDevice.getDeviceType() == DeviceType.S1) {
                            // The screen opens only from the success callback. No failure callback
                            // is given here, so any failure handling belongs to LoginUnit.
                            mLoginUnit.s1Login(manageDevice, new LoginUnit.LoginCallBack() {
                                @Override
                                public void success(ManageDevice manageDevice) {
                                    toS1Activity(manageDevice);
                                }

                            });
                        } else if (manageDevice.getDeviceType() == DeviceType.M1) {
                            mLoginUnit.m1Login(manageDevice, new LoginUnit.LoginCallBack() {
                                @Override
                                public void success(ManageDevice manageDevice) {
                                    toM1Activity(manageDevice);
                                }

                            });
                        }

                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Confirmation index 0 deletes the shortcut in DeleteShortcutTask. Its onPostExecute reloads
     * the list and starts a state refresh.
     */
    private void deleteShortcut(final ShortcutData shortcutData) {
        BLAlert.showAlert(mContext, R.string.delete_shortcut_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0x00:
                        new DeleteShortcutTask().execute(shortcutData);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the SP2 refresh frame as a reachability check. Only a reply with code 0 opens the SL
     * control screen; other codes show their parsed error, and a null result shows the network
     * error.
     */
    private void loginSl(final ManageDevice manageDevice) {

        BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();

        byte[] senData = blNetworkDataParse.BLSP2RefreshBytes();
        String sendData = BLNetworkParser.setData(manageDevice, senData);
        // Creates the shared NetUnit on first use. Every control path here repeats this check
        // before sending.
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(mContext);
                mMyProgressDialog.setMessage(R.string.logining);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // The dialog is dismissed before the reply is parsed, so it closes on every
                // outcome.
                mMyProgressDialog.dismiss();

                ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);

                if (byteResult != null && byteResult.getCode() == 0) {
                    if (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A || manageDevice.getDeviceType() == DeviceType.SL_SCENE_B || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800 || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                        toSlMainActivity(manageDevice);
                    }
                } else if (byteResult != null) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
            }

        });

    }

    /**
     * Publishes the device through the static RmtApplaction.mControlDevice before starting the
     * screen. No device extra is put on the intent.
     */
    private void toS1Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(mContext, S1HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    private void toM1Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(mContext, M1HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * As with the other screens opened without extras, the device reaches SlMainControlActivity
     * only through the static control device.
     */
    private void toSlMainActivity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(mContext, SlMainControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Queries a NEW_LIGHT_A light through a new DataSendUtils instead of the shared NetUnit. The
     * reply decides which screen opens and fills the device's colour temperature, brightness,
     * switch code and sceen mode.
     */
    private void toNewLightControl(final ManageDevice manageDevice) {
        DataSendUtils mDataSendUtils = new DataSendUtils();
        String data = BLNetworkParser.setData(manageDevice, mBLHonyarDataParse.getNewLightA());
        // The dialog is created here, outside the callbacks, so onPreExecute and onPostExecute
        // share one instance and the dialog can be dismissed on every path.
        MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
        mDataSendUtils.sendData(data, new AsyncTaskSdkCallBack() {

            @Override
            public void onPreExecute() {
                mMyProgressDialog.setCanceledOnTouchOutside(false);
                mMyProgressDialog.setMessage(getString(R.string.logining));
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String resultData) {
                if (resultData != null) {
                    ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, resultData);
                    if (byteResult == null) {
                        CommonUnit.toastShow(mContext, R.string.err_network);
                    } else if (byteResult.getCode() == 0x00) {
                        // A success reply with null data closes the dialog without opening a
                        // screen or showing a toast.
                        if (byteResult.getData() != null) {
                            String rgb_led_get = CommonUnit.byteToStr(byteResult.getData());
                            // Takes characters 24 and 25 of the hex text, so the text must be at
                            // least 26 characters long. 02 opens SceneLightAContral, 03 opens
                            // BeltLampControl, and any other value opens nothing.
                            String lightType = rgb_led_get.substring(24, 26);
                            Log.i("DeviceList", "rgb_led_get" + rgb_led_get + "type=" + lightType);
                            if (lightType.equals("02")) {
                                // The data goes through CommonUnit.packageV2Data before
                                // paraseNewLightA, as in the other V2 reply parsers here. The
                                // parsed values are copied onto the device before it is published.
                                byte[] data = CommonUnit.packageV2Data(byteResult.getData());
                                NewLightA newLightA = mBlHonyarDataParse.paraseNewLightA(data);

                                manageDevice.setHonyarNewLight_colorTemp(newLightA.tempColor);
                                manageDevice.setHonyarNewLight_bright(newLightA.bright);
                                manageDevice.setHonyarNewLight_switchCode(newLightA.switchCode);
                                manageDevice.setHonyarNewLight_sceenMode(newLightA.sceenMode);
                                RmtApplaction.mControlDevice = manageDevice;//切换设备
                                Intent intent = new Intent(mContext, SceneLightAContral.class);
                                startActivity(intent);
                            } else if (lightType.equals("03")) {
                                byte[] data = CommonUnit.packageV2Data(byteResult.getData());
                                NewLightA newLightA = mBlHonyarDataParse.paraseNewLightA(data);

                                manageDevice.setHonyarNewLight_colorTemp(newLightA.tempColor);
                                manageDevice.setHonyarNewLight_bright(newLightA.bright);
                                // The 03 type also copies sexiang and baohedu, which the 02 branch
                                // leaves untouched.
                                manageDevice.setHonyarNewLight_sexiang(newLightA.sexiang);
                                manageDevice.setHonyarNewLight_baohedu(newLightA.baohedu);
                                manageDevice.setHonyarNewLight_switchCode(newLightA.switchCode);
                                manageDevice.setHonyarNewLight_sceenMode(newLightA.sceenMode);

                                RmtApplaction.mControlDevice = manageDevice;//切换设备
                                Intent intent = new Intent(mContext, BeltLampControl.class);
                                startActivity(intent);


                                Log.i("DeviceList", "rgb_led_statue" + newLightA.sexiang);
                            }
                        }

                    } else {
                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
                    }
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
                // Reached on every path of the callback, including the error toasts.
                mMyProgressDialog.dismiss();
            }
        });
    }

	/**
	 * Toggles an SP1 plug: a switchState of 1 sends 0, and any other value sends 1. The shortcut
	 * stores the new state only after a reply with code 0. The grid is notified in every case, so
	 * the indicator shows the stored value.
	 */
	private void controlSp1Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		int switchState;
		byte[] sendData;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		if(shortcutData.switchState == 1){
			switchState = 0;
			sendData = cmd.BLSP1SwitchControlBytes(0);
		}else{
			switchState = 1;
			sendData = cmd.BLSP1SwitchControlBytes(1);
		}
		String netData = BLNetworkParser.setData(manageDevice, sendData);
		if(mApplication.mNetUnit == null){
    		mApplication.mNetUnit = new NetUnit();
    	}
		// Copied into a final local so the callback can read it after this method has returned.
		final int newSwitchState = switchState;
		mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.controling);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(String result) {
				myProgressDialog.dismiss();
				// Parsed against the static mControlDevice, which the first statement of this
				// method set to manageDevice.
				ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
				if(byteResult != null){
					if(byteResult.getCode() == 0){
						shortcutData.switchState = newSwitchState;
						if(newSwitchState == 1){
							CommonUnit.toastShow(mContext, R.string.switch_on);
						}else{
							CommonUnit.toastShow(mContext, R.string.switch_off);
						}
					}else if(byteResult.getCode() == -2){
						// device is locked: log in again
						shortcutData.switchState = -1;
						// switchState is now -1, so the next tap first replaces it with the
						// device's stored state in clickShortcut.
						loginSp1Rm1(true, manageDevice, null);
					}else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
					}
				}else{
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				mShortcutListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Builds one of four frame formats, chosen by device type, and toggles the state. For the
	 * first group with night status off, states 0 and 2 go to 3 and states 1 and 3 go to 0, using
	 * mode argument 1. With night status on, states 1 and 3 go to 0 and anything else goes to 1,
	 * using mode argument 2.
	 */
	private void controlSp2Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		byte[] sendData = null;
		String netData;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		if((manageDevice != null && manageDevice.getDeviceType() == DeviceType.SP2_II_10A)
				||manageDevice.getDeviceType() == DeviceType.SP2_II_16A
				|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
				|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
				|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
				|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A){
			// Night status is stored per device MAC in SettingUnit. For example, switchState 2
			// with night status off sends state 3, and a success stores 3, which the toast and the
			// grid both treat as on.
			boolean isNightStatus = mSettingUnit.getNightStatus(manageDevice.getDeviceMac());
			if(isNightStatus){
				if(shortcutData.switchState==3||shortcutData.switchState==1){
					mSwitchState=0;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,2);
				}else{
					mSwitchState=1;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,2);
				}
			}else{
				if(shortcutData.switchState==3){
					mSwitchState=0;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}else if(shortcutData.switchState==2){
					mSwitchState=3;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}else if(shortcutData.switchState==1){
					mSwitchState=0;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}else if(shortcutData.switchState==0){
					mSwitchState=3;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}
			}
			netData = BLNetworkParser.setData(manageDevice, sendData);
		}else if(manageDevice != null && ((manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A)
					|| (manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A)
					|| (manageDevice.getDeviceType() == DeviceType.SP16A_IR))){
			boolean isNightStatus = mSettingUnit.getNightStatus(shortcutData.getDeviceMac());
			// Day mode sends the channel 1 command from the MS4 builder and records k1 on the
			// device at once, before any reply arrives.
			if(!isNightStatus){
				if(shortcutData.switchState == 1){
					mSwitchState = 0;
					manageDevice.setHonyarMs4State_k1(0);
				}else{
					mSwitchState = 1;
					manageDevice.setHonyarMs4State_k1(1);
				}
				netData = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.honyarMs4SwitchControlState(1, mSwitchState));
			}else{
				// raw switch frame with its precomputed checksum
				String num = "";
				if(shortcutData.switchState == 1){
					mSwitchState = 0;
					num = "b4c0";
				}else{
					mSwitchState = 1;
					num = "b5c0";
				}
				// Example: switchState 1 gives mSwitchState 0, so the text is a5a55a5a, then b4c0,
				// then 0200030001010, then 0. CommonUnit.parseStringToByte turns that text into
				// the payload before framing.
				String info = "a5a55a5a"+num+"0200030001010"+mSwitchState;
				netData = BLNetworkParser.setData(mApplication.mControlDevice, CommonUnit.parseStringToByte(info));
			}
		}else if(manageDevice != null && (manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A)
				|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A){
			// The HONYAR meter plugs always use the channel 1 command from the MS4 builder,
			// without a night-status check.
			if(shortcutData.switchState == 1){
				mSwitchState = 0;
				manageDevice.setHonyarMs4State_k1(0);
			}else{
				mSwitchState = 1;
				manageDevice.setHonyarMs4State_k1(1);
			}

			netData = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.honyarMs4SwitchControlState(1, mSwitchState));
		}else {
			// The remaining SP2 plugs use the one-argument BLSP2SwitchControlBytes with 0 or 1.
			if(shortcutData.switchState == 1){
				mSwitchState = 0;
				sendData = cmd.BLSP2SwitchControlBytes(0);
			}else{
				mSwitchState = 1;
				sendData = cmd.BLSP2SwitchControlBytes(1);
			}
			netData = BLNetworkParser.setData(manageDevice, sendData);
		}
		// Captured before sending, because another call can overwrite mSwitchState before this
		// reply arrives.
		final int newSwitchState = mSwitchState;
		if(mApplication.mNetUnit == null){
    		mApplication.mNetUnit = new NetUnit();
    	}
		mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.controling);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(String result) {
				myProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
				if(byteResult != null){
					if(byteResult.getCode() == 0){
						// Uses the target state captured when this command was sent, so a later
						// call to this method does not change it.
						shortcutData.switchState = newSwitchState;
						Log.e("qwer", "mSwitchState="+newSwitchState);
						// State 3, the night-off on state from the first group, also counts as on
						// in the toast.
						if(newSwitchState == 1 || newSwitchState == 3){
							CommonUnit.toastShow(mContext, R.string.switch_on);
						}else{
							CommonUnit.toastShow(mContext, R.string.switch_off);
						}
					}else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
					}
				}else{
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				mShortcutListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The shortcut's action is the channel. An action of 6 sends a refresh query and opens the MS3
	 * screen on success; any other value goes to honyarMs3SwitchControl with the toggled state.
	 * The refresh thread reads actions 0 to 3 back as k1, k2, k3 and usb.
	 */
	private void controlMs3Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		BLHonyarDataParse ms3 = new BLHonyarDataParse();
		byte[] sendData;
		String netData;
		int switchState;
		if(shortcutData.switchState == 1){
			switchState = 0;
		}else{
			switchState = 1;
		}
		int subID = (int) shortcutData.getAction();
		if(subID == 6){
			cmd = BLNetworkDataParse.getInstance();
			
			// The SP2 refresh frame serves only as a reachability check before the screen opens.
			// The reply content is not parsed.
			sendData = cmd.BLSP2RefreshBytes();
			netData = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
				MyProgressDialog mMyProgressDialog;
				@Override
				public void onPreExecute() {
					mMyProgressDialog = MyProgressDialog.createDialog(mContext);
					mMyProgressDialog.setMessage(R.string.logining);
					mMyProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					mMyProgressDialog.dismiss();
					ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, result);
					if(byteResult != null && byteResult.getCode() == 0){
						toMs3Activity(manageDevice);
					}else if(byteResult != null){
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}
			});
		}else{
			// Example: action 2 with switchState 0 sends honyarMs3SwitchControl(2, 1), and a
			// success stores 1 on the shortcut.
			sendData = ms3.honyarMs3SwitchControl(subID, switchState);
			netData = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			final int newSwitchState = switchState;
			mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(R.string.controling);
					myProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					myProgressDialog.dismiss();
					ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
					if(byteResult != null){
						if(byteResult.getCode() == 0){
							shortcutData.switchState = newSwitchState;
							if(newSwitchState == 1){
								CommonUnit.toastShow(mContext, R.string.switch_on);
							}else{
								CommonUnit.toastShow(mContext, R.string.switch_off);
							}
						}else {
							CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
						}
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
					mShortcutListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * An action of 7 opens the MS4 screen through toMs4Activity, which queries status first. Other
	 * actions are channel numbers for honyarMs4SwitchControlState, and the refresh thread maps
	 * actions 1 to 4 to k1 to k4. For example, action 3 with switchState 1 sends (3, 0).
	 */
	private void controlMs4Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		BLHonyarDataParse ms4 = new BLHonyarDataParse();
		byte[] sendData;
		String netData;
		int switchState;
		if(shortcutData.switchState == 1){
			switchState = 0;
		}else{
			switchState = 1;
		}
		int subID = (int) shortcutData.getAction();
		if(subID == 7){
			toMs4Activity(manageDevice);
		}else{
			sendData = ms4.honyarMs4SwitchControlState(subID, switchState);
			netData = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			final int newSwitchState = switchState;
			mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(R.string.controling);
					myProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					myProgressDialog.dismiss();
					ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
					if(byteResult != null){
						if(byteResult.getCode() == 0){
							shortcutData.switchState = newSwitchState;
							if(newSwitchState == 1){
								CommonUnit.toastShow(mContext, R.string.switch_on);
							}else{
								CommonUnit.toastShow(mContext, R.string.switch_off);
							}
						}else {
							CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
						}
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
					mShortcutListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Same shape as controlMs4Switch, but the frame comes from setHonyarSwitchControlState, and
	 * action 7 opens the screen through toNewSwitchActivity. Only the shortcut's switchState
	 * changes on success; the device's k states stay as they were.
	 */
	private void controlNewSwitch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		BLHonyarDataParse cmdNew = new BLHonyarDataParse();
		byte[] sendData;
		String netData;
		int switchState;
		if(shortcutData.switchState == 1){
			switchState = 0;
		}else{
			switchState = 1;
		}
		int subID = (int) shortcutData.getAction();
		if(subID == 7){
			toNewSwitchActivity(manageDevice);
		}else{
			sendData = cmdNew.setHonyarSwitchControlState(subID, switchState);
			netData = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			final int newSwitchState = switchState;
			mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(R.string.controling);
					myProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					myProgressDialog.dismiss();
					ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
					if(byteResult != null){
						if(byteResult.getCode() == 0){
							shortcutData.switchState = newSwitchState;
							if(newSwitchState == 1){
								CommonUnit.toastShow(mContext, R.string.switch_on);
							}else{
								CommonUnit.toastShow(mContext, R.string.switch_off);
							}
						}else {
							CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
						}
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
					mShortcutListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Queries the new-switch status. On success it opens NewSwitch3Activity for NEW_SWITCH3 and
	 * NewSwitch2Activity for any other type, so TOUCH_SWITCH2, which clickShortcut also routes
	 * here, gets NewSwitch2Activity.
	 */
	private void loginNewSwitch(final ManageDevice manageDevice){
		String netData;
		BLHonyarDataParse cmdHonyar = new BLHonyarDataParse();  
		byte[] sendData = cmdHonyar.getHonyarNewSwitchStatusBytes(); 
		netData = BLNetworkParser.setData(manageDevice, sendData);
		if(mApplication.mNetUnit == null){
    		mApplication.mNetUnit = new NetUnit();
    	}
		mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}
			@Override
			public void onPostExecute(String result) {
				mMyProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, result);
				if(byteResult != null && byteResult.getCode() == 0){
					mApplication.mControlDevice = manageDevice;
					Intent intent = new Intent();
					if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3){
						intent.setClass(mContext, NewSwitch3Activity.class);
					}else{
						intent.setClass(mContext, NewSwitch2Activity.class);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}else if(byteResult != null){
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
				}else{
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}

	/**
	 * Reloads both lists from the database on the UI thread, then starts a state refresh. The
	 * receiver starts another refresh whenever an INTENT_SHORTCUT_UPDATE broadcast arrives. That
	 * path reuses the lists already loaded and does not query them again.
	 */
	public void onResume() {
		super.onResume();

		queryShortcutList();
		querySceneList();

		new GetDataTaskThread().start();

		// Starts the analytics session. onPause ends it, so the calls stay paired.
		MobclickAgent.onResume(this);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("INTENT_SHORTCUT_UPDATE")) {
					new GetDataTaskThread().start();
					Log.e("qwer", "---------onresum----------");
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("INTENT_SHORTCUT_UPDATE");
		// Registered through mContext, which is this activity, and unregistered in onPause. A new
		// receiver object is registered on each resume, so each registration has exactly one
		// matching unregister.
		mContext.registerReceiver(mReceiver, mFilter);
	}

	public void onPause() {
		super.onPause();

		// Unregisters the receiver created in the matching onResume. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, and the
		// resume-before-pause order keeps that from happening.
		mContext.unregisterReceiver(mReceiver);

		MobclickAgent.onPause(this);
	}

	// ======================================================================
	// Control switch
	// ======================================================================
	private void controlSwitch1Switch(ManageDevice manageDevice, final ShortcutData shortcutData) {
	    
	    mApplication.mControlDevice = manageDevice;
	    BLNetworkDataParse.getInstance();
	    BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
	    int newSwitchState = 0;
	    byte[] blData;
	    if (shortcutData.switchState == 1) {
            newSwitchState = 0;
            blData = blHoneyWellDataParse.honyWellSwitchControl(0, 0);
        } else {
            newSwitchState = 1;
            blData = blHoneyWellDataParse.honyWellSwitchControl(0, 1);
        }

        String data = BLNetworkParser.setData(manageDevice, blData);
        
        if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}

        // Final copy of the target state for the callback. The callback parses against the static
        // control device set at the top of this method.
        final int newSwitchState2 = newSwitchState;
        
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog
				.createDialog(mContext);
				myProgressDialog.setMessage(R.string.controling);
				myProgressDialog.show();
			}

			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(
                        RmtApplaction.mControlDevice, returnMSG);
				
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
					    shortcutData.switchState = newSwitchState2;
					    if (newSwitchState2 == 1) {
					        CommonUnit.toastShow(mContext,R.string.switch_on);
                        } else {
                            CommonUnit.toastShow(mContext,R.string.switch_off);
                        }
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit
								.parser(mContext, byteResult.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				mShortcutListAdapter.notifyDataSetChanged();
			}
		});
    }

	// ======================================================================
	// Query device state
	// ======================================================================

	public interface QuerySwitchListener {
		/**
		 * Receives a reply only when its code is 0. The query methods report failures to no one,
		 * so a failed query leaves the shortcut's state as it was.
		 */
		public void callBack(ByteResult resultData);
	}

	public interface QuerySp2Rm2Listener {
		/**
		 * Same contract as QuerySwitchListener, used only by QuerySp2Rm2State.
		 */
		public void callBack(ByteResult resultData);
	}

	/**
	 * 查询SP2 RM2的状态
	 */
	private void QuerySp2Rm2State(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySp2Rm2Listener querySp2Rm2Listener) {
		// The five listed type codes get the MS4 status frame, and every other type gets the SP2
		// refresh frame. The caller's listener parses the reply with the matching parser.
		byte[] blData;
		if (manageDevice != null && manageDevice.getDeviceType() == 0x4f39
				|| manageDevice.getDeviceType() == 0x4f3a
				|| manageDevice.getDeviceType() == 0x4f5a
				|| manageDevice.getDeviceType() == 0x4f18
				|| manageDevice.getDeviceType() == 0x4f19) {
			blData = mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes();
		} else {
			blData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		}

		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			// Failures end silently. With showDialog the dialog is still dismissed, but no toast
			// is shown.
			public void onPostExecute(String returnMSG) {
				Log.e("qwer", "returnMSG=" + returnMSG);
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySp2Rm2Listener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 查询switch的状态
	 */
	private void QuerySwitchState(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		// Sends the SP2 refresh frame for any type. GetDataTaskThread uses it for SWITCH1,
		// SWITCH2, SL and MS3 devices and parses each reply with the parser for that type.
		byte[] blData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Queries the state through the SDK sender (getNewLightA).
	 */
	private void QueryNewSlState(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		// Goes through a new DataSendUtils instead of the shared NetUnit, matching
		// toNewLightControl. The listener receives the reply only on code 0.
		DataSendUtils mDataSendUtils = new DataSendUtils();
		byte[] blData = mBLHonyarDataParse.getNewLightA();
		String data = BLNetworkParser.setData(manageDevice, blData);
		mDataSendUtils.sendData(data, new AsyncTaskSdkCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	private void QueryMs4State(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		// Sends the MS4 status frame built by mBLHonyarDataParse. GetDataTaskThread parses the
		// reply with parseHonyarMs4info after packageV2Data.
		byte[] blData = mBLHonyarDataParse.gethonyarMs4SwitchStatusBytes();
		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 查询switch的状态
	 */
	private void QueryNewSwitchState(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		// Sends the new-switch status frame. It is used for touch switches, new switches and the
		// three meter types, whose listeners parse the reply with parseHonyarNewSwitchinfo.
		byte[] blData = mBLHonyarDataParse.getHonyarNewSwitchStatusBytes();
		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}
	// ======================================================================
	// Start control screen
	// ======================================================================

	private void toRmTempActivity(ManageDevice manageDevice, final SubIRTableData subIRTableData) {
		// Passes the IR sub-table row and the device as extras and also publishes the device
		// through the static control device.
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM", subIRTableData);
		intent.putExtra("INTENT_DEVICE", manageDevice);
		intent.setClass(mContext, RmMenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSp1Activity(ManageDevice manageDevice) {
		// Opens the SP1 screen directly. Unlike the MS4 and new-switch screens, it is not preceded
		// by a status query.
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Sp1ControlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toMs3Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Ms3ControlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * Queries MS4 status first and opens Ms4ControlActivity only after a code 0 reply. The device
	 * goes both as an extra and as the static control device. The logged reply is built with
	 * packageV2Data only for the log.
	 */
	private void toMs4Activity(final ManageDevice manageDevice) {
		BLHonyarDataParse blDataParse = new BLHonyarDataParse();
		byte[] data = blDataParse.gethonyarMs4SwitchStatusBytes();
		String netData = BLNetworkParser.setData(manageDevice, data);
		Log.e("gucdxj", "send" + netData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					Log.e("gucdxj",
							"returnMSG=" + CommonUnit.packageV2Data(byteResult.getData()));
				}
				if (byteResult != null && byteResult.getCode() == 0) {
					mApplication.mControlDevice = manageDevice;

					Intent intent1 = new Intent();
						intent1.setClass(mContext, Ms4ControlActivity.class);
						intent1.putExtra("INTENT_HONYAR_MS4", manageDevice);
					startActivity(intent1);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					if (byteResult != null) {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit
								.parser(mContext, byteResult.getCode()));
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}
			}
		});

	}

	private void toSp2HonyarActivity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		// Type code 0x4f5A opens SP16AIRControlActivity, and every other type opens
		// Sp2HonyarControlActivity. Both screens get the device under INTENT_HONYAR_MS4.
		if (manageDevice.getDeviceType() == 0x4f5A) {
			intent.setClass(mContext, SP16AIRControlActivity.class);
		} else {
			intent.setClass(mContext, Sp2HonyarControlActivity.class);
		}

		intent.putExtra("INTENT_HONYAR_MS4", manageDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSp2MeterHonyarActivity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		// Opens the meter plug screen directly, with the device as an extra and as the static
		// control device.
		intent.setClass(mContext, Sp2MeterHonyarControlActivity.class);
		intent.putExtra("INTENT_HONYAR_MS4", manageDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSwitch1Activity(final ManageDevice manageDevice) {
		// Identical to toSwitch2Activity: both hand the device to SwitchLoginSdk, which decides
		// what happens next.
		mLoginUnit.SwitchLoginSdk(manageDevice, mApplication);
	}

	private void toSwitch2Activity(final ManageDevice manageDevice) {
		mLoginUnit.SwitchLoginSdk(manageDevice, mApplication);
	}

	/**
	 * Queries new-switch status and, on success, picks the screen by raw type code. 0x4f37 opens
	 * TouchSwitch1Activity, 0x4ee6 NewSwitch1Activity, 0x4eee NewSwitch2Activity, 0x4eef
	 * NewSwitch3Activity, and the three codes in the last branch MeterMs4ControlActivity.
	 */
	private void toNewSwitchActivity(final ManageDevice manageDevice) {
		BLHonyarDataParse blDataParse = new BLHonyarDataParse();
		byte[] data = blDataParse.getHonyarNewSwitchStatusBytes();
		String netData = BLNetworkParser.setData(manageDevice, data);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult mByteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (mByteResult != null && mByteResult.getCode() == 0) {
					mApplication.mControlDevice = manageDevice;
					Intent intent = new Intent();

					if (manageDevice.getDeviceType() == 0x4f37) {
						intent.setClass(mContext, TouchSwitch1Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4f38) {
						// no target class is set for this type
					} else if (manageDevice.getDeviceType() == 0x4ee6) {
						intent.setClass(mContext, NewSwitch1Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4eee) {
						intent.setClass(mContext, NewSwitch2Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4eef) {
						intent.setClass(mContext, NewSwitch3Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4f1b
							|| manageDevice.getDeviceType() == 0x4ef7
							|| manageDevice.getDeviceType() == 0x4ef6) {
						intent.setClass(mContext, MeterMs4ControlActivity.class);
					}

					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					if (mByteResult != null) {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit
								.parser(mContext, mByteResult.getCode()));
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}
			}
		});
	}

	/**
	 * Loads only scenes with folder id 0. The list is cleared before the query, so an SQLException
	 * from the query leaves it empty, while one from creating the DAO leaves it unchanged.
	 */
	private void querySceneList() {
		try {
			SceneDataDao dataDao = new SceneDataDao(getHelper());
			mSceneList.clear();
			mSceneList.addAll(dataDao.querySceneByFolderId(0L));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the activity, so two calls cannot interleave their clear and addAll.
	 * GetDataTaskThread reads the list without taking this lock.
	 */
	private synchronized void queryShortcutList() {
		try {
			ShortcutDataDao dataDao = new ShortcutDataDao(getHelper());
			mShortcutList.clear();
			mShortcutList.addAll(dataDao.queryShortByFolderId(0L));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add an icon that opens
	 * WidgetDefalutActivty with the shortcut id, the device id and, for IR shortcuts, the action.
	 * Every exception is caught and printed. A null IR row or a failure while loading or scaling
	 * the icon ends without a broadcast or a toast.
	 */
	private void creatDeskTop(ShortcutData data){
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			ManageDevice tempManageDevice = manageDeviceDao.queryForId(data.getDeviceMac());
			if(tempManageDevice!=null){
				// A non-zero action means an IR shortcut, which uses the IR row's icon and name.
				// Action 0 uses the device icon and the device name.
				if(data.getAction()!= 0){
					SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
					SubIRTableData mSubIRTableData = mSubIRTableDataDao.queryForId(data.getAction());
				
					final File fileicon = new File(Settings.IR_DATA_PATH+File.separator+
							CommonUnit.removeColon(tempManageDevice.getDeviceMac())+File.separator+mSubIRTableData.getIcon());
					Bitmap iconbm = BitmapUtil.getBitmapFromFile(fileicon);
					
					DisplayMetrics metric = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metric);
			        // Low and medium density get a 48 px icon, and every other density gets 96 px.
			        // For example, densityDpi 160 gives 48 by 48, and 320 gives 96 by 96.
			        if(metric.densityDpi==DisplayMetrics.DENSITY_LOW||metric.densityDpi==DisplayMetrics.DENSITY_MEDIUM){
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 48, 48, true);
			        }else{
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 96, 96, true);
			        }
					Intent iconIntent = new Intent();
					iconIntent.setClass(mContext, WidgetDefalutActivty.class);
					iconIntent.setAction(Intent.ACTION_VIEW); 
					iconIntent.putExtra(Intent.EXTRA_UID, data.getId()); 
					iconIntent.putExtra("INTENT_DEVICE", tempManageDevice.getId()); 
					iconIntent.putExtra("INTENT_SUB_RM", data.getAction()); 
					Intent showintent = new Intent();
					showintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, iconIntent);
					showintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mSubIRTableData.getName());
					showintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconbm);
					// duplicate false asks the launcher not to add a second icon with the same
					// name.
					showintent.putExtra("duplicate",false);
					showintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				
					// The success toast is shown just before the broadcast is sent, so it appears
					// whether or not the launcher accepts the shortcut.
					Toast.makeText(mContext,R.string.create_success,Toast.LENGTH_SHORT).show();
					mContext.sendBroadcast(showintent);
				}else{
					// Device shortcuts take the icon from DEVICE_ICON_PATH, named after the MAC,
					// and put no INTENT_SUB_RM extra on the launch intent.
					final File fileicon = new File(Settings.DEVICE_ICON_PATH+File.separator+
							CommonUnit.removeColon(tempManageDevice.getDeviceMac())+".png");
					Bitmap iconbm = BitmapUtil.getBitmapFromFile(fileicon);
					DisplayMetrics metric = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metric);
			        if(metric.densityDpi==DisplayMetrics.DENSITY_LOW||metric.densityDpi==DisplayMetrics.DENSITY_MEDIUM){
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 48, 48, true);
			        }else{
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 96, 96, true);
			        }
					Intent iconIntent = new Intent();
					iconIntent.setClass(mContext, WidgetDefalutActivty.class);
					iconIntent.setAction(Intent.ACTION_VIEW); 
					iconIntent.putExtra(Intent.EXTRA_UID, data.getId()); 
					iconIntent.putExtra("INTENT_DEVICE", tempManageDevice.getId()); 
					Intent showintent = new Intent();
					showintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, iconIntent);
					showintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, tempManageDevice.getDeviceName());
					showintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconbm);
					showintent.putExtra("duplicate",false);
					showintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					Toast.makeText(mContext,R.string.create_success,Toast.LENGTH_SHORT).show();
					mContext.sendBroadcast(showintent);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each byte becomes two lowercase hex digits followed by a comma. Integer.toHexString
	 * sign-extends negative bytes to eight digits, so only the last two are kept. For example,
	 * {0x05, (byte) 0x80} gives 05,80, and an empty array gives an empty string.
	 */
	public static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer(); 
        for (int i =0; i < b.length; ++i) { 
                String stmp =Integer.toHexString(b[i]); 
                int len = stmp.length(); 
                if(len==1)
                	buffer.append("0").append(stmp);
                else if(len>2){
                	buffer.append(stmp.substring(len-2,len));
                }else
                	buffer.append(stmp); 
                buffer.append(",");
            }
            return buffer.toString(); 
	}
	/**
	 * Back in normal mode finishes the activity; in edit mode it only returns to normal mode with
	 * fresh adapters. Both paths return true, so the superclass never handles KEYCODE_BACK here.
	 * All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mEditStatus){
				finish();
				return true; 
			}else{
				mEditStatus = true;
				mShortcutListAdapter =  new ShortcutListAdapter(mContext, 0,mShortcutList, getHelper(),mEditStatus);
				mSceneListAdapter = new SceneListAdapter(mContext, 0, mSceneList, getHelper(),mEditStatus);
				mShortcutGridView.setAdapter(mShortcutListAdapter);
				mSceneGridView.setAdapter(mSceneListAdapter);
				mShortcutListAdapter.notifyDataSetChanged();
				mSceneListAdapter.notifyDataSetChanged();
				updateTitleView(mEditStatus);
				return true;
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * Grid adapter for scenes. mStatus false shows the delete badge. The four-argument constructor
	 * leaves mStatus false, so only the five-argument constructor can produce the normal look.
	 */
	public class SceneListAdapter extends ArrayAdapter<SceneData>{

		private LayoutInflater mInflater;
		private Context mContext;
		private int pointsWidth;
		/**
		 * Scales a design height of 192 by the screen width over 612. For example, P_WIDTH 1080
		 * gives 1080 / 612 * 192 = 338.8, truncated to 338 px. A P_WIDTH of 0 gives a height of 0.
		 */
		private int photoHeight = (int)(((float)Settings.P_WIDTH/(float)612)*192);
		private BitmapUtils mBitmapUtils;
		private boolean mStatus;
		private SceneContentDataDao mSceneContentDataDao;
		
		public SceneListAdapter(Context context, int textViewResourceId,
				List<SceneData> objects,DatabaseHelper helper) {
			super(context, 0, objects);
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// Side of each content dot: 5 dp converted to pixels once per adapter.
			pointsWidth = CommonUnit.dip2px(context, 5);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			try {
				mSceneContentDataDao = new SceneContentDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		public SceneListAdapter(Context context, int textViewResourceId,
				List<SceneData> objects,DatabaseHelper helper,boolean status) {
			super(context, 0, objects);
			mContext = context;
			mStatus = status;
			mInflater = LayoutInflater.from(context);
			pointsWidth = CommonUnit.dip2px(context, 5);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			try {
				mSceneContentDataDao = new SceneContentDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Ids are positions, so an item's id changes whenever the list is reloaded in a different
		 * order.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 视图容器类
		 *
		 */
		class ViewHolder {
			FrameLayout sceneLayout;
			LinearLayout subSceneLayout;
			ImageView sceneDel;
			TextView sceneName;
		}
		
		@Override
		public View getView(final int position, View convertView,final ViewGroup parent) {
			// 视图容器对象
			final ViewHolder holder;
			// 通过判断是否可以重用
			if (convertView == null) {
				holder = new ViewHolder();
				// 获取布局文件视图
				convertView = mInflater.inflate(R.layout.scene_list_item_layout, parent, false);
				// 从视图中获取相应控件
				holder.sceneLayout = (FrameLayout) convertView.findViewById(R.id.scene_layout);
				holder.subSceneLayout = (LinearLayout) convertView.findViewById(R.id.sub_scene_layout);
				holder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
				holder.sceneDel = (ImageView) convertView.findViewById(R.id.btn_scene_del);
				// 设置视图Tag对象
				convertView.setTag(holder);
			} else {
				// 如果可以重用，则直接从视图Tag对象中获得
				holder = (ViewHolder) convertView.getTag();
			}
			// Badge visibility is set on every bind, because a recycled view can come from an
			// adapter state where it was shown.
			if(!mStatus){
				holder.sceneDel.setVisibility(View.VISIBLE);
			}else{
				holder.sceneDel.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so a recycled view deletes the scene at its
			// current position. The item is read through the grid's current adapter at click time.
			holder.sceneDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SceneData data = (SceneData)((GridView)parent).getAdapter().getItem(position);
					deleteScene(data);
				}
			});
			
			//重新设置背景图片布局的高
			ViewGroup.LayoutParams params = holder.sceneLayout.getLayoutParams();
			// Only the height changes. The width stays whatever the grid column and the item
			// layout give it.
			params.height = photoHeight;
			holder.sceneLayout.setLayoutParams(params);
			//设置场景名字位置在视图的底部
			holder.sceneName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			//动态读取背景图片
			mBitmapUtils.display(holder.sceneLayout, Settings.SCENE_ICON_PATH+File.separator+getItem(position).getBackground(), new BitmapLoadCallBack<View>() {
				
				@Override
				public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					 holder.sceneLayout.setBackgroundDrawable(new BitmapDrawable(arg2));
				}
				
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					holder.sceneLayout.setBackgroundResource(R.drawable.break_short_cut);
				}
			});
			//设置场景名字
			holder.sceneName.setText(getItem(position).getName());
			//清空子场景显示视图
			holder.subSceneLayout.removeAllViews();
			//根据场景对象读取子场景数量
			try {
				// Adds one dot per content row, so three rows give three dots. The count is read
				// from the database in the loop condition. leftMargin is 5 raw pixels while the
				// dot itself is 5 dp. The layout was emptied just above because a recycled view
				// still holds the previous scene's dots.
				for (int i=0;i<mSceneContentDataDao.querySceneContentBySceneId(getItem(position).getId()).size();i++) {
					//添加子场景显示点
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(pointsWidth,pointsWidth);
					layoutparams.leftMargin = 5;
					ImageView point = new ImageView(mContext);
					point.setBackgroundResource(R.drawable.white_point);
					point.setLayoutParams(layoutparams);
					holder.subSceneLayout.addView(point);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	/**
	 * Grid adapter for shortcuts, with the same status meaning as the scene adapter. Each bind picks
	 * an icon path and a default name from the linked device's type and the shortcut's action, then
	 * writes both back to the shortcut row.
	 */
	public class ShortcutListAdapter extends ArrayAdapter<ShortcutData>{

		private LayoutInflater mInflater;
		/**
		 * Side of the square tile: a design size of 182 scaled by the screen width over 608. For
		 * example, P_WIDTH 1080 gives 1080 / 608 * 182 = 323.3, so the tile is 323 px wide and
		 * high.
		 */
		private int photoHeight = (int)(((float)Settings.P_WIDTH/(float)608)*182);
		/**
		 * Same meaning as in SceneListAdapter. The four-argument constructor leaves it false,
		 * which draws the edit-mode badges.
		 */
		private boolean mStatus;
		private ManageDeviceDao manageDeviceDao;
		private ShortcutDataDao mShortcutDataDao;
		private BitmapUtils mBitmapUtils;
		private SubIRTableDataDao mSubIRTableDataDao;
		
		public ShortcutListAdapter(Context context, int textViewResourceId,
				List<ShortcutData> objects,DatabaseHelper helper) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			try {
				mSubIRTableDataDao = new SubIRTableDataDao(helper);
				manageDeviceDao = new ManageDeviceDao(helper);
				mShortcutDataDao = new ShortcutDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		public ShortcutListAdapter(Context context, int textViewResourceId,
				List<ShortcutData> objects,DatabaseHelper helper,boolean status) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			mStatus = status;
			try {
				mSubIRTableDataDao = new SubIRTableDataDao(helper);
				manageDeviceDao = new ManageDeviceDao(helper);
				mShortcutDataDao = new ShortcutDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView shortcutName;
			FrameLayout shortcutBg;
			ImageView shortcutIcon;
			ImageView shortcutDel;
			ImageView shortcutViewState;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shortcut_list_item_layout, parent, false);
				viewHolder.shortcutName = (TextView) convertView.findViewById(R.id.shortcut_name);
				viewHolder.shortcutBg = (FrameLayout) convertView.findViewById(R.id.shortcut_layout);
				viewHolder.shortcutIcon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
				viewHolder.shortcutDel = (ImageView) convertView.findViewById(R.id.btn_del);
				viewHolder.shortcutViewState = (ImageView) convertView.findViewById(R.id.view_state);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// In edit mode the delete badge replaces the on/off indicator. Normal mode shows the
			// indicator, and the IR branch below hides it again.
			if (!mStatus) {
				viewHolder.shortcutDel.setVisibility(View.VISIBLE);
				viewHolder.shortcutViewState.setVisibility(View.GONE);
			} else {
				viewHolder.shortcutDel.setVisibility(View.GONE);
				viewHolder.shortcutViewState.setVisibility(View.VISIBLE);
			}
			
			// Recreated on every bind so a recycled tile deletes the shortcut now at its position.
			// The item is read through the grid's current adapter at click time.
			viewHolder.shortcutDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShortcutData shortcutData = (ShortcutData) ((GridView)parent).getAdapter().getItem(position);
					deleteShortcut(shortcutData);
				}
			});
			
			
			ViewGroup.LayoutParams layoutParams = viewHolder.shortcutBg.getLayoutParams();
			layoutParams.height = photoHeight;
			layoutParams.width = photoHeight;
			viewHolder.shortcutBg.setLayoutParams(layoutParams);
			// The icon gets the same LayoutParams object as the background, so both take the
			// square size computed above.
			viewHolder.shortcutIcon.setLayoutParams(layoutParams);
			
			viewHolder.shortcutName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			try {
				// Each bind queries the device by MAC and re-reads the shortcut row by id. The
				// re-read row, not the list item, receives the name and image path and is saved at
				// the end, while the list item's switchState drives the indicator.
				ManageDevice manageDevice = manageDeviceDao.queryForId(getItem(position).getDeviceMac());
				ShortcutData mShortcutData = mShortcutDataDao.queryForId(getItem(position).getId());
				if ((manageDevice != null && (manageDevice.getDeviceType() == 0x272B || manageDevice.getDeviceType() == 0x272C
						|| manageDevice.getDeviceType() == 0x2712))) {
					// The three IR type codes show no indicator; their tile shows the icon and
					// name of the IR row named by the action.
					viewHolder.shortcutViewState.setVisibility(View.GONE);
					SubIRTableData subIRTableData = mSubIRTableDataDao.queryForId(getItem(position).getAction());
					if (subIRTableData != null && manageDevice != null) {
						// A failed load falls back to err_no_device. If no IR entry is found,
						// the name is cleared and the no-device icon is shown.
						mBitmapUtils.display(viewHolder.shortcutIcon, Settings.IR_DATA_PATH + File.separator
										+ CommonUnit.removeColon(manageDevice.getDeviceMac())+ File.separator 
										+ subIRTableData.getIcon(), new BitmapLoadCallBack<View>() {
									@Override
									public void onLoadCompleted(View widget, String url,
											Bitmap bitmap,
											BitmapDisplayConfig config,
											BitmapLoadFrom from) {
										ImageView imageWidget = (ImageView) widget;
										imageWidget.setImageBitmap(bitmap);
									}

									@Override
									public void onLoadFailed(View widget, String url,
											Drawable drawable) {
										ImageView imageWidget = (ImageView) widget;
										imageWidget.setImageResource(R.drawable.err_no_device);
									}
								});
						
						
						// A stored name takes priority. An empty name is replaced by the IR row's
						// name and saved, so later binds keep that name even if the IR row is
						// renamed.
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							viewHolder.shortcutName.setText(subIRTableData.getName());
							mShortcutData.setName(subIRTableData.getName());
						} else {
							viewHolder.shortcutName.setText(mShortcutData.getName());
						}
						// The icon path is stored on the row for cache clearing. updateBitMaps
						// later drops this path from both caches.
						mShortcutData.setImgPath(Settings.IR_DATA_PATH + File.separator
								+ CommonUnit.removeColon(manageDevice.getDeviceMac())+ File.separator 
								+ subIRTableData.getIcon());
					} else {
						viewHolder.shortcutName.setText("");
						viewHolder.shortcutIcon.setImageResource(R.drawable.err_no_device);
					}
				} else if ((manageDevice != null && (manageDevice.getDeviceType() == 0
						|| manageDevice.getDeviceType() == 0x2719 || manageDevice.getDeviceType() == 0x271A
						|| manageDevice.getDeviceType() == 0x7919 || manageDevice.getDeviceType() == 0x791A
						|| manageDevice.getDeviceType() == 0x4F39 || manageDevice.getDeviceType() == 0x4F3A
						|| manageDevice.getDeviceType() == 0x4F5A || manageDevice.getDeviceType() == 0x4F18
						|| manageDevice.getDeviceType() == 0x4F19 || manageDevice.getDeviceType() == 0x2778
						|| manageDevice.getDeviceType() == 0x2779 || manageDevice.getDeviceType() == 0x2780
						|| manageDevice.getDeviceType() == 0x2781 || manageDevice.getDeviceType() == 0x4F37
						|| manageDevice.getDeviceType() == 0x4F38 || manageDevice.getDeviceType() == 0x271B
						|| manageDevice.getDeviceType() == 0x271C || manageDevice.getDeviceType() == 0x4EE6
						|| manageDevice.getDeviceType() == 0x4EEE || manageDevice.getDeviceType() == 0x4EEF
						|| manageDevice.getDeviceType() == 0x2726 || manageDevice.getDeviceType() == 0x2727
						|| manageDevice.getDeviceType() == 0x4ED3 || manageDevice.getDeviceType() == 0x2724
						|| manageDevice.getDeviceType() == 0x2725 || manageDevice.getDeviceType() == 0x2722
						|| manageDevice.getDeviceType() == 0x271F))) {
					// For the long list of plug and switch type codes, the tile always shows the
					// device icon and the device name. The stored shortcut name is overwritten
					// with the device name on every bind.
					mBitmapUtils.display(viewHolder.shortcutIcon, 
							Settings.DEVICE_ICON_PATH+File.separator
							+CommonUnit.removeColon(manageDevice.getDeviceMac())+".png",
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageResource(R.drawable.err_no_device);
								}
							});
					viewHolder.shortcutName.setText(manageDevice.getDeviceName());
					mShortcutData.setName(manageDevice.getDeviceName());
					mShortcutData.setImgPath(Settings.DEVICE_ICON_PATH+File.separator
							+CommonUnit.removeColon(manageDevice.getDeviceMac())+".png");
					// States 1 and 3 show as on, matching controlSp2Switch, where 3 is an on
					// state.
					if (getItem(position).switchState == 1 ||
							getItem(position).switchState == 3) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				} else if (manageDevice != null && manageDevice.getDeviceType() == 0x2723) {
					// The action selects the image for this type. 0 to 3 use files suffixed _0 to
					// _3 under IR_DATA_PATH, with default names K1, K2, K3 and USB. 4 and 5 leave
					// both path and name empty, and any other action uses the device icon with the
					// escaped default name.
					int action = (int)getItem(position).getAction();
					String dataPath = "";
					String name = "";
					switch (action) {
					case 0:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_0.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K1";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 1:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_1.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 2: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_2.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K3";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 3: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_3.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "USB";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 4: case 5: break;
					default:
						dataPath = Settings.DEVICE_ICON_PATH+File.separator
						+CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
						    name = "\u4e09\u4f4d\u6392\u63d2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					mBitmapUtils.display(viewHolder.shortcutIcon, 
							dataPath,
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageResource(R.drawable.err_no_device);
								}
							});
					// Example: for action 2 with an empty stored name, the tile shows K3 from
					// IR_DATA_PATH's _2.png, and the row is saved with K3, so the next bind takes
					// the stored-name path.
					if (TextUtils.isEmpty(mShortcutData.getName())) {
						viewHolder.shortcutName.setText(name);
						mShortcutData.setName(name);
					} else {
						viewHolder.shortcutName.setText(mShortcutData.getName());
					}
					mShortcutData.setImgPath(dataPath);
					// Only state 1 counts as on for this type. State 3, which the plug branch
					// above accepts, shows as off here.
					if (getItem(position).switchState == 1) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {  
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				} else if ((manageDevice != null && (manageDevice.getDeviceType() == 0x4EB5
				        || manageDevice.getDeviceType() == 0x4F1B
						|| manageDevice.getDeviceType() == 0x4EF7
						|| manageDevice.getDeviceType() == 0x4EF6))) {
					// These four type codes number actions from 1. Actions 1 to 4 map to files _0
					// to _3 and default names S1 to S4, and other actions use the device icon. A
					// failed load shows icon_ms3 rather than err_no_device.
					int action = (int)getItem(position).getAction();
					String dataPath = "";
					String name = "";
					switch (action) {
					case 1:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_0.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S1";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 2: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_1.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 3: { 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_2.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S3";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					case 4: { 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_3.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S4";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					default:
						dataPath = Settings.DEVICE_ICON_PATH+File.separator
						+CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
						    name = "\u56db\u4f4d\u6392\u63d2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					mBitmapUtils.display(viewHolder.shortcutIcon,
							dataPath,
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageResource(R.drawable.icon_ms3);
								}
							});
					if (TextUtils.isEmpty(mShortcutData.getName())) {
						viewHolder.shortcutName.setText(name);
						mShortcutData.setName(name);
					} else {
						viewHolder.shortcutName.setText(mShortcutData.getName());
					}
					mShortcutData.setImgPath(dataPath);
					if (getItem(position).switchState == 1) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {  
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				}
				else if (manageDevice != null && (manageDevice.getDeviceType() == 0x4EDA )) {
					// 0x4EDA also counts actions from 1. It maps 1 to 4 to files _0 to _3 with K1,
					// K2, K3 and USB, the same names that 0x2723 gives to actions 0 to 3.
					int action = (int)getItem(position).getAction();
					String dataPath = "";
					String name = "";
					switch (action) {
					case 1:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_0.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K1";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 2: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_1.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 3: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_2.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K3";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 4: { 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_3.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "USB";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					default:
						dataPath = Settings.DEVICE_ICON_PATH+File.separator
						+CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
						    name = "\u56db\u4f4d\u6392\u63d2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					mBitmapUtils.display(viewHolder.shortcutIcon,
							dataPath,
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageResource(R.drawable.icon_ms3);
								}
							});
					if (TextUtils.isEmpty(mShortcutData.getName())) {
						viewHolder.shortcutName.setText(name);
						mShortcutData.setName(name);
					} else {
						viewHolder.shortcutName.setText(mShortcutData.getName());
					}
					mShortcutData.setImgPath(dataPath);
					if (getItem(position).switchState == 1) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {  
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				} else {
					// Reached when the device is unknown or its type matches no branch. If the
					// device exists, the row is still saved below with only its MAC rewritten.
					viewHolder.shortcutName.setText("");
					viewHolder.shortcutIcon.setImageResource(R.drawable.err_no_device);
				}
				
				// Runs on the UI thread on every bind, so each scroll or notify writes the row's
				// name, path and MAC back to the database.
				if (manageDevice != null) {
					mShortcutData.setDeviceMac(manageDevice.getDeviceMac());
					mShortcutDataDao.createOrUpdate(mShortcutData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	
		
		/**
		 * Looks the row up by id and drops its image from the disk and memory caches. A failed
		 * lookup or an empty path does nothing, and cache errors are ignored.
		 */
		public void updateBitMaps(int id) {
			ShortcutData mShortcutData = null;
			try {
				mShortcutData = mShortcutDataDao.queryById(id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (mShortcutData != null && !TextUtils.isEmpty(mShortcutData.getImgPath())) {
				try {
					mBitmapUtils.clearCache(mShortcutData.getImgPath());
					mBitmapUtils.clearMemoryCache(mShortcutData.getImgPath());
				} catch (Exception e) {
				}
			}
			
		}
		
		/**
		 * Variant for a row already in hand, used by onActivityResult. After clearing, the next
		 * display of that path reloads it from the file.
		 */
		public void updateBitMaps(ShortcutData mData) {
			if (mData != null && !TextUtils.isEmpty(mData.getImgPath())) {
				try {
					mBitmapUtils.clearCache(mData.getImgPath());
					mBitmapUtils.clearMemoryCache(mData.getImgPath());
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Shows a progress dialog with the scene_executing text before the scenes run. mContext must
	 * be set before the task is executed, because the dialog is built from it.
	 * Runs the entries of sceneList one after another on the AsyncTask background thread.
	 * sceneList is set by the constructor; a null list throws in the loop, and an empty list sends
	 * nothing.
	 */
	class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {

		MyProgressDialog myProgressDialog;
		// Scene content list
		private List<SceneContentData> sceneList;

		ExecuteSceneTask(List<SceneContentData> sceneList) {
			this.sceneList = sceneList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.scene_executing);
			myProgressDialog.show();
		}

        @Override
        protected Void doInBackground(Void... params) {
            // Replies to the framed sends arrive only through callbacks, which ignore them apart
            // from a null or code check. The loop waits for a reply only in the old SP
            // authentication and in the M1 request.
            try {
        		// Dao for the learned IR codes
        		CodeDataDao codeDataDao = new CodeDataDao(getHelper());
        		// Get the device information in the scene from the database
        		ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());

				// Traverse the scene table and send control commands to all devices in order
				for (SceneContentData sceneContentData : sceneList) {
					// The delay comes before each entry, so even the first entry waits. An
					// interrupt only cuts that one wait short, and the entry is still sent.
					try {
						// Interval time between sending control commands
						Thread.sleep(sceneContentData.getDelay());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Need to traverse each device
					ManageDevice manageDevice = manageDeviceDao
							.queryForId(sceneContentData.getDeviceMac());
					// Stops the whole run, so later entries are never sent. onPostExecute still
					// dismisses the dialog.
					if (manageDevice == null) {
						// Return if it cannot be queried in the database
						return null;
					}

					if (manageDevice.getDeviceType() == DeviceType.SP2_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_16A
                            || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
                            || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
							|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A ){
						// The action goes straight through as the switch state, for example 1 for
						// on and 0 for off, exactly as the scene editor stored it.
						byte[] sendData;
						// BL SP2 switch control
						sendData = mBroadLinkNetworkData
								.BLSP2SwitchControlBytes((int) sceneContentData.getAction());

						// Without a shared NetUnit this entry is skipped silently. This task never
						// creates one, unlike the tap handlers.
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
									if (byteResult == null ) {
										return;
									}
								}
							});
						}
                    }else if (manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP16A_IR
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
							) {
						byte[] sendData = new byte[22];
						// The shared reply parser field is replaced by a new instance here, on the
						// background thread. Later branches and the refresh callbacks use that
						// instance.
						mBlHonyarDataParse = new BLHonyarDataParse();

						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 1:
								// Channel 1 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
									if (byteResult == null ) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == DeviceType.MS3USB_METER
							|| manageDevice.getDeviceType() == DeviceType.MS4_METER
							|| manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER) {
						// Actions 0 to 4 switch channels 1 to 4, or all channels as 5, on; actions
						// 6 to 10 switch them off. For example, action 8 sends
						// setHonyarSwitchControlState(3, 0) and records k3 as 0. The k states
						// change in memory only and are not saved.
						byte[] sendData = new byte[22];

						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 2:
								// Channel 3 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(3,
										1);
								manageDevice.setHonyarMs4State_k3(1);
								break;
							case 3:
								// Channel 4 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(4,
										1);
								manageDevice.setHonyarMs4State_k4(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 8:
								// Channel 3 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(3,
										0);
								manageDevice.setHonyarMs4State_k3(0);
								break;
							case 9:
								// Channel 4 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(4,
										0);
								manageDevice.setHonyarMs4State_k4(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null ) {
										return;
									}

								}
							});
						}
					} else if (manageDevice.getDeviceType() == DeviceType.SWITCH1) {
						byte[] sendData;
						// HoneyWell switch, single channel
						sendData = mBlHoneyWellDataParse.honyWellSwitchControl(
								0,
								(int) sceneContentData.getAction());

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == DeviceType.SWITCH2) {
						// Example: action 6 is binary 110, so channel 1 gets state 2; action 1
						// gives channel 0 with state 1.
						byte[] sendData;
						// HoneyWell switch: channel in the upper bits, state in the lowest two bits
						sendData = mBlHoneyWellDataParse.honyWellSwitchControl(
								(int) (sceneContentData.getAction() >> 2),
								(int) (sceneContentData.getAction() & 0x00000003));

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1) {
						// Only action 0 for on and action 6 for off are handled for this
						// single-channel switch.
						byte[] sendData = new byte[22];
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2) {
						// Uses the same codes as the meter branch, limited to channels 1 and 2 and
						// the all command.
						byte[] sendData = new byte[22];
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1) {
						// Same action codes as TOUCH_SWITCH1, but the frame comes from
						// honyarMs4SwitchControlState instead of setHonyarSwitchControlState.
						byte[] sendData = new byte[22];
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					}else if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2){

						// Two-channel variant with codes 0, 1 and 4 for on and 6, 7 and 10 for
						// off, built with honyarMs4SwitchControlState.
						byte[] sendData = new byte[22];
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1 , 1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5 ,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
							});
						}
					}else if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3){

						// Three-channel variant: adds code 2 for channel 3 on and code 8 for
						// channel 3 off to the two-channel set.
						byte[] sendData = new byte[22];
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 2:
								// Channel 3 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3 ,1);
								manageDevice.setHonyarMs4State_k3(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 8:
								// Channel 3 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3,
										0);
								manageDevice.setHonyarMs4State_k3(0);
								break;

							case 10:
								// all closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5 ,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
							});
						}
					}

                    else if(manageDevice.getDeviceType()==DeviceType.RM_PRO ||
                            manageDevice.getDeviceType()==DeviceType.RM_HOME||
							manageDevice.getDeviceType()== DeviceType.RM2){

						// Send the learned IR codes of the button one after another
						List<CodeData> codeList = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
						// Each learned code of the button is sent after its own delay, on top of
						// the entry delay. A null code stops the remaining codes of this button
						// but not the rest of the scene.
						for (int i = 0; i < codeList.size(); i++) {
							try {
								Thread.sleep(codeList.get(i).getDelay());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							byte[] codeByte = codeList.get(i).getIrCode();
							if (codeByte == null) {
								break;
							}
							StringBuffer stringBuffer = new StringBuffer();
							for (byte item : codeByte) {
								stringBuffer.append(String.format("%02x", item));
							}
							// The raw code is wrapped in BLRM2Irda and framed by
							// BLRM2IrdaSendBytes before the device framing in setData.
							BLRM2Irda blrm2Irda = new BLRM2Irda();
							blrm2Irda.irda = codeByte;
							if (RmtApplaction.mNetUnit != null) {
								String requestData = BLNetworkParser.setData(manageDevice,
										mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda));
								RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
									@Override
									public void onPreExecute() {

									}

									@Override
									public void onPostExecute(String returnMSG) {
										ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
										if (byteResult == null || byteResult.getCode() != 0) {
											return;
										}
									}
								});
							}
						}
                    }
					else if(manageDevice.getDeviceType()==DeviceType.MS3){



						// Channels are 0-based here. Actions 0 to 4 switch channels 0 to 4 on, 5
						// switches channel 4 off, and 6 to 9 switch channels 0 to 3 off. For
						// example, action 7 sends honyarMs3SwitchControl(1, 0). No device state is
						// recorded for MS3.
						byte[] sendData = new byte[256];
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl( 0 , 1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(1, 1);
								break;
							case 2:
								// Channel 3 on
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(2 , 1);
								break;
							case 3:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(3 , 1);
								break;

							case 4:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(4 , 1);
								break;
							case 5:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(4 , 0);
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(0 , 0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(1 , 0);
								break;
							case 8:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(2 , 0);
								break;
							case 9:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(3 , 0);
								break;

							default:
								break;
						}

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {

								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					}
					else if (manageDevice.getDeviceType()==DeviceType.MS4 ||manageDevice.getDeviceType()==DeviceType.NEW_MS4 ) {

						// Uses the same action table as the meter branch, with channels 1 to 4 and
						// 5 for all, built with honyarMs4SwitchControlState. The k states change
						// in memory only.
						byte[] sendData = new byte[21];
						HonyarMs4SwitchState switchState = new HonyarMs4SwitchState();
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 2:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3,
										1);
								manageDevice.setHonyarMs4State_k3(1);
								break;
							case 3:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(4,
										1);
								manageDevice.setHonyarMs4State_k4(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5,
										1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 8:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3,
										0);
								manageDevice.setHonyarMs4State_k3(0);
								break;
							case 9:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(4,
										0);
								manageDevice.setHonyarMs4State_k4(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData,new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}



					}
                    else if(manageDevice.getDeviceType()==DeviceType.SL_MAIN_D800 ||
                            manageDevice.getDeviceType()==DeviceType.SL_MAIN_D480 ){
						// Action 9 turns the light off, and any other action turns it on. Light,
						// temperature and saturation from the scene row are copied in both cases,
						// and honyarSlControl builds the frame from the device's resulting config.
						if ((int) sceneContentData.getAction() == 9) {

							// Set light state: power off
							manageDevice.setHonyarSlState_power(0);
                            manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                            manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());

						}
						else {
                            // Set light state: power on
                            manageDevice.setHonyarSlState_power(1);
                            manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                            manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
						}
						if (RmtApplaction.mNetUnit != null) {

							BLHonyarDataParse  bl = new BLHonyarDataParse();
							byte[] sendData = bl.honyarSlControl(manageDevice.getHonyarSlconfig());


                            String requestData = BLNetworkParser.setData(manageDevice, sendData);

                            RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
                                @Override
                                public void onPreExecute() {

                                }

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
                            });
                        }
                    }




					else if ( manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
							|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B   ) {
						// Same rule as the main lights: action 9 means off. The scene variants
						// also copy the colour parameter.
						if ((int) sceneContentData.getAction() == 9) {

							// Set light state: power off
							manageDevice.setHonyarSlState_power(0);
							manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
							manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
							manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
							manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());

						}
						else {
							// Set light state: power on
							manageDevice.setHonyarSlState_power(1);
							manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
							manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
							manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
							manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
						}
						if (RmtApplaction.mNetUnit != null) {

							BLHonyarDataParse  bl = new BLHonyarDataParse();
							byte[] sendData = bl.honyarSlControl(manageDevice.getHonyarSlconfig());


							String requestData = BLNetworkParser.setData(manageDevice, sendData);

							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
							});
						}
					}


					else if (manageDevice.getDeviceType() == 0x00) {
						// if old SP
						SendDataResultInfo resultInfo;
						byte[] sendData;

						// Authenticates synchronously on this background thread, with fixed
						// arguments, before each command. A failed or null result skips only this
						// entry, unlike a missing device, which ends the run.
						resultInfo = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice
										.getDeviceMac(), manageDevice.getDevicePassword(), 1, 3, 2);
						if (resultInfo == null	|| resultInfo.resultCode != 0) {
							// Authentication failed
							continue;
						}
						// As in the SP2 branch, the action is the switch state itself.
						sendData = mBroadLinkNetworkData
								.BLSP1SwitchControlBytes((int) sceneContentData.getAction());
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
								});
								}
					}else if (manageDevice.getDeviceType() == DeviceType.M1) {

						// M1: play the chosen source, or pause for a negative action
						byte[] sendData ;
						// A non-negative action becomes the M1PlaySourceParam value, so action 2
						// sets value 2. A negative action sends the pause key instead.
						if(sceneContentData.getAction() >=0 ){
							M1PlaySourceParam param = new M1PlaySourceParam();
							param.setValue((int)sceneContentData.getAction());
							sendData = JSONScoketAccessor.getSendByte(param);
						}
						else{
							M1KeyParam param = new M1KeyParam();
							param.setValue(M1Constat.KEY.PAUSE);
							sendData = JSONScoketAccessor.getSendByte(param);
						}

						String returnMSG;
						String requestData = BLNetworkParser.setData(manageDevice, sendData);

						// Sent synchronously through requestDispatch on this background thread, so
						// the next entry waits for this reply. The outcome is shown through
						// runOnUiThread because toasts need a looper thread.
						returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(requestData);

						final ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
						runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (byteResult == null) {
										CommonUnit.toastShow(mContext, R.string.err_network);
										return;
									} else {
										if (byteResult.getCode() != 0) {
											CommonUnit.toastShow(mContext,
													ErrCodeParseUnit.parser(mContext,
													byteResult.getCode()));
											return;
										}
									}
								}
							});
                    } else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
                        // New light: brightness, color temperature, scene mode and power
                        int sceenPower = 1;
                        // Action 0 turns the light off, 1 turns it on, and any other action keeps
                        // the default of 1. The device fields are updated in memory before the
                        // command is sent.
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                sceenPower = 0;
                                break;
                            case 1:
                                sceenPower = 1;
                                break;
                        }
                        manageDevice.setHonyarNewLight_bright(sceneContentData.getHonyarNewLight_bright());
                        manageDevice.setHonyarNewLight_colorTemp(sceneContentData.getHonyarNewLight_colorTemp());
                        manageDevice.setHonyarNewLight_sceenMode(sceneContentData.getHonyarNewLight_sceenMode());
                        manageDevice.setHonyarNewLight_switchCode(sceenPower);

                        final Gson mGson = new Gson();
                        final DataSendUtils mDataSendUtils = new DataSendUtils();

                        // The command bytes go through CommonUnit.oldByteToStr with the fixed tag
                        // 2300 and are wrapped in a PassThroughSend JSON that DataSendUtils sends,
                        // unlike the framed sends above.
                        byte[] byteArr = mBLHonyarDataParse.turnOnOffLight(sceneContentData.getHonyarNewLight_colorTemp(), sceneContentData.getHonyarNewLight_bright(), sceneContentData.getHonyarNewLight_sceenMode(), sceenPower);
                        String sendStr = CommonUnit.oldByteToStr(byteArr, "2300");
                        PassThroughSend sendEntity = new PassThroughSend(manageDevice.getDeviceMac(), "string", sendStr);

                        String sendJson = mGson.toJson(sendEntity).toString();
                        mDataSendUtils.sendData(sendJson, new AsyncTaskSdkCallBack() {

                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onPostExecute(String resultData) {

                                if (resultData != null) {

                                    // A reply with a non-zero code shows its parsed message. A
                                    // null reply shows the network error, and a zero code shows
                                    // nothing.
                                    PassThroughReceive receiveEntity = mGson.fromJson(resultData, PassThroughReceive.class);
                                    if (receiveEntity.code != 0) {
                                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, receiveEntity.code));
                                    }

                                } else {
                                    CommonUnit.toastShow(mContext, R.string.err_network);
                                }
                            }
                        });
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses the dialog after the loop finishes or stops early. The sends it started may
         * still be waiting for replies at this point.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
        }
	}

	/**
	 * Background refresh of the shortcuts' switchState. It walks mShortcutList, resolves each
	 * device by MAC and sends a status query chosen by type and action. Each success callback
	 * parses the reply, copies the state onto the device and the ShortcutData, and notifies the
	 * shortcut adapter. Failed queries leave switchState untouched.
	 */
	class GetDataTaskThread extends
	Thread {
		@Override
		public void run() {
			super.run();
			try {
				// A shortcut whose device is missing for the MAC is skipped. Any other exception
				// in an iteration lands in the catch at the end of run(), so the shortcuts after
				// it are not queried.
				Log.e("qwer", "---------GetDataTaskThread--------");
				// Sent once before any device is queried. The handler ends the pull-to-refresh
				// animation and redraws the scene grid without waiting for the replies below.
				mPullRefrshHander.sendMessage(new Message());
				for (int i = 0; i < mShortcutList.size(); i++) {
					final ShortcutData shortcutData = mShortcutList.get(i);
					// A new DAO is created for each shortcut. getDeviceByMac returns null for an
					// unknown MAC, which the next check skips.
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
					final ManageDevice manageDevice = manageDeviceDao.getDeviceByMac(shortcutData.getDeviceMac());
					if (manageDevice == null) {
						continue;
					}

					Log.e("qwer", "manageDevice---->"+manageDevice.getDeviceType());
					// Action 0 on devices without per-key actions: query the device's overall state
					if (mShortcutList.get(i).getAction() == 0
							&& manageDevice.getDeviceType() != DeviceType.MS3 &&
									manageDevice.getDeviceType() != DeviceType.MS4 &&
									manageDevice.getDeviceType() != DeviceType.NEW_MS4 &&
									(manageDevice.getDeviceType() != DeviceType.MS3USB_METER &&
									manageDevice.getDeviceType() != DeviceType.MS4_METER &&
									manageDevice.getDeviceType() != DeviceType.GDT_MS4_METER)) {

						// Type code 0 authenticates silently and reads the state from the
						// authentication result itself. No separate status query is sent.
						if (manageDevice != null
								&& manageDevice.getDeviceType() == 0) {
							loginSp1Rm1(false, manageDevice, new LoginSp1Rm1Listener() {

								@Override
								public void callBack(SendDataResultInfo resultData) {
									// The device name arrives as GB2312 bytes. When the name or
									// the lock differs from the stored device, both are copied and
									// the device row is saved.
									BLSP1Info getSPStatus = mBroadLinkNetworkData.BLSP1RefreshResultParse(resultData.data);

									if (getSPStatus != null) {
										manageDevice.setSp1PeriodicTaskList(getSPStatus.periodicTaskList);
										manageDevice.setSwitchState(getSPStatus.switchState);
										shortcutData.switchState = getSPStatus.switchState;
										String deviceName = null;
										try {
											deviceName = new String(getSPStatus.deviceName, "gb2312");
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
										if (!deviceName.equals(manageDevice.getDeviceName())
												|| (getSPStatus.deviceLock != manageDevice.getDeviceLock())) {
											try {
												manageDevice.setDeviceName(deviceName);
												manageDevice.setDeviceLock(getSPStatus.deviceLock);
												ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
												manageDeviceDao.createOrUpdate(manageDevice);
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
									}
									mShortcutListAdapter.notifyDataSetChanged();
								}
							});
						} else if (manageDevice != null
								&& (manageDevice.getDeviceType() == DeviceType.SP2_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_16A
								|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
								|| manageDevice.getDeviceType() == DeviceType.SP16A_IR
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
								|| manageDevice.getDeviceType() == DeviceType.SP2_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_II_16A
								|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
								|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A)) {
							// The SP2 family is chosen here. QuerySp2Rm2State picks the frame by
							// type code, and the callback picks the parser: the SP2_II and meter
							// types use BLSP2RefreshResultParse, the HONYAR types
							// parseHonyarMs4info, and the rest BLSP2RefreshResultParse with a name
							// and lock check.
							QuerySp2Rm2State(false, manageDevice,shortcutData,
									new QuerySp2Rm2Listener() {

										@Override
										public void callBack(ByteResult resultData) {
										Log.e("qwer", "SP2_II_16A----------1");
										if (manageDevice.getDeviceType() == DeviceType.SP2_II_10A
												||manageDevice.getDeviceType() == DeviceType.SP2_II_16A
												||manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
												||manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
												||manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
												||manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A) {
													Log.e("qwer", "SP2_II_16A----------2");
													BLSP2Info blsp2Info = mBroadLinkNetworkData.BLSP2RefreshResultParse(resultData.getData());
													Log.e("qwer", "blsp2Info------->"+blsp2Info.switchState);
													manageDevice.setSwitchState(blsp2Info.switchState);
													manageDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
													manageDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
													shortcutData.setName(manageDevice.getDeviceName());
													shortcutData.switchState = blsp2Info.switchState;
										} else if (manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
												|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
												|| manageDevice.getDeviceType() == DeviceType.SP16A_IR
												|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
												|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
											HonyarMs4SwitchState ms4Info = mBlHonyarDataParse
													.parseHonyarMs4info(CommonUnit.packageV2Data(resultData.getData()));
											// These plugs read only k1, which becomes the
											// shortcut's state.
											manageDevice.setHonyarMs4State_k1(ms4Info.k1State);
											shortcutData.setName(manageDevice.getDeviceName());
											shortcutData.switchState = ms4Info.k1State;
										} else {
											BLSP2Info blsp2Info = mBroadLinkNetworkData.BLSP2RefreshResultParse(resultData.getData());
											manageDevice.setSwitchState(blsp2Info.switchState);
											manageDevice
													.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
											manageDevice
													.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
											shortcutData.setName(manageDevice.getDeviceName());
											shortcutData.switchState = blsp2Info.switchState;
											try {
												String deviceName = new String(blsp2Info.deviceName, "utf-8");
												// When the decoded UTF-8 name or the lock differs,
												// the lock is copied onto the device and the device
												// row is saved.
												if (!deviceName.equals(manageDevice.getDeviceName()) || (blsp2Info.deviceLock != manageDevice.getDeviceLock())) {
													manageDevice.setDeviceLock(blsp2Info.deviceLock);
													ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
													manageDeviceDao.createOrUpdate(manageDevice);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										mShortcutListAdapter.notifyDataSetChanged();
									}
									});

						} else if (manageDevice != null
								&& (manageDevice.getDeviceType() == DeviceType.SWITCH1
								|| manageDevice.getDeviceType() == DeviceType.SWITCH2)) {
							QuerySwitchState(false,manageDevice, shortcutData,
									new QuerySwitchListener() {

										@Override
										public void callBack(ByteResult resultData) {
											// Either line on counts as on; for example, line one 0
											// and line two 1 gives switchState 1. The timer and
											// periodic task lists are reset to empty lists.
											HoneyWellSwitchResultInfo switchInfo = mBlHoneyWellDataParse
													.honeywell_refresh_result_parse(resultData.getData());
											manageDevice
													.setSwitchState(switchInfo.lineOneState);
											manageDevice.setTwoSwitchState(switchInfo.lineTwoState);
											manageDevice
													.setSp2PeriodicTaskList(new ArrayList<>());
											manageDevice
													.setSp2TimerTaskInfoList(new ArrayList<>());
											shortcutData.setName(manageDevice.getDeviceName());
											if (switchInfo.lineOneState == 1 || switchInfo.lineTwoState == 1) {
												shortcutData.switchState = 1;
											} else{
												shortcutData.switchState = 0;
											}

											try {
												String deviceName = new String(switchInfo.deviceName, "utf-8");
												if (!deviceName.equals(manageDevice.getDeviceName()) || (switchInfo.deviceLock != manageDevice.getDeviceLock())) {
													manageDevice.setDeviceLock(switchInfo.deviceLock);
													ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
													manageDeviceDao.createOrUpdate(manageDevice);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mShortcutListAdapter.notifyDataSetChanged();
										}

									});

						}
						else if (manageDevice != null
								&& (manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1
								|| manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2
								|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1
								|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2
								|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3)) {
										QueryNewSwitchState(false,manageDevice, shortcutData,
												new QuerySwitchListener() {

													@Override
													public void callBack(ByteResult resultData) {
														// Any of k1 to k3 on makes the shortcut on. k4 is
														// not read for these types.
														if (resultData != null) {
															HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
															honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(resultData.getData());
															manageDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
															manageDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
															manageDevice.setHonyarMs4State_k3(honyarSwitchInfo.k3State);
															shortcutData.setName(manageDevice.getDeviceName());
															if (honyarSwitchInfo.k1State == 1 || honyarSwitchInfo.k2State == 1 || honyarSwitchInfo.k3State == 1) {
																shortcutData.switchState = 1;
															} else {
																shortcutData.switchState = 0;
															}
														}
												mShortcutListAdapter.notifyDataSetChanged();
											}

										});
									}
						else if (manageDevice != null
								&& (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
								|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B)) {
							QuerySwitchState(false,manageDevice, shortcutData,
									new QuerySwitchListener() {

										@Override
										public void callBack(ByteResult resultData) {
											// The power state becomes the shortcut's switchState
											// directly. A name or lock difference saves the device
											// with the new lock.
											HonyarSlResultInfo mHonyarSlResultInfo = mBlHonyarDataParse.parseHonyarSlResultInfo(resultData.getData());
											manageDevice.setHonyarSlState_power(mHonyarSlResultInfo.powerState);
											shortcutData.setName(manageDevice.getDeviceName());
											shortcutData.switchState = mHonyarSlResultInfo.powerState;
											try {
												String deviceName = new String(mHonyarSlResultInfo.deviceName, "utf-8");
												if (!deviceName.equals(manageDevice.getDeviceName()) || (mHonyarSlResultInfo.deviceLock != manageDevice.getDeviceLock())) {
													manageDevice.setDeviceLock(mHonyarSlResultInfo.deviceLock);
													ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
													manageDeviceDao.createOrUpdate(manageDevice);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mShortcutListAdapter.notifyDataSetChanged();
										}

									});
						} else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
							QueryNewSlState(false,manageDevice, shortcutData,
									new QuerySwitchListener() {

										@Override
										public void callBack(ByteResult resultData) {
											if (resultData != null) {
												// The light's switchCode becomes the shortcut's
												// switchState. The adapter is notified only when a
												// reply was parsed.
												NewLightA newLightStatue = mBlHonyarDataParse.paraseNewLightA(CommonUnit.packageV2Data(resultData.getData()));
												manageDevice.setHonyarNewLight_switchCode(newLightStatue.switchCode);
												shortcutData.setName(manageDevice.getDeviceName());
												shortcutData.switchState = newLightStatue.switchCode;
												mShortcutListAdapter.notifyDataSetChanged();
											}
										}

									});
						}
					} else if (manageDevice != null && (manageDevice.getDeviceType() == DeviceType.MS3)) {
						// MS3 shortcuts are queried for every action. Actions 0 to 3 pick k1, k2,
						// k3 and usb; any other action shows on if any of the four is on, so
						// action 6 with only usb on gives 1.
						QuerySwitchState(false,manageDevice, shortcutData,
								new QuerySwitchListener() {
									@Override
									public void callBack(ByteResult resultData) {
										HonyarMs3ResultInfo ms3Info = mBlHonyarDataParse
												.honyarMs3_refresh_result_parse(resultData.getData());
										manageDevice.setHonyarMs3State_k1(ms3Info.k1State);
										manageDevice.setHonyarMs3State_k2(ms3Info.k2State);
										manageDevice.setHonyarMs3State_k3(ms3Info.k3State);
										manageDevice.setHonyarMs3State_usb(ms3Info.usbState);
										manageDevice.setHonyarMs3State_usbOverCur(ms3Info.usbOverCurState);
										shortcutData.setName(manageDevice.getDeviceName());
										switch ((int) shortcutData.getAction()) {
										case 0:
											shortcutData.switchState = ms3Info.k1State;
											break;
										case 1:
											shortcutData.switchState = ms3Info.k2State;
											break;
										case 2:
											shortcutData.switchState = ms3Info.k3State;
											break;
										case 3:
											shortcutData.switchState = ms3Info.usbState;
											break;

										default:
											if (ms3Info.k1State == 1 || ms3Info.k2State == 1 || ms3Info.k3State == 1 || ms3Info.usbState == 1) {
												shortcutData.switchState = 1;
											} else {
												shortcutData.switchState = 0;
											}
											break;
										}
										try {
											String deviceName = new String(ms3Info.deviceName, "utf-8");
											if (!deviceName.equals(manageDevice.getDeviceName()) || (ms3Info.deviceLock != manageDevice.getDeviceLock())) {
												manageDevice.setDeviceLock(ms3Info.deviceLock);
												ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
												manageDeviceDao.createOrUpdate(manageDevice);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										mShortcutListAdapter.notifyDataSetChanged();
									}

								});
					}  else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.MS4|| manageDevice.getDeviceType() == DeviceType.NEW_MS4) {
						// Actions 1 to 4 pick k1 to k4. Action 0 and any other value show on if
						// any channel is on.
						QueryMs4State(false,manageDevice, shortcutData,
								new QuerySwitchListener() {

									@Override
									public void callBack(ByteResult resultData) {
										if (resultData != null) {
											HonyarMs4SwitchState ms4Info = mBlHonyarDataParse
													.parseHonyarMs4info(CommonUnit.packageV2Data(resultData.getData()));
											manageDevice.setHonyarMs4State_k1(ms4Info.k1State);
											manageDevice.setHonyarMs4State_k2(ms4Info.k2State);
											manageDevice.setHonyarMs4State_k3(ms4Info.k3State);
											manageDevice.setHonyarMs4State_k4(ms4Info.k4State);
											shortcutData.setName(manageDevice.getDeviceName());
											switch ((int) shortcutData.getAction()) {
											case 1:
												shortcutData.switchState = ms4Info.k1State;
												break;
											case 2:
												shortcutData.switchState = ms4Info.k2State;
												break;
											case 3:
												shortcutData.switchState = ms4Info.k3State;
												break;
											case 4:
												shortcutData.switchState = ms4Info.k4State;
												break;

											default:
												if (ms4Info.k1State == 1 || ms4Info.k2State == 1|| ms4Info.k3State == 1|| ms4Info.k4State == 1) {
													shortcutData.switchState = 1;
												} else {
													shortcutData.switchState = 0;
												}
												break;
											}
										}
										mShortcutListAdapter.notifyDataSetChanged();
									}

								});
					} else if (manageDevice != null
							&& (manageDevice.getDeviceType() == DeviceType.MS3USB_METER || 
							manageDevice.getDeviceType() == DeviceType.MS4_METER || 
							manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER)) {
										// Same mapping as MS4: actions 1 to 4 pick a channel, and
										// any other action shows whether any channel is on. These
										// replies are parsed with parseHonyarNewSwitchinfo without
										// packageV2Data.
										QueryNewSwitchState(false,manageDevice, shortcutData,
												new QuerySwitchListener() {
											@Override
											public void callBack(ByteResult resultData) {
												if (resultData != null) {
													HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
													honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(resultData.getData());
													manageDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
													manageDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
													manageDevice.setHonyarMs4State_k3(honyarSwitchInfo.k3State);
													manageDevice.setHonyarMs4State_k4(honyarSwitchInfo.k4State);
													shortcutData.setName(manageDevice.getDeviceName());
													switch ((int) shortcutData.getAction()) {
															case 1:
																shortcutData.switchState = honyarSwitchInfo.k1State;
																break;
															case 2:
																shortcutData.switchState = honyarSwitchInfo.k2State;
																break;
															case 3:
																shortcutData.switchState = honyarSwitchInfo.k3State;
																break;
															case 4:
																shortcutData.switchState = honyarSwitchInfo.k4State;
																break;

															default:
																if (honyarSwitchInfo.k1State == 1 || honyarSwitchInfo.k2State == 1 || honyarSwitchInfo.k3State == 1 || honyarSwitchInfo.k4State == 1) {
																	shortcutData.switchState = 1;
																} else {
																	shortcutData.switchState = 0;
																}
															break;
													}
												}
												mShortcutListAdapter.notifyDataSetChanged();
												}

											});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Deletes the one shortcut passed as the first parameter off the UI thread. Then, on the UI
     * thread, it reloads the list, notifies the grid and starts a state refresh for the remaining
     * shortcuts.
     */
    class DeleteShortcutTask extends AsyncTask<ShortcutData, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.deleting));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(ShortcutData... params) {
            try {
                ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
                shortcutDataDao.delete(params[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The list is re-queried and the adapter notified in onPostExecute, on the UI
            // thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            queryShortcutList();
            mShortcutListAdapter.notifyDataSetChanged();
            new GetDataTaskThread().start();
        }
    }

    /**
     * Deletes the one scene passed as the first parameter through deleteSceneBySceneId, then
     * reloads and redraws the scene grid on the UI thread.
     */
    class DeleteSceneTask extends AsyncTask<SceneData, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.deleting));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(SceneData... params) {
            try {
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
                sceneDataDao.deleteSceneBySceneId(params[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The scene list is reloaded in onPostExecute, on the UI thread, before the adapter
            // is notified.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            querySceneList();
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Duplicates a scene. The copy is a new SceneData with the same folder, name and order, a
     * copied background file, and a copy of every content row pointing at the new scene id.
     */
    class CopySceneTask extends AsyncTask<SceneData, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.copying));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(SceneData... params) {
            SceneData sceneData = params[0];
            try {
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());

                SceneData newSceneData = new SceneData();
                newSceneData.setFolderId(sceneData.getFolderId());
                newSceneData.setName(sceneData.getName());
                newSceneData.setOrder(sceneData.getOrder());

                List<SceneData> sceneDataList = new ArrayList<SceneData>();
                sceneDataList.addAll(sceneDataDao.queryForAll());

                // The new id is the id of the last row that queryForAll returns, plus one. For
                // example, if that row has id 7, the copy gets id 8 and the background name
                // scene_8.png.
                long newId = sceneDataList.get(sceneDataList.size() - 1).getId() + 1;
                newSceneData.setId(newId);
                newSceneData.setBackground("scene_"
                        + newSceneData.getId() + ".png");
                sceneDataDao.createOrUpdate(newSceneData);

                File originFile = new File(Settings.SCENE_ICON_PATH
                        + File.separator + sceneData.getBackground());
                File descFile = new File(Settings.SCENE_ICON_PATH
                        + File.separator + newSceneData.getBackground());
                // The background file is copied under the new name, so the copy does not share the
                // source's image file.
                FileUtils.copyFile(originFile, descFile);

                List<SceneContentData> sceneContentList = sceneContentDataDao
                        .querySceneContentBySceneId(sceneData.getId());
                // Every field the copy sets is read from the source row except the scene id, which
                // points at the copy.
                for (SceneContentData sceneContentData : sceneContentList) {
                    SceneContentData newSceneContentData = new SceneContentData();
                    newSceneContentData.setAction(sceneContentData.getAction());
                    newSceneContentData.setDelay(sceneContentData.getDelay());
                    newSceneContentData.setDeviceId(sceneContentData
                            .getDeviceId());
                    newSceneContentData.setName(sceneContentData.getName());
                    newSceneContentData.setOrder(sceneContentData.getOrder());
                    newSceneContentData.setDeviceMac(sceneContentData.getDeviceMac());
                    newSceneContentData.setSceneId(newSceneData.getId());
                    newSceneContentData.setSubDevId(sceneContentData.getSubDevId());
                    newSceneContentData.setHonyar_sl_param_color(sceneContentData.getHonyar_sl_param_color());
                    newSceneContentData.setHonyar_sl_param_light(sceneContentData.getHonyar_sl_param_light());
                    newSceneContentData.setHonyar_sl_param_saturation(sceneContentData.getHonyar_sl_param_saturation());
                    newSceneContentData.setHonyar_sl_param_tem(sceneContentData.getHonyar_sl_param_tem());
                    newSceneContentData.setHonyarNewLight_bright(sceneContentData.getHonyarNewLight_bright());
                    newSceneContentData.setHonyarNewLight_colorTemp(sceneContentData.getHonyarNewLight_colorTemp());
                    newSceneContentData.setHonyarNewLight_sceenMode(sceneContentData.getHonyarNewLight_sceenMode());
                    sceneContentDataDao.createOrUpdate(newSceneContentData);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The list is reloaded here, in the background. onPostExecute only notifies the grid.
            querySceneList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the go-home automation for a scene. If a row already exists for the scene, it is
     * deleted and the cancel code is returned. Otherwise every content device must exist and have
     * non-zero coordinates before a new GoHomeData row is saved.
     */
    class AutoHomeSaveTask extends AsyncTask<SceneData, Void, Integer> {
        private MyProgressDialog myProgressDialog;
        /**
         * The last device checked. For ERR_NO_LOCATION it is the device without coordinates, and
         * the toast shows its name.
         */
        private ManageDevice manageDevice;
        /**
         * Result codes that doInBackground returns and onPostExecute maps to toasts. Their values
         * only matter inside this task.
         */
        private final int ERR_NO_LOCATION = 2;
        private final int ERR_SUCCESS = 3;
        private final int ERR_SCANE_EXIST = 4;
        private final int ERR_DEVICE_RESULT = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(SceneData... params) {
            SceneData sceneData = params[0];

            try {
                // 如果已经设置过回家智能，就会早已经存在数据库中，取消智能就是将数据删除
                GoHomeDataDao goHomeDataDao = new GoHomeDataDao(getHelper());
                if (goHomeDataDao.sceneExist(sceneData.getId())) {
                    goHomeDataDao.deleteBySceneId(sceneData.getId());
                    return ERR_SCANE_EXIST;
                }

                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());

                // 查询场景中包含的所有设备，如果有任意设备的没有经纬度存在，则本次设置不成功
                List<SceneContentData> sceneContentDataList = new ArrayList<SceneContentData>();
                sceneContentDataList.addAll(sceneContentDataDao.querySceneContentBySceneId(sceneData.getId()));

                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                // An empty scene skips the checks and is saved directly. A coordinate of exactly 0
                // counts as missing, so a device at longitude 0.0 and latitude 30.5 fails.
                if(!sceneContentDataList.isEmpty()){
                    for (SceneContentData sceneContentData : sceneContentDataList) {
                        manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                        if(manageDevice == null){
                            return ERR_DEVICE_RESULT;
                        }
                        if (manageDevice.getLongitude() == 0 || manageDevice.getLatitude() == 0) {
                            // 没有当前位置
                            return ERR_NO_LOCATION;
                        }
                    }
                }

                GoHomeData goHomeData = new GoHomeData();
                goHomeData.setSceneId(sceneData.getId());
                goHomeDataDao.createOrUpdate(goHomeData);
            } catch (SQLException e) {
                e.printStackTrace();
            }


            return ERR_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // ERR_SUCCESS and ERR_SCANE_EXIST report the new toggle state. The two error codes
            // name the device or report a missing one.
            switch (result) {
                case ERR_SUCCESS:
                    Toast.makeText(mContext, R.string.set_success, Toast.LENGTH_SHORT).show();
                    break;
                case ERR_NO_LOCATION:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_location,
                            manageDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
                    break;
                case ERR_SCANE_EXIST:
                    Toast.makeText(mContext, R.string.cancel_success, Toast.LENGTH_SHORT).show();
                    break;
                case ERR_DEVICE_RESULT:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_device), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Same toggle and checks as AutoHomeSaveTask, but the row is stored as OutHomeData through
     * OutHomeDataDao.
     */
    class AutoAwaySaveTask extends AsyncTask<SceneData, Void, Integer> {
        private MyProgressDialog myProgressDialog;
        private ManageDevice manageDevice;
        private final int ERR_NO_LOCATION = 2;
        private final int ERR_SUCCESS = 3;
        private final int ERR_SCANE_EXIST = 4;
        private final int ERR_DEVICE_RESULT = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(SceneData... params) {
            SceneData sceneData = params[0];

            try {
                // 如果已经设置过离家智能，就会早已经存在数据库中，取消智能就是将数据删除
                OutHomeDataDao outHomeDataDao = new OutHomeDataDao(getHelper());
                if (outHomeDataDao.sceneExist(sceneData.getId())) {
                    outHomeDataDao.deleteBySceneId(sceneData.getId());
                    return ERR_SCANE_EXIST;
                }

                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());

                // 查询场景中包含的所有设备，如果有任意设备的没有经纬度存在，则本次设置不成功
                List<SceneContentData> sceneContentDataList = new ArrayList<SceneContentData>();
                sceneContentDataList.addAll(sceneContentDataDao
                        .querySceneContentBySceneId(sceneData.getId()));

                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                // An empty scene is saved without checks. Otherwise the first device that is
                // missing or has a zero coordinate ends the task with its error code.
                if(!sceneContentDataList.isEmpty()){
                    for (SceneContentData sceneContentData : sceneContentDataList) {
                        manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                        if(manageDevice == null){
                            return ERR_DEVICE_RESULT;
                        }
                        if (manageDevice.getLongitude() == 0 || manageDevice.getLatitude() == 0) {
                            // 没有当前位置
                            return ERR_NO_LOCATION;
                        }
                    }
                }

                OutHomeData outHomeData = new OutHomeData();
                outHomeData.setSceneId(sceneData.getId());
                outHomeDataDao.createOrUpdate(outHomeData);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return ERR_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Same toast mapping as the home task. For ERR_NO_LOCATION the manageDevice field
            // still holds the device that failed the check.
            switch (result) {
                case ERR_SUCCESS:
                    Toast.makeText(mContext, R.string.set_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case ERR_NO_LOCATION:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_location,
                            manageDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
                    break;
                case ERR_SCANE_EXIST:
                    Toast.makeText(mContext, R.string.cancel_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case ERR_DEVICE_RESULT:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_device),
                            Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

}
