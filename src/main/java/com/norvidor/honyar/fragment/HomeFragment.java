/*
 * Implements the home tab, which shows two grids: scenes and shortcuts, each backed by a list
 * loaded from the local database with folder id 0. Taps and long presses go to dispatch methods
 * that choose, by device type, a control screen, a direct switch command or an editor dialog.
 * Control screens receive their device through the static RmtApplaction.mControlDevice rather than
 * through the intent. Pull-to-refresh and the shortcut-update broadcast both start
 * GetDataTaskThread, which reloads shortcuts off the main thread, lets PullRefrshHander reload
 * scenes and redraw, then polls each device and writes live states into the shortcut objects.
 * Scene copy and delete run in AsyncTasks that reload the scene list when they finish, while scene
 * execution only closes its dialog.
 */
package com.norvidor.honyar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.AddSceneActivity;
import com.norvidor.honyar.activity.Ms3ControlActivity;
import com.norvidor.honyar.activity.RmMenuActivity;
import com.norvidor.honyar.activity.SceneEditActivity;
import com.norvidor.honyar.activity.SceneLightAContral;
import com.norvidor.honyar.activity.ShortcutEditActivity;
import com.norvidor.honyar.activity.SlMainControlActivity;
import com.norvidor.honyar.activity.Sp1ControlActivity;
import com.norvidor.honyar.activity.Sp2ControlActivity;
import com.norvidor.honyar.activity.Switch1ControlActivity;
import com.norvidor.honyar.activity.Switch2ControlActivity;
import com.norvidor.honyar.activity.WidgetDefalutActivty;
import com.norvidor.honyar.adapter.SceneListAdapter;
import com.norvidor.honyar.adapter.ShortcutListAdapter;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.ShareUnit;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.OutHomeDataDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.DeviceUit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.udp.OldModuleAuthUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.BLSceneExecutAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnItemSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.example.bljnitest.HoneyWellSwitchResultInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state lives in the fields below. The two backing lists are shared between the main thread
 * and background threads. The three parser instances are created in setContentView and read later
 * by the refresh callbacks. The static RmtApplaction.mControlDevice and RmtApplaction.mNetUnit are
 * written by several methods here and read by other screens.
 */
public class HomeFragment extends BaseFragment {
    private GridView mSceneGridView;

    private ShortcutListAdapter mShortcutListAdapter;

    private GridView mShortcutGridView;

    /**
     * Both lists are the adapters' backing lists. They are only ever cleared and refilled in
     * place; assigning a new list would leave the adapters showing the old one.
     */
    private List<SceneData> mSceneList = new ArrayList<SceneData>();

    /**
     * Shortcut rows change in place through queryShortcutList, which GetDataTaskThread and
     * DeleteShortcutTask call on their own threads. The grid reads the same list on the main
     * thread when it is notified.
     */
    private List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();

    private SceneListAdapter mSceneListAdapter;

    /**
     * Holds the receiver from the latest onResume. onPause unregisters whichever instance this
     * field holds at that moment.
     */
    private BroadcastReceiver mReceiver;

    private RmtApplaction mApplication;

    private View mLeftShadow;

    /**
     * Created in setContentView with the same getHelper() value the adapters get. The IR, SP2 and
     * MS3 paths use it to log in before a control screen opens.
     */
    private LoginUnit mLoginUnit;

    private SharedFileUnit mSharedFileUnit;

    private PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * The handler binds to the looper of the thread that constructs the fragment. handleMessage
     * touches views, so construction has to happen on the main thread.
     */
    private PullRefrshHander mPullRefrshHander = new PullRefrshHander(Looper
            .myLooper());

    /**
     * These two parsers are created once per view in setContentView. The refresh callbacks in
     * GetDataTaskThread decode switch and MS3 replies with them. ExecuteSceneTask may replace
     * mBlHonyarDataParse with a fresh instance partway through a run.
     */
    private BLHoneyWellDataParse mBlHoneyWellDataParse;

    private BLHonyarDataParse mBlHonyarDataParse;

    /**
     * Taken from BLNetworkDataParse.getInstance() rather than constructed. It builds SP1, SP2 and
     * IR payloads and parses SP1 and SP2 refresh replies.
     */
    private BLNetworkDataParse mBroadLinkNetworkData;

    private Context mContext;

    /**
     * Builds the view, wires it and creates the helpers, in an order that matters. findView must
     * run before setListener, which dereferences the views that findView stores. The adapters are
     * created around the existing list objects and are not given copies. Nothing in this method
     * loads data, so both grids start empty until a refresh, a copy or a delete fills the lists.
     */
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        // Passing true here would attach it twice.
        View v = inflater.inflate(R.layout.home_layout, container, false);
        findView(v);
        setListener();
        // The network parser comes from getInstance, while the two device-specific parsers below
        // are new objects for each view this fragment builds.
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        mBlHoneyWellDataParse = new BLHoneyWellDataParse();
        mBlHonyarDataParse = new BLHonyarDataParse();
        // LoginUnit, both adapters and every DAO created in this class receive getHelper(), so all
        // of them go through the same database helper as the fragment.
        mLoginUnit = new LoginUnit(getActivity(), getHelper());
        mSharedFileUnit = new SharedFileUnit(getActivity());
        mSceneListAdapter = new SceneListAdapter(getActivity(),
                0, mSceneList, getHelper());
        mShortcutListAdapter = new ShortcutListAdapter(getActivity(),
                0, mShortcutList, getHelper());
        // Each adapter was built over the same list object this fragment fills, so list positions
        // and adapter positions always match.
        mSceneGridView.setAdapter(mSceneListAdapter);
        mShortcutGridView.setAdapter(mShortcutListAdapter);
        return v;
    }

    /**
     * Stores the views that setListener and PullRefrshHander use later. Every cast assumes the
     * layout gives that id the matching view class; a different class would throw
     * ClassCastException here.
     */
    private void findView(View v) {
        mPullRefreshScrollView = (PullToRefreshScrollView) v
                .findViewById(R.id.pull_refresh_scrollview);
        // Only a pull down from the top starts a refresh.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mSceneGridView = (GridView) v.findViewById(R.id.scene_gridview);
        mShortcutGridView = (GridView) v.findViewById(R.id.shortcut_gridView);
        mLeftShadow = v.findViewById(R.id.left_shadow);
    }

    /**
     * Short taps use OnItemSingleClickListener and index the backing lists directly. Long presses
     * instead read the row through parent.getAdapter().getItem and cast it to the row type. All
     * five listeners run on the main thread.
     */
    private void setListener() {
        // The same GetDataTaskThread is also started by the INTENT_SHORTCUT_UPDATE broadcast. A
        // pull and a broadcast can therefore run two passes at once, and their list reloads are
        // serialized by queryShortcutList.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The refresh runs on a plain thread so database and network work stay off the
                // main thread. Completion comes back through mPullRefrshHander.
                new GetDataTaskThread().start();
            }

        });
        mSceneGridView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void doOnItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes mSceneList directly, which holds because the adapter wraps
                // that same list.
                clickScene(mSceneList.get(position));
            }
        });
        // The shortcut grid indexes mShortcutList in the same way that the scene grid indexes
        // mSceneList. The position stays valid only while the adapter wraps that same list object.
        mShortcutGridView.setOnItemClickListener(new OnItemSingleClickListener() {

            @Override
            public void doOnItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                clickShortcut(mShortcutList.get(position));
            }
        });
        // Returning true from onItemLongClick tells the AdapterView that the long press was
        // consumed, so no item click fires when the finger lifts.
        mSceneGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent,
                            View view, final int position, long id) {
                        final SceneData sceneData = (SceneData) parent
                                .getAdapter().getItem(position);
                        sceneLongClick(sceneData);
                        return true;
                    }
                });
        // This is the shortcut counterpart of the scene long press. It also returns true, so the
        // long press does not also toggle the device through clickShortcut.
        mShortcutGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        final ShortcutData shortcutData = (ShortcutData) parent
                                .getAdapter().getItem(position);
                        shortcutLogClick(shortcutData);
                        return true;
                    }
                });
    }

    /**
     * The order of the items added here sets the index in onClick: 0 opens the content editor, 1
     * the scene info editor, 2 copies and 3 deletes. Change the list and the switch together.
     */
    public void sceneLongClick(final SceneData sceneData) {
        List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
        BLGrildAlert.BLGrildItem item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_edit_icon;
        item.setNameResId(R.string.edit);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_amend_icon;
        item.setNameResId(R.string.amend_info);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_copy_icon;
        item.setNameResId(R.string.copy);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_delete_icon;
        item.setNameResId(R.string.delete);
        list.add(item);
        // The scene's own name becomes the alert title. The anonymous callback captures sceneData,
        // so the chosen action applies to the row that was pressed, even if the list is reloaded
        // while the dialog is open.
        BLGrildAlert.showAlert(getActivity(), sceneData.getName(), list,
                new BLGrildAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // 编辑
                            toEditSceneContentActivity(sceneData);
                            break;
                        case 1:
                            // 编辑
                            toEditSencenActivity(sceneData);
                            break;
                        case 2:
                            // 拷贝
                            new CopySceneTask().execute(sceneData);
                            break;
                        case 3:
                            // 删除
                            deleteScene(sceneData);
                            break;
                        }
                    }
                }).show();
    }

    /**
     * The items give indexes 0 control info, 1 edit and 2 delete, in the order they are added. The
     * dialog has no title.
     */
    private void shortcutLogClick(final ShortcutData shortcutData) {
        List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
        BLGrildAlert.BLGrildItem item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_control_home_selector;
        item.setNameResId(R.string.control_info);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_amend_selector;
        item.setNameResId(R.string.amend_info);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_delete_selector;
        item.setNameResId(R.string.delete);
        list.add(item);
        // The title is null, so this alert shows only the icons. The anonymous callback captures
        // shortcutData, so whatever is chosen acts on the pressed row.
        BLGrildAlert.showAlert(getActivity(), null, list, new BLGrildAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    // 控制信息
                    toShortcutInfoActivity(shortcutData);
                    break;
                case 1:
                    // 编辑快捷方式
                    toEditShortcutActivity(shortcutData);
                    break;
                case 2:
                    // 删除
                    deleteShortcut(shortcutData);
                    break;
                case 3:
                    creatDeskTop(shortcutData);
                    break;
                case 4:
                    shortcutShare(shortcutData);
                    break;
                }
            }
        }).show();
    }

    /**
     * The shortcut travels in the intent as "INTENT_SHORTCUT". Its device is reloaded from the
     * database by MAC and placed in RmtApplaction.mControlDevice, which the editor reads. Request
     * code 99 is the number that onActivityResult later tests, but it tests it as a result code.
     */
    private void toEditShortcutActivity(ShortcutData shortcutData) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShortcutEditActivity.class);
        intent.putExtra("INTENT_SHORTCUT", shortcutData);
        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            RmtApplaction.mControlDevice = manageDeviceDao
                    .queryForId(shortcutData.getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On SQLException the previous RmtApplaction.mControlDevice stays in place and the editor
        // still opens.
        startActivityForResult(intent, 99);
        // The custom roll_up and roll animations replace the default transition. Most screens
        // opened from this tab use the same pair.
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Handles results from every activity this fragment starts for a result. On result code 99 the
     * intent is dereferenced, so a screen that finishes with 99 must also supply a data intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switch matches against the result code, not the request code. The edit screen
        // therefore has to finish with result code 99 and a "shortcutData" extra for the
        // shortcut's icon to refresh.
        switch (resultCode) {
        case 99:
            // The extra is read as Serializable and cast to ShortcutData. A null extra returns
            // early, so nothing is redrawn.
            ShortcutData mData = (ShortcutData) data
                    .getSerializableExtra("shortcutData");
            if (mData == null) {
                return;
            }
            if (mShortcutListAdapter != null) {
                // Only that shortcut's bitmap is refreshed; the list is not reloaded.
                mShortcutListAdapter.updateBitMaps(mData);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Chooses the image path and caption to share, then hands both to showShareDialog. The four IR
     * types share one button's icon and name from the sub IR table. Every other type shares the
     * device icon and the device name.
     */
    private void shortcutShare(ShortcutData shortcutData) {
        ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData
                .getDeviceMac());
        // For the IR types the shared image is the sub IR entry's icon, looked up with the
        // shortcut's action as its id. If no entry is found, nothing is shown.
        if (manageDevice.getDeviceType() == DeviceType.RM_HOME
                || manageDevice.getDeviceType() == DeviceType.RM_PRO
                || manageDevice.getDeviceType() == DeviceType.RM2
                || manageDevice.getDeviceType() == DeviceType.NEW_IR) {
            try {
                SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(
                        getHelper());
                SubIRTableData subIRTableData = mSubIRTableDataDao
                        .queryForId(shortcutData.getAction());
                if (subIRTableData != null) {
                    // The IR directory uses the raw MAC as stored, while the device icon below
                    // uses the CommonUnit.removeColon form. The two paths are built differently on
                    // purpose.
                    String imagePath = Settings.IR_DATA_PATH + File.separator
                            + manageDevice.getDeviceMac() + File.separator
                            + subIRTableData.getIcon();
                    showShareDialog(imagePath, subIRTableData.getName());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // Example: for a MAC written with colons, CommonUnit.removeColon strips them, giving
            // DEVICE_ICON_PATH/<mac without colons>.png. creatDeskTop builds the same path for
            // shortcuts whose action is 0.
            String imagePath = Settings.DEVICE_ICON_PATH + File.separator
                    + CommonUnit.removeColon(manageDevice.getDeviceMac())
                    + ".png";
            showShareDialog(imagePath, manageDevice.getDeviceName());
        }
    }

    /**
     * The order of the items added here sets the index passed to onClick: 0 Sina Weibo, 1 WeChat,
     * 2 WeChat Moments, 3 QQ. Add or reorder items together with the switch.
     */
    private void showShareDialog(final String imagePath, final String name) {
        List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
        BLGrildAlert.BLGrildItem item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_sina_selector;
        item.setNameResId(R.string.share_to_sina);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_wx_selector;
        item.setNameResId(R.string.share_to_weixin);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_wxpy_selector;
        item.setNameResId(R.string.share_to_weixin_sns);
        list.add(item);
        item = new BLGrildAlert.BLGrildItem();
        item.iconResId = R.drawable.btn_qq_selector;
        item.setNameResId(R.string.share_to_qq);
        list.add(item);
        // One ShareUnit is made for each dialog and captured by the callback. Every share target
        // below then runs on that same instance with the path and name fixed when the dialog was
        // built.
        final ShareUnit shareUnit = new ShareUnit(getActivity());
        // The title comes from R.string.hint instead of the shared item's name. The name reaches
        // only the share call itself.
        BLGrildAlert.showAlert(getActivity(), getString(R.string.hint), list,
                new BLGrildAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // 分享到新浪微博
                            shareUnit.shareToSinaWeiBo(imagePath, name);
                            break;
                        case 1:
                            // 分享到微信
                            shareUnit.shareToWeixin(imagePath, name);
                            break;
                        case 2:
                            // 分享到微信朋友圈
                            shareUnit.shareToWeixinSns(imagePath, name);
                            break;
                        // QQ receives only the image path, not the name.
                        case 3:
                            // 分享到QQ
                            shareUnit.shareToQQ(imagePath);
                            break;
                        }
                    }
                }).show();
    }

    /**
     * Opens a device's control screen, picking it by device type. IR devices and type 10019 log in
     * first, and their screen opens only from the success callback, so a failed login opens
     * nothing. Types with no match do nothing.
     */
    private void toShortcutInfoActivity(final ShortcutData shortcutData) {
        try {
            ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData
                    .getDeviceMac());
            if ((manageDevice.getDeviceType() == DeviceType.RM_HOME || manageDevice
                    .getDeviceType() == DeviceType.RM_HOME) && shortcutData.getAction() != 0) {
                final ManageDevice device = manageDevice;
                SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(
                        getHelper());
                final SubIRTableData subIRTableData = subIRTableDataDao
                        .queryForId(shortcutData.getAction());
                if ((subIRTableData != null)
                        && (device != null)
                        && (device.getDeviceType() == DeviceType.RM_PRO
                                || device.getDeviceType() == DeviceType.RM_HOME
                                || device.getDeviceType() == DeviceType.RM2 || device
                                .getDeviceType() == DeviceType.NEW_IR)) {
                    // rm2LoginMoth is given the device and reports success with a ManageDevice.
                    // The IR menu opens with that reported object, not with the local device, and
                    // the sub IR row is passed along unchanged.
                    mLoginUnit.rm2LoginMoth(device, new LoginUnit.LoginCallBack() {
                        @Override
                        public void success(final ManageDevice manageDevice) {
                            toRmTempActivity(manageDevice, subIRTableData);
                        }
                    });
                }
            } else if ((manageDevice != null)
                    && (manageDevice.getDeviceType() == 0)) {
                // Type 0 opens the SP1 control screen directly, with no login step. The same is
                // true of the switch types below, unlike the IR and MS3 paths.
                toSp1Activity(manageDevice);
            } else if ((manageDevice != null)
                    && (manageDevice.getDeviceType() == DeviceType.SP2_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP16A_IR
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_10A || manageDevice
                            .getDeviceType() == DeviceType.SP2_II_16A)) {

                // For the SP2 family this fragment opens no screen itself; everything after the
                // tap is left to Sp2LoginSdk.
                mLoginUnit.Sp2LoginSdk(manageDevice, mApplication);

            } else if ((manageDevice != null)
                    && (manageDevice.getDeviceType() == DeviceType.SWITCH1)) {
                toSwitch1Activity(manageDevice);
            } else if ((manageDevice != null)
                    && (manageDevice.getDeviceType() == DeviceType.SWITCH2)) {
                toSwitch2Activity(manageDevice);
            } else if ((manageDevice != null)
                    && (manageDevice.getDeviceType() == DeviceType.MS3)) {
                // For DeviceType.MS3 the control screen opens only from ms3Login's success
                // callback, with the device that the callback reports.
                mLoginUnit.ms3Login(manageDevice, new LoginUnit.LoginCallBack() {
                    @Override
                    public void success(ManageDevice manageDevice) {
                        toMs3Activity(manageDevice);
                    }
                });
            } else if ((manageDevice != null)
                    && (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
                            || manageDevice.getDeviceType() == DeviceType.SL_SCENE_B
                            || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800 || manageDevice
                            .getDeviceType() == DeviceType.SL_MAIN_D480)) {
                // The four light types share one control screen. The device is handed over through
                // RmtApplaction.mControlDevice inside toSlMainActivity.
                toSlMainActivity(manageDevice);
            } else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
                toNewSlMainActivity(manageDevice);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only button 0 confirms the delete; any other choice just closes the alert.
     */
    public void deleteScene(final SceneData sceneData) {
        // BLAlert's callback receives the index of the pressed button. Only index 0 starts
        // DeleteSceneTask, so dismissing the alert or choosing any other button leaves the scene
        // in place.
        BLAlert.showAlert(getActivity(),
                R.string.delete_scene_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // 确定删除
                            new DeleteSceneTask().execute(sceneData);
                            break;
                        }
                    }
                });
    }

    /**
     * Follows the same confirmation flow as deleteScene but uses the shortcut prompt. Button 0 is
     * the only choice that starts DeleteShortcutTask.
     */
    private void deleteShortcut(final ShortcutData shortcutData) {
        BLAlert.showAlert(getActivity(),
                R.string.delete_shortcut_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // 确定删除
                            new DeleteShortcutTask().execute(shortcutData);
                            break;
                        }
                    }
                });
    }

    /**
     * Deletes the scene on the worker thread. The list the adapter draws from is reloaded and the
     * adapter notified only in onPostExecute, on the main thread.
     */
    class DeleteSceneTask extends AsyncTask<SceneData, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute. Both run on the main thread, so
         * the field needs no synchronization.
         */
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(getActivity());
            myProgressDialog.setMessage(getString(R.string.deleting));
            myProgressDialog.show();
        };

        @Override
        protected Void doInBackground(SceneData... params) {
            try {
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
                // The whole SceneData is passed to deleteSceneBySceneId. An SQLException is
                // printed and the task still goes on to onPostExecute.
                sceneDataDao.deleteSceneBySceneId(params[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Reloads even when the delete threw, so the grid matches the database either way.
            querySceneList();
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same flow as DeleteSceneTask for a shortcut. The reload goes through the synchronized
     * queryShortcutList, which the refresh thread also uses.
     */
    class DeleteShortcutTask extends AsyncTask<ShortcutData, Void, Void> {

        /**
         * The dialog is shown with the same R.string.deleting message as DeleteSceneTask and is
         * closed when the task completes.
         */
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(getActivity());
            myProgressDialog.setMessage(getString(R.string.deleting));
            myProgressDialog.show();
        };

        @Override
        protected Void doInBackground(ShortcutData... params) {
            try {
                ShortcutDataDao shortcutDataDao = new ShortcutDataDao(
                        getHelper());
                // An SQLException from the delete is printed and swallowed. The list is still
                // reloaded below, so it shows whatever rows the database now holds.
                shortcutDataDao.delete(params[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The list is reloaded here on the worker thread, unlike DeleteSceneTask. Only the
            // adapter notification waits for onPostExecute on the main thread.
            queryShortcutList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            mShortcutListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens AddSceneActivity with the existing scene under "INTENT_SCENE", the same key
     * toEditSceneContentActivity uses. Here it uses a top-down entry animation instead of roll_up.
     */
    private void toEditSencenActivity(SceneData sceneData) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_SCENE", sceneData);
        intent.setClass(getActivity(), AddSceneActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.top_roll_down,
                R.anim.roll);
    }

    /**
     * A scene with no contents opens the content editor. Exactly one content row is executed
     * directly. Several rows go through BLSceneExecutAlert instead.
     */
    private void clickScene(final SceneData sceneData) {
        try {
            SceneContentDataDao dao = new SceneContentDataDao(getHelper());
            // Content rows are loaded by scene id synchronously on the main thread. The row count
            // then decides between opening the editor, running the scene directly and opening the
            // multi-row alert.
            List<SceneContentData> list = dao.querySceneContentBySceneId(sceneData.getId());
            if (list.isEmpty()) {
                toEditSceneContentActivity(sceneData);
            } else if(list.size() == 1){
                // The single-row list is handed to ExecuteSceneTask, which sleeps for that row's
                // delay and sends the command on a background thread.
                new ExecuteSceneTask(list).execute();
            }else {
                // For two or more rows, the rows, the scene name and the helper all go to
                // BLSceneExecutAlert. This fragment does not execute them itself.
                BLSceneExecutAlert blSceneExecutAlert = new BLSceneExecutAlert();
                blSceneExecutAlert.executeScene(getActivity(),
                        sceneData.getName(), list,
                        getHelper());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The scene goes to SceneEditActivity under "INTENT_SCENE". clickScene sends a scene with no
     * content rows here, and so does the first long-press option.
     */
    private void toEditSceneContentActivity(final SceneData sceneData) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SceneEditActivity.class);
        intent.putExtra("INTENT_SCENE", sceneData);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Tapping a shortcut toggles the device directly for most types, while types 10012, the
     * 10020–10023 group and 20179 open a control screen instead. A device that can't be found by
     * MAC makes the tap do nothing.
     */
    private void clickShortcut(final ShortcutData shortcutData) {
        try {
            // The sub IR DAO is built before the type is known but is queried only on the IR
            // branch. An SQLException from creating it ends the tap.
            SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(
                    getHelper());
            ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData
                    .getDeviceMac());
            if (manageDevice != null) {// 判断设备是否为空
                if (manageDevice.getDeviceType() == DeviceType.RM_HOME
                        || manageDevice.getDeviceType() == DeviceType.RM_PRO
                        || manageDevice.getDeviceType() == DeviceType.RM2
                        || manageDevice.getDeviceType() == DeviceType.NEW_IR) {
                    // For IR types the shortcut's action is the sub IR table id. The button it
                    // names is the one the IR menu opens on after login.
                    final SubIRTableData subIRTableData = subIRTableDataDao
                            .queryForId(shortcutData.getAction());
                    // The inner type test accepts the same four IR types as the outer test, so for
                    // these devices only a missing sub IR row stops the login.
                    if ((subIRTableData != null)
                            && (manageDevice != null)
                            && (manageDevice.getDeviceType() == DeviceType.RM_PRO
                                    || manageDevice.getDeviceType() == DeviceType.RM_HOME
                                    || manageDevice.getDeviceType() == DeviceType.RM2 || manageDevice
                                    .getDeviceType() == DeviceType.NEW_IR)) {
                        // As in toShortcutInfoActivity, the IR menu opens only from the login
                        // success callback. A failed login leaves the tap with no visible result
                        // from this method.
                        mLoginUnit.rm2LoginMoth(manageDevice,
                                new LoginUnit.LoginCallBack() {
                                    @Override
                                    public void success(
                                            ManageDevice manageDevice) {
                                        toRmTempActivity(manageDevice,
                                                subIRTableData);
                                    }
                                });
                    }
                } else if ((manageDevice != null)
                        && (manageDevice.getDeviceType() == 0)) {
                    // switchState -1 means the shortcut's state is unknown. It is first seeded
                    // from the device's cached state, because the control methods toggle relative
                    // to shortcutData.switchState. For example, a cached state of 1 leads to an
                    // "off" command.
                    if (shortcutData.switchState == -1) {
                        shortcutData.switchState = manageDevice.getSwitchState();
                        controlSp1Switch(manageDevice, shortcutData);
                    } else {
                        controlSp1Switch(manageDevice, shortcutData);
                    }
                } else if ((manageDevice != null)
                        && (manageDevice.getDeviceType() == DeviceType.SP2_10A
                                || manageDevice.getDeviceType() == DeviceType.SP2_16A
                                || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                                || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                                || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                                || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                                || manageDevice.getDeviceType() == DeviceType.SP16A_IR
                                || manageDevice.getDeviceType() == DeviceType.SP2_II_10A || manageDevice
                                .getDeviceType() == DeviceType.SP2_II_16A)) {
                    // This uses the same seeding rule as the SP1 branch. A state of -1 is replaced
                    // by the device's cached switch state before controlSp2Switch decides which
                    // command to send.
                    if (shortcutData.switchState == -1) {
                        shortcutData.switchState = manageDevice.getSwitchState();
                        controlSp2Switch(manageDevice, shortcutData);
                    } else {
                        controlSp2Switch(manageDevice, shortcutData);
                    }
                } else if ((manageDevice != null)
                        && (manageDevice.getDeviceType() == DeviceType.SWITCH1)) {
                    // The single-line switch is seeded the same way. controlSwitch1Switch then
                    // always drives line one.
                    if (shortcutData.switchState == -1) {
                        shortcutData.switchState = manageDevice.getSwitchState();
                        controlSwitch1Switch(manageDevice, shortcutData);
                    } else {
                        controlSwitch1Switch(manageDevice, shortcutData);
                    }
                } else if ((manageDevice != null)
                        && (manageDevice.getDeviceType() == DeviceType.SWITCH2)) {
                    // Two-line switches open their control screen rather than toggling, since a
                    // single switchState can't pick a line.
                    toSwitch2Activity(manageDevice);
                } else if ((manageDevice != null)
                        && (manageDevice.getDeviceType() == DeviceType.MS3)) {
                    // For DeviceType.MS3 the seed is the device's overall switch state, while
                    // controlMs3Switch targets the output chosen by the action. The two can differ
                    // until a refresh writes the per-output state.
                    if (shortcutData.switchState == -1) {
                        shortcutData.switchState = manageDevice.getSwitchState();
                        controlMs3Switch(manageDevice, shortcutData);
                    } else {
                        controlMs3Switch(manageDevice, shortcutData);
                    }
                } else if ((manageDevice != null)
                        && (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800 || manageDevice
                                .getDeviceType() == DeviceType.SL_MAIN_D480
                                || manageDevice.getDeviceType() == DeviceType.SL_SCENE_A || manageDevice
                                .getDeviceType() == DeviceType.SL_SCENE_B)) {
                    // The four light types open their control screen on a plain tap as well, just
                    // as they do from the long-press control option.
                    toSlMainActivity(manageDevice);
                } else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
                    toNewSlMainActivity(manageDevice);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The device reaches the next screen through the static RmtApplaction.mControlDevice, not
     * through the intent.
     */
    private void toSlMainActivity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(getActivity(), SlMainControlActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Hands the device over through RmtApplaction.mControlDevice in the same way as
     * toSlMainActivity, but opens SceneLightAContral, the screen for DeviceType.NEW_LIGHT_A.
     */
    private void toNewSlMainActivity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(getActivity(), SceneLightAContral.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Old-module authentication. With showDialog false it runs silently, with no progress dialog
     * and no error toasts. The listener is called only on result code 0 and may be null.
     */
    private void loginSp1Rm1(final boolean showDialog, ManageDevice manageDevice,
            final LoginSp1Rm1Listener listener) {
        // Logs the device name and type under the tag login_device before authentication starts.
        Log.i("login_device", "device_name:" + manageDevice.getDeviceName()
                + "\ndevice_type:" + manageDevice.getDeviceType());
        OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
        // startModunleAuth calls back onPreExecute before the exchange and onPostExecute after it.
        // The dialog field belongs to this callback object, so calls that overlap each get their
        // own dialog.
        oldModuleUnit.startModunleAuth(manageDevice, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                if (showDialog) {
                    myProgressDialog = MyProgressDialog
                            .createDialog(getActivity());
                    myProgressDialog.show();
                }
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // A null result counts as a network failure, and a non-zero result code counts as
                // a device error. Either way the toast appears only when showDialog is true.
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        if (listener != null) {
                            listener.callBack(resultData);
                        }
                    } else {
                        if (showDialog) {
                            CommonUnit.toastShow(
                                    getActivity(),
                                    ErrCodeParseUnit.parser(getActivity(),
                                            resultData.getResultCode()));
                        }
                    }
                } else {
                    if (showDialog) {
                        CommonUnit.toastShow(getActivity(),
                                R.string.err_network);
                    }
                }
                // The dialog exists only when showDialog was true, hence the double check.
                if (showDialog && myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Toggles an SP1 plug. A current state of 1 sends 0, and any other value, including the
     * unknown -1, sends 1. The control device is set at the top because the reply below is parsed
     * against RmtApplaction.mControlDevice. If another control call replaces it before the reply
     * arrives, the reply is read against that other device.
     */
    private void controlSp1Switch(final ManageDevice manageDevice,
            final ShortcutData shortcutData) {
        RmtApplaction.mControlDevice = manageDevice;
        byte[] sendData;
        int targetState;
        BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse
                .getInstance();
        if (shortcutData.switchState == 1) {
            targetState = 0;
            sendData = blNetworkDataParse.BLSP1SwitchControlBytes(0);
        } else {
            targetState = 1;
            sendData = blNetworkDataParse.BLSP1SwitchControlBytes(1);
        }
        // BLNetworkParser.setData turns the device and the payload bytes into the string that
        // NetUnit.sendData transmits. The reply is later decoded with
        // BLNetworkParser.getByteResult.
        String sendDataString = BLNetworkParser.setData(manageDevice, sendData);
        // The shared NetUnit is created lazily on first use and then reused by every control
        // method. ExecuteSceneTask uses it only if one already exists.
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        // Copied into a final local so the anonymous callback can read it.
        final int targetStateOut = targetState;
        // The progress dialog is created in onPreExecute and closed first thing in onPostExecute,
        // so it closes on every outcome, including a null reply.
        RmtApplaction.mNetUnit.sendData(sendDataString,
                new com.norvidor.honyar.net.AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog
                                .createDialog(getActivity());
                        myProgressDialog
                                .setMessage(R.string.controling);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        myProgressDialog.dismiss();
                        // Parsed with whatever RmtApplaction.mControlDevice holds when the reply
                        // arrives, not with the manageDevice argument.
                        ByteResult byteResult = BLNetworkParser.getByteResult(
                                RmtApplaction.mControlDevice, returnMSG);
                        if (byteResult != null) {
                            if (byteResult.getCode() == 0) {
                                // shortcutData.switchState only advances on result code 0. Any
                                // failure leaves it as it was, so the next tap sends the same
                                // command again.
                                shortcutData.switchState = targetStateOut;
                                if (targetStateOut == 1) {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_on);
                                } else {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_off);
                                }
                            } else if (byteResult.getCode() == -2) {
                                // On code -2 the state is marked unknown and old-module
                                // authentication is re-run with a dialog and no listener. The
                                // command itself is not resent, and the next tap re-seeds the
                                // state from the device cache.
                                shortcutData.switchState = -1;
                                loginSp1Rm1(true, manageDevice, null);
                            } else {
                                CommonUnit.toastShow(
                                        getActivity(),
                                        ErrCodeParseUnit.parser(getActivity(),
                                                byteResult.getCode()));
                            }
                        } else {
                            CommonUnit.toastShow(getActivity(),
                                    R.string.err_network);
                        }
                       
                        // The shortcut grid is redrawn on every outcome, including failures and
                        // the -2 re-login path.
                        mShortcutListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Toggles SP2-family devices with the same rule as controlSp1Switch: a state of 1 sends 0,
     * anything else sends 1. There is no -2 re-login path here, so every non-zero code only shows
     * its parsed error.
     */
    private void controlSp2Switch(ManageDevice manageDevice,
            final ShortcutData shortcutData) {
        RmtApplaction.mControlDevice = manageDevice;
        byte[] sendData;
        int targetState;
        BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse
                .getInstance();
        if (shortcutData.switchState == 1) {
            targetState = 0;
            sendData = blNetworkDataParse.BLSP2SwitchControlBytes(0);
        } else {
            targetState = 1;
            sendData = blNetworkDataParse.BLSP2SwitchControlBytes(1);
        }
        // The same setData and lazy NetUnit steps as controlSp1Switch follow. Only the payload
        // builder, BLSP2SwitchControlBytes, differs.
        String sendDataString = BLNetworkParser.setData(manageDevice, sendData);
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        // The final copy of targetState lets the callback read it and write it into
        // shortcutData.switchState on success.
        final int targetStateOut = targetState;
        RmtApplaction.mNetUnit.sendData(sendDataString,
                new com.norvidor.honyar.net.AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog
                                .createDialog(getActivity());
                        myProgressDialog
                                .setMessage(R.string.controling);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        myProgressDialog.dismiss();
                        ByteResult byteResult = BLNetworkParser.getByteResult(
                                RmtApplaction.mControlDevice, returnMSG);
                        // As in controlSp1Switch, a null parse result is reported as a network
                        // error and leaves switchState as it was.
                        if (byteResult != null) {
                            if (byteResult.getCode() == 0) {
                                shortcutData.switchState = targetStateOut;
                                if (targetStateOut == 1) {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_on);
                                } else {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_off);
                                }
                            } else {
                                CommonUnit.toastShow(
                                        getActivity(),
                                        ErrCodeParseUnit.parser(getActivity(),
                                                byteResult.getCode()));
                            }
                        } else {
                            CommonUnit.toastShow(getActivity(),
                                    R.string.err_network);
                        }
                        mShortcutListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * For type 10019 the shortcut's action selects which output to switch. The long action is
     * narrowed to int and passed as the first argument of honyarMs3SwitchControl.
     */
    private void controlMs3Switch(ManageDevice manageDevice,
            final ShortcutData shortcutData) {
        RmtApplaction.mControlDevice = manageDevice;
        final int targetState;
        BLNetworkDataParse.getInstance();
        BLHonyarDataParse blHonyarMs3DataParse = new BLHonyarDataParse();
        // targetState is final and assigned once in each branch, so the callback can read it
        // directly.
        if (shortcutData.switchState == 1) {
            targetState = 0;
        } else {
            targetState = 1;
        }
        // Example: action 2 gives subID 2, so honyarMs3SwitchControl(2, targetState) is sent. The
        // refresh pass maps the same action 2 to k3State, so the shortcut shows the output it
        // controls.
        int subID = (int) shortcutData.getAction();
        byte[] sendData = blHonyarMs3DataParse.honyarMs3SwitchControl(subID,
                targetState);
        String sendDataString = BLNetworkParser.setData(manageDevice, sendData);
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        RmtApplaction.mNetUnit.sendData(sendDataString,
                new com.norvidor.honyar.net.AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog
                                .createDialog(getActivity());
                        myProgressDialog
                                .setMessage(R.string.controling);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        myProgressDialog.dismiss();
                        ByteResult byteResult = BLNetworkParser.getByteResult(
                                RmtApplaction.mControlDevice, returnMSG);
                        if (byteResult != null) {
                            if (byteResult.getCode() == 0) {
                                // The shortcut's state advances only on code 0. Any other code or
                                // a null result leaves it unchanged, so the next tap repeats the
                                // same command.
                                shortcutData.switchState = targetState;
                                if (targetState == 1) {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_on);
                                } else {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_off);
                                }
                            } else {
                                CommonUnit.toastShow(
                                        getActivity(),
                                        ErrCodeParseUnit.parser(getActivity(),
                                                byteResult.getCode()));
                            }
                        } else {
                            CommonUnit.toastShow(getActivity(),
                                    R.string.err_network);
                        }
                        mShortcutListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Toggles a single-line switch. The first argument to honyWellSwitchControl is always 0, so
     * only line one is ever driven from a shortcut.
     */
    private void controlSwitch1Switch(ManageDevice manageDevice,
            final ShortcutData shortcutData) {
        RmtApplaction.mControlDevice = manageDevice;
        final int targetState;
        BLNetworkDataParse.getInstance();
        // A fresh parser is created for each call rather than using the mBlHoneyWellDataParse
        // field. The refresh pass parses the reply with that field.
        BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
        byte[] sendData;
        // Example: a state of 1 builds honyWellSwitchControl(0, 0), and 0 or -1 builds
        // honyWellSwitchControl(0, 1). On code 0 the shortcut then shows the new state.
        if (shortcutData.switchState == 1) {
            targetState = 0;
            sendData = blHoneyWellDataParse.honyWellSwitchControl(0, 0);
        } else {
            targetState = 1;
            sendData = blHoneyWellDataParse.honyWellSwitchControl(0, 1);
        }
        String sendDataString = BLNetworkParser.setData(manageDevice, sendData);
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        RmtApplaction.mNetUnit.sendData(sendDataString,
                new com.norvidor.honyar.net.AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog
                                .createDialog(getActivity());
                        myProgressDialog
                                .setMessage(R.string.controling);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        myProgressDialog.dismiss();
                        ByteResult byteResult = BLNetworkParser.getByteResult(
                                RmtApplaction.mControlDevice, returnMSG);
                        if (byteResult != null) {
                            if (byteResult.getCode() == 0) {
                                shortcutData.switchState = targetState;
                                if (targetState == 1) {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_on);
                                } else {
                                    CommonUnit.toastShow(getActivity(),
                                            R.string.switch_off);
                                }
                            } else {
                                CommonUnit.toastShow(
                                        getActivity(),
                                        ErrCodeParseUnit.parser(getActivity(),
                                                byteResult.getCode()));
                            }
                        } else {
                            CommonUnit.toastShow(getActivity(),
                                    R.string.err_network);
                        }
                        mShortcutListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Receives the raw SendDataResultInfo after old-module authentication succeeds.
     * GetDataTaskThread decodes its data with BLSP1RefreshResultParse.
     */
    public interface LoginSp1Rm1Listener {
        public void callBack(SendDataResultInfo resultData);
    }

    /**
     * Sends the SP2 refresh command. The listener is called only on result code 0 and must not be
     * null. Failures are silent whatever showDialog is.
     */
    private void QuerySp2Rm2State(final boolean showDialog,
            final ManageDevice manageDevice, final ShortcutData shortcutData,
            final QuerySp2Rm2Listener querySp2Rm2Listener) {
        NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
        // The refresh payload comes from mBroadLinkNetworkData, so setContentView must have run
        // before this is called.
        byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
        // Each call gets its own NewModuleNetUnit, and the callback holds its own dialog field.
        // Several devices can therefore be queried at once during a refresh pass.
        newModuleNetUnit.sendData(manageDevice, refreshData,
                new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        if (showDialog) {
                            myProgressDialog = MyProgressDialog
                                    .createDialog(getActivity());
                            myProgressDialog.show();
                        }
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        if (resultData != null) {
                            if (resultData.resultCode == 0) {
                                querySp2Rm2Listener.callBack(resultData);
                            } else {
                                if (showDialog) {
                                }
                            }
                        } else {
                            if (showDialog) {
                            }
                        }
                        if (showDialog && myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Sends the same SP2 refresh bytes to switch and 10019 devices. Each caller decodes the reply
     * with its own device-specific parser.
     */
    private void QuerySwitchState(final boolean showDialog,
            final ManageDevice manageDevice, final ShortcutData shortcutData,
            final QuerySwitchListener querySwitchListener) {
        NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
        // The payload is the same SP2 refresh command used by QuerySp2Rm2State. The two methods
        // differ only in their listener type.
        byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
        newModuleNetUnit.sendData(manageDevice, refreshData,
                new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        if (showDialog) {
                            myProgressDialog = MyProgressDialog
                                    .createDialog(getActivity());
                            myProgressDialog.show();
                        }
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        if (resultData != null) {
                            if (resultData.resultCode == 0) {
                                querySwitchListener.callBack(resultData);
                            } else {
                                if (showDialog) {
                                }
                            }
                        } else {
                            if (showDialog) {
                            }
                        }
                        if (showDialog && myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Called only when QuerySp2Rm2State gets result code 0. The refresh pass decodes
     * resultData.data with BLSP2RefreshResultParse.
     */
    public interface QuerySp2Rm2Listener {
        public void callBack(SendDataResultInfo resultData);
    }

    /**
     * Called only when QuerySwitchState gets result code 0. Switch devices decode the reply with
     * mBlHoneyWellDataParse, and DeviceType.MS3 decodes it with mBlHonyarDataParse.
     */
    public interface QuerySwitchListener {
        public void callBack(SendDataResultInfo resultData);
    }

    /**
     * The sub IR entry travels in the intent as "INTENT_SUB_RM", while the device goes through
     * RmtApplaction.mControlDevice.
     */
    private void toRmTempActivity(ManageDevice manageDevice,
            SubIRTableData subIRTableData) {
        // Both the IR paths in clickShortcut and the one in toShortcutInfoActivity reach this
        // method only after a successful login, with the device that the login reported.
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.putExtra("INTENT_SUB_RM", subIRTableData);
        intent.setClass(getActivity(), RmMenuActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Sets RmtApplaction.mControlDevice before the start, because Sp1ControlActivity reads the
     * device from there and not from the intent.
     */
    private void toSp1Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(getActivity(), Sp1ControlActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Called from ms3Login's success callback, so the device stored here is the object that
     * callback reported.
     */
    private void toMs3Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(getActivity(), Ms3ControlActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void toSp2Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(getActivity(), Sp2ControlActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Opens the single-line switch screen from the long-press control option. A plain tap on the
     * same shortcut toggles the switch instead.
     */
    private void toSwitch1Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(getActivity(), Switch1ControlActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Both tap paths reach this method for DeviceType.SWITCH2, because a single switchState cannot
     * choose a line.
     */
    private void toSwitch2Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(getActivity(), Switch2ControlActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * A new receiver is made and registered on every resume and unregistered on every pause. This
     * keeps exactly one registration active while the fragment is visible. The action string must
     * match the sender's exactly.
     */
    @Override
    public void onResume() {
        super.onResume();
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter passes only this action. The equals check still guards the start, so
                // any other action reaching the receiver starts nothing.
                if (intent.getAction().equals("INTENT_SHORTCUT_UPDATE")) {
                    new GetDataTaskThread().start();
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("INTENT_SHORTCUT_UPDATE");
        // Registered on the activity, not the fragment, so the activity's context receives the
        // broadcast while the fragment is resumed.
        getActivity().registerReceiver(mReceiver, mFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregisters the receiver created in the latest onResume, which is why both steps
        // use the same field.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Every shown caller runs this on the main thread: the handler and the onPostExecute of the
     * copy and delete tasks. That is why it is not synchronized, unlike queryShortcutList.
     */
    private void querySceneList() {
        try {
            SceneDataDao dataDao = new SceneDataDao(getHelper());
            // If the query throws after this clear, the list stays empty until the next successful
            // load.
            mSceneList.clear();
            // Only scenes with folder id 0 are loaded. An SQLException is printed and leaves
            // whatever the clear produced.
            mSceneList.addAll(dataDao.querySceneByFolderId(0));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so the refresh thread and DeleteShortcutTask cannot interleave their clear and
     * addAll on the shared list.
     */
    private synchronized void queryShortcutList() {
        try {
            ShortcutDataDao dataDao = new ShortcutDataDao(getHelper());
            mShortcutList.clear();
            // The clear comes before the query. A failing query therefore leaves the shortcut list
            // empty and the grid blank until the next successful reload.
            mShortcutList.addAll(dataDao.queryShortByFolderId(0));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any message ends the pull animation, reloads the scene list here on the main thread, where
     * the grid reads it, and redraws both grids; the message content is ignored.
     */
    class PullRefrshHander extends Handler {
        /**
         * The looper is passed in explicitly. The field initializer gives it the constructing
         * thread's looper, and handleMessage runs on that thread.
         */
        public PullRefrshHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Light-type shortcuts make the refresh thread post extra messages. This method can
            // therefore run several times in one pass, and each run reloads scenes and redraws
            // both grids.
            mPullRefreshScrollView.onRefreshComplete();
            querySceneList();
            mSceneListAdapter.notifyDataSetChanged();
            mShortcutListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Background refresh pass. It reloads the shortcut list from the database, tells the handler to
     * reload the scene list and redraw, then asks each shortcut's device for its live state. Device
     * answers come back through callbacks, and each callback writes shortcutData.switchState and
     * redraws the shortcut grid itself. Any exception ends the pass silently, so shortcuts after
     * that point keep whatever state they had.
     */
    class GetDataTaskThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                
                // The database reload runs first and under the fragment's lock. The message below
                // then tells the main thread that shortcut rows are ready to draw.
                queryShortcutList();
                // This message is posted before any device is queried. The pull indicator
                // therefore stops as soon as the local rows are loaded, and it does not wait for
                // the network replies that arrive later.
                mPullRefrshHander.sendMessage(new Message()); // 获取数据成功会调用这里
                // Each iteration starts at most one asynchronous device query. Replies can arrive
                // in any order, including after the loop has finished.
                for (int i = 0; i < mShortcutList.size(); i++) {
                    final ShortcutData shortcutData = mShortcutList.get(i);
                    // The device is looked up by MAC for each shortcut. The callbacks below
                    // capture it and write their updates onto this same object.
                    final ManageDevice manageDevice = DeviceUit
                            .getDeviceByMac(shortcutData.getDeviceMac());
                    // Shortcuts with action 0 on any type other than 10019 mirror the device's
                    // main switch. Type 10019 is polled whatever the action, because there the
                    // action picks which output the shortcut mirrors.
                    if (mShortcutList.get(i).getAction() == 0
                            && manageDevice.getDeviceType() != DeviceType.MS3) {
                        if ((manageDevice != null)
                                && (manageDevice.getDeviceType() == 0)) {
                            // showDialog is false, so this background poll shows no dialog and no
                            // error toast. The listener runs only on result code 0.
                            loginSp1Rm1(false, manageDevice,
                                    new LoginSp1Rm1Listener() {
                                        @Override
                                        public void callBack(
                                                SendDataResultInfo resultData) {
                                            // A null parse result skips every state update. The
                                            // grid is still redrawn below.
                                            BLSP1Info getSPStatus = mBroadLinkNetworkData
                                                    .BLSP1RefreshResultParse(resultData.data);
                                            if (getSPStatus != null) {
                                                manageDevice
                                                        .setSp1PeriodicTaskList(getSPStatus.periodicTaskList);
                                                manageDevice
                                                        .setSwitchState(getSPStatus.switchState);
                                                shortcutData.switchState = getSPStatus.switchState;
                                                // SP1 names are decoded as gb2312, while the SP2,
                                                // switch and 10019 replies below use UTF-8. Keep
                                                // each decoder paired with its own parser.
                                                String deviceName = null;
                                                try {
                                                    deviceName = new String(
                                                            getSPStatus.deviceName,
                                                            "gb2312");
                                                } catch (UnsupportedEncodingException e1) {
                                                    e1.printStackTrace();
                                                }
                                                // The database row is rewritten only when the name
                                                // or lock differs. Switch state and task lists set
                                                // above stay in memory and reach the database only
                                                // alongside such a change.
                                                if (!deviceName
                                                        .equals(manageDevice
                                                                .getDeviceName())
                                                        || getSPStatus.deviceLock != manageDevice
                                                                .getDeviceLock()) {

                                                    try {
                                                        manageDevice
                                                                .setDeviceName(deviceName);
                                                        manageDevice
                                                                .setDeviceLock(getSPStatus.deviceLock);
                                                        ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                                                                getHelper());
                                                        manageDeviceDao
                                                                .createOrUpdate(manageDevice);
                                                    } catch (SQLException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            mShortcutListAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    });
                        } else if ((manageDevice != null)
                                && (manageDevice.getDeviceType() == DeviceType.SP2_10A

                                || manageDevice.getDeviceType() == DeviceType.SP2_16A
                                        || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                                        || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                                        || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                                        || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                                        || manageDevice.getDeviceType() == DeviceType.SP16A_IR
                                        || manageDevice.getDeviceType() == DeviceType.SP2_II_10A || manageDevice
                                        .getDeviceType() == DeviceType.SP2_II_16A)) {
                            // With showDialog false, a failed SP2 poll is silent and the shortcut
                            // keeps the state it already had.
                            QuerySp2Rm2State(false, manageDevice, shortcutData,
                                    new QuerySp2Rm2Listener() {

                                        @Override
                                        public void callBack(
                                                SendDataResultInfo resultData) {

                                            // The parsed info is used without a null check. Any
                                            // exception it raises inside the callback does not
                                            // reach this thread's catch block.
                                            BLSP2Info blsp2Info = mBroadLinkNetworkData
                                                    .BLSP2RefreshResultParse(resultData.data);
                                            manageDevice
                                                    .setSwitchState(blsp2Info.switchState);
                                            manageDevice
                                                    .setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
                                            manageDevice
                                                    .setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
                                            shortcutData.switchState = blsp2Info.switchState;
                                            try {
                                                String deviceName = new String(
                                                        blsp2Info.deviceName,
                                                        "utf-8");
                                                // Same rule as the SP1 branch: persist only on a
                                                // name or lock change, which avoids a write on every
                                                // refresh.
                                                if (!deviceName
                                                        .equals(manageDevice
                                                                .getDeviceName())
                                                        || blsp2Info.deviceLock != manageDevice
                                                                .getDeviceLock()) {
                                                    manageDevice
                                                            .setDeviceName(deviceName);
                                                    manageDevice
                                                            .setDeviceLock(blsp2Info.deviceLock);
                                                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                                                            getHelper());
                                                    manageDeviceDao
                                                            .createOrUpdate(manageDevice);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            mShortcutListAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    });
                        } else if ((manageDevice != null)
                                && (manageDevice.getDeviceType() == DeviceType.SWITCH1 || manageDevice
                                        .getDeviceType() == DeviceType.SWITCH2)) {
                            // One query covers both switch types. The listener stores both lines
                            // on the device, but the shortcut mirrors only line one.
                            QuerySwitchState(false, manageDevice, shortcutData,
                                    new QuerySwitchListener() {

                                        @Override
                                        public void callBack(
                                                SendDataResultInfo resultData) {
                                            // The reply is decoded with the mBlHoneyWellDataParse
                                            // field created in setContentView.
                                            HoneyWellSwitchResultInfo switchInfo = mBlHoneyWellDataParse
                                                    .honeywell_refresh_result_parse(resultData.data);
                                            manageDevice
                                                    .setSwitchState(switchInfo.lineOneState);
                                            manageDevice
                                                    .setTwoSwitchState(switchInfo.lineTwoState);
                                            // Switch devices report no periodic or timer tasks
                                            // here. Both lists are replaced with empty ones so
                                            // lists from an earlier read don't linger on this
                                            // object.
                                            manageDevice
                                                    .setSp2PeriodicTaskList(new ArrayList<>());
                                            manageDevice
                                                    .setSp2TimerTaskInfoList(new ArrayList<>());
                                            // The shortcut mirrors line one only, even for the
                                            // two-line type 10012.
                                            shortcutData.switchState = switchInfo.lineOneState;
                                            try {
                                                String deviceName = new String(
                                                        switchInfo.deviceName,
                                                        "utf-8");
                                                if (!deviceName
                                                        .equals(manageDevice
                                                                .getDeviceName())
                                                        || switchInfo.deviceLock != manageDevice
                                                                .getDeviceLock()) {
                                                    manageDevice
                                                            .setDeviceName(deviceName);
                                                    manageDevice
                                                            .setDeviceLock(switchInfo.deviceLock);
                                                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                                                            getHelper());
                                                    manageDeviceDao
                                                            .createOrUpdate(manageDevice);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            mShortcutListAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    });
                        }
                    } else if ((manageDevice != null)
                            && (manageDevice.getDeviceType() == DeviceType.MS3)) {
                        // MS3 shortcuts are polled whatever their action value, through the same
                        // QuerySwitchState call that the switch types use.
                        QuerySwitchState(false, manageDevice, shortcutData,
                                new QuerySwitchListener() {

                                    @Override
                                    public void callBack(
                                            SendDataResultInfo resultData) {
                                        HonyarMs3ResultInfo ms3Info = mBlHonyarDataParse
                                                .honyarMs3_refresh_result_parse(resultData.data);
                                        // All five output fields are copied onto the device
                                        // object, including the USB over-current flag, which no
                                        // shortcut mirrors.
                                        manageDevice
                                                .setHonyarMs3State_k1(ms3Info.k1State);
                                        manageDevice
                                                .setHonyarMs3State_k2(ms3Info.k2State);
                                        manageDevice
                                                .setHonyarMs3State_k3(ms3Info.k3State);
                                        manageDevice
                                                .setHonyarMs3State_usb(ms3Info.usbState);
                                        manageDevice
                                                .setHonyarMs3State_usbOverCur(ms3Info.usbOverCurState);
                                        // The action is read as an output index. 0 mirrors k1, 1
                                        // mirrors k2, 2 mirrors k3 and 3 mirrors usb. Any other
                                        // value leaves shortcutData.switchState unchanged, though
                                        // the device's own fields above are still updated.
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
                                            break;
                                        }
                                        try {
                                            String deviceName = new String(
                                                    ms3Info.deviceName,
                                                    "utf-8");
                                            if (!deviceName
                                                    .equals(manageDevice
                                                            .getDeviceName())
                                                    || ms3Info.deviceLock != manageDevice
                                                            .getDeviceLock()) {
                                                manageDevice
                                                        .setDeviceName(deviceName);
                                                manageDevice
                                                        .setDeviceLock(ms3Info.deviceLock);
                                                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                                                        getHelper());
                                                manageDeviceDao
                                                        .createOrUpdate(manageDevice);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        mShortcutListAdapter
                                                .notifyDataSetChanged();
                                    }
                                });
                    } else if ((manageDevice != null)
                            && (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                                    || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
                                    || manageDevice.getDeviceType() == DeviceType.SL_SCENE_A || manageDevice
                                    .getDeviceType() == DeviceType.SL_SCENE_B)) {
                        // These types are not queried during refresh; the grid is only redrawn,
                        // through the handler on the main thread.
                        mPullRefrshHander.sendMessage(new Message());
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Copies a scene row, its background image and all its content rows under a new scene id. The
     * original id is read before anything is written, because the content lookup below must use
     * the source scene. Ordering fields are copied as they stand, so the copy runs its steps in
     * the same order and with the same delays.
     */
    class CopySceneTask extends AsyncTask<SceneData, Void, Void> {
        /**
         * The dialog is shown with the copying message and dismissed in onPostExecute, after the
         * reload has been queued.
         */
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(getActivity());
            myProgressDialog.setMessage(getString(R.string.copying));
            myProgressDialog.show();
        };

        @Override
        protected Void doInBackground(SceneData... params) {
            Long oldSceneId = params[0].getId();
            SceneData sceneData = params[0];
            try {
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
                SceneContentDataDao dao = new SceneContentDataDao(getHelper());
                // A new SceneData is built field by field, so the source object passed in stays
                // unchanged while the copy is written.
                SceneData newSceneData = new SceneData();
                newSceneData.setFolderId(sceneData.getFolderId());
                newSceneData.setName(sceneData.getName());
                newSceneData.setOrder(sceneData.getOrder());

                List<SceneData> sceneDataList = new ArrayList<SceneData>();
                // queryForAll is copied into a local list only so that its last element can be
                // read for the id step below.
                sceneDataList.addAll(sceneDataDao.queryForAll());
                // The new id is one more than the id of the last row returned by queryForAll. For
                // example, a last row with id 7 gives the copy id 8 and background "scene_8.png".
                // The id has to be set here, before the background name is built and before
                // content rows point at it.
                newSceneData.setId(sceneDataList.get(sceneDataList.size() - 1)
                        .getId() + 1);

                newSceneData.setBackground("scene_" + newSceneData.getId()
                        + ".png");
                // The scene row is written before any content row, so every copied row points at a
                // scene id that already exists.
                sceneDataDao.createOrUpdate(newSceneData);

                // The source file is named by the original background, and the destination by
                // scene_<newId>.png in the same folder.
                File srcFile = new File(Settings.SCENE_ICON_PATH + File.separator
                        + sceneData.getBackground());
                File destFile = new File(Settings.SCENE_ICON_PATH + File .separator+ newSceneData.getBackground());
                FileUtils.copyFile(srcFile, destFile);

                // Content rows are fetched by the saved original id, never by newSceneData's id,
                // so the loop copies from the source scene.
                List<SceneContentData> list = dao.querySceneContentBySceneId(oldSceneId);
                for (SceneContentData sceneContentData : list) {

                    SceneContentData newSceneContentData = new SceneContentData();
                    newSceneContentData.setAction(sceneContentData.getAction());
                    newSceneContentData.setDelay(sceneContentData.getDelay());
                    newSceneContentData.setDeviceId(sceneContentData
                            .getDeviceId());
                    newSceneContentData.setName(sceneContentData.getName());
                    newSceneContentData.setOrder(sceneContentData.getOrder());
                    // Each content row is re-pointed at the copy's id. Every other field is taken
                    // unchanged from the source row.
                    newSceneContentData.setSceneId(newSceneData.getId());
                    newSceneContentData.setSubDevId(sceneContentData
                            .getSubDevId());
                    newSceneContentData
                            .setHonyar_sl_param_color(sceneContentData
                                    .getHonyar_sl_param_color());
                    newSceneContentData
                            .setHonyar_sl_param_light(sceneContentData
                                    .getHonyar_sl_param_light());
                    newSceneContentData
                            .setHonyar_sl_param_saturation(sceneContentData
                                    .getHonyar_sl_param_saturation());
                    newSceneContentData
                            .setHonyar_sl_param_tem(sceneContentData
                                    .getHonyar_sl_param_tem());
                    // Each copied row goes through createOrUpdate. An SQLException stops the loop,
                    // so rows before the failure stay copied.
                    dao.createOrUpdate(newSceneContentData);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Runs even after an SQLException, so the grid always shows what the database holds.
            querySceneList();
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the scene's leave-home record. If a record already exists, it is removed and
     * reported as cancelled. Otherwise every device in the scene must exist and have a location
     * before the record is stored. An empty scene passes the checks and is stored.
     */
    class AutoAwaySaveTask extends AsyncTask<SceneData, Void, Integer> {
        private MyProgressDialog myProgressDialog;

        /**
         * These codes are returned by doInBackground and matched in onPostExecute. The only
         * requirement is that the four values differ.
         */
        private final int ERR_NO_LOCATION = 2;

        private final int ERR_SUCCESS = 3;

        private final int ERR_SCANE_EXIST = 4;
        private final int ERR_DEVICE_RESULT = 5;

        /**
         * Set by each lookup in the loop, so after ERR_NO_LOCATION it holds the device that
         * stopped the save.
         */
        private ManageDevice manageDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(getActivity());
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        };

        @Override
        protected Integer doInBackground(SceneData... params) {
            SceneData sceneData = params[0];
            try {
                // An existing leave-home record for this scene id decides between cancelling and
                // saving.
                OutHomeDataDao outHomeDataDao = new OutHomeDataDao(getHelper());
                // An existing record means this call is a cancel, so it returns before any device
                // check.
                if (outHomeDataDao.sceneExist(sceneData.getId())) {// 判断数据库是否已储存自动离家信息
                    outHomeDataDao.deleteBySceneId(sceneData.getId());
                    return ERR_SCANE_EXIST;
                }
                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());
                // The content rows are copied into a new list before the loop, which checks each
                // row's device in scene order.
                List<SceneContentData> list = new ArrayList<SceneContentData>();
                list.addAll(sceneContentDataDao.querySceneContentBySceneId(sceneData
                        .getId()));
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                        getHelper());
                if (!list.isEmpty()) {
                    for (SceneContentData sceneContentData : list) {
                        manageDevice = manageDeviceDao
                                .queryForId(sceneContentData.getDeviceMac());
                        if (manageDevice == null) {
                            return ERR_DEVICE_RESULT;
                        }
                        // A longitude or latitude of exactly 0.0 counts as having no location. The
                        // first such device stops the save, and its name goes into the toast
                        // through the manageDevice field.
                        if ((manageDevice.getLongitude() == 0.0)
                                || (manageDevice.getLatitude() == 0.0)) {
                            return ERR_NO_LOCATION;
                        }
                    }
                }
                // The new record carries only the scene id. Reaching this point means every
                // content row's device exists and has both coordinates non-zero.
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
            switch (result) {
            case ERR_NO_LOCATION:// 没有定位，Toast
                Toast.makeText(
                        getActivity(),
                        getString(R.string.scene_content_no_location,
                                manageDevice.getDeviceName()), Toast.LENGTH_SHORT)
                        .show();
                break;
            case ERR_SUCCESS:
                Toast.makeText(getActivity(), R.string.set_success,
                        Toast.LENGTH_SHORT).show();
                break;
            case ERR_SCANE_EXIST:
                Toast.makeText(getActivity(), R.string.cancel_success,
                        Toast.LENGTH_SHORT).show();
                break;
            case ERR_DEVICE_RESULT:
                Toast.makeText(getActivity(),
                        getString(R.string.scene_content_no_device),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Same toggle and checks as AutoAwaySaveTask, applied to the go-home records.
     */
    class AutoHomeSaveTask extends AsyncTask<SceneData, Void, Integer> {
        /**
         * These codes have the same values and meaning as in AutoAwaySaveTask, so both tasks show
         * the same toasts.
         */
        private final int ERR_NO_LOCATION = 2;

        private final int ERR_SUCCESS = 3;

        private final int ERR_SCANE_EXIST = 4;
        private final int ERR_DEVICE_RESULT = 5;
        private MyProgressDialog myProgressDialog;
        private ManageDevice manageDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(getActivity());
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        };

        @Override
        protected Integer doInBackground(SceneData... params) {

            SceneData sceneData = params[0];
            try {
                // A stored go-home record for the scene id means this call cancels it and returns
                // ERR_SCANE_EXIST.
                GoHomeDataDao goHomeDataDao = new GoHomeDataDao(getHelper());
                if (goHomeDataDao.sceneExist(sceneData.getId())) {// 判断数据库是否已储存自动回家信息
                    goHomeDataDao.deleteBySceneId(sceneData.getId());
                    return ERR_SCANE_EXIST;
                }
                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());
                List<SceneContentData> list = new ArrayList<SceneContentData>();
                list.addAll(sceneContentDataDao.querySceneContentBySceneId(sceneData
                        .getId()));
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                        getHelper());
                if (!list.isEmpty()) {
                    for (SceneContentData sceneContentData : list) {
                        manageDevice = manageDeviceDao
                                .queryForId(sceneContentData.getDeviceMac());
                        if (manageDevice == null) {
                            return ERR_DEVICE_RESULT;
                        }
                        // The first device with a coordinate of exactly 0.0 ends the save. The
                        // manageDevice field keeps that device so onPostExecute can name it.
                        if ((manageDevice.getLongitude() == 0.0)
                                || (manageDevice.getLatitude() == 0.0)) {
                            return ERR_NO_LOCATION;
                        }
                    }
                }
                // Only the scene id is stored, after every device in the scene has passed both the
                // existence and the location checks.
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
            switch (result) {
            case ERR_NO_LOCATION:// 没有定位，Toast
                Toast.makeText(
                        getActivity(),
                        getString(R.string.scene_content_no_location,
                                manageDevice.getDeviceName()), Toast.LENGTH_SHORT)
                        .show();
                break;
            case ERR_SUCCESS:
                Toast.makeText(getActivity(), R.string.set_success,
                        Toast.LENGTH_SHORT).show();
                break;
            case ERR_SCANE_EXIST:
                Toast.makeText(getActivity(), R.string.cancel_success,
                        Toast.LENGTH_SHORT).show();
                break;
            case ERR_DEVICE_RESULT:
                Toast.makeText(getActivity(),
                        getString(R.string.scene_content_no_device),
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Runs a scene's contents one after another on the background thread. Sends are
     * fire-and-forget: replies are parsed but nothing is done with them. The progress dialog
     * therefore closes once every command has been handed off, not when devices answer.
     */
    class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {
        MyProgressDialog myProgressDialog;
        private List<SceneContentData> sceneList;

        /**
         * Keeps the rows as given. doInBackground walks them in list order, so the list's order is
         * the order of execution.
         */
        ExecuteSceneTask(List<SceneContentData> sceneList) {
            this.sceneList = sceneList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(getActivity());
            myProgressDialog.setMessage(R.string.scene_executing);
            myProgressDialog.show();
        };

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The DAOs are created once, before the loop, and reused for every row and for
                // every IR code lookup.
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                        getHelper());
                for (final SceneContentData sceneContentData : sceneList) {
                    try {
                        // Each item's delay is slept before its command, so the first item waits
                        // too. An interrupt is logged and the item still runs.
                        Thread.sleep(sceneContentData.getDelay());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The device row is reread from the database for every item. Cached state set
                    // on an earlier item's object in this run is not seen by later items.
                    final ManageDevice manageDevice = manageDeviceDao
                            .queryForId(sceneContentData.getDeviceMac());
                    if (manageDevice == null) {
                        // A content row whose device is missing ends the whole scene, and later
                        // rows are not sent.
                        return null;
                    }
                    // Four SP2 types take the generic SP2 command with the action as the state.
                    // The HONYAR and meter variants below take a different command builder.
                    if (manageDevice.getDeviceType() == DeviceType.SP2_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_16A) {
                        // For these types the action is passed straight through as the switch
                        // state.
                        byte[] sendData = mBroadLinkNetworkData
                                .BLSP2SwitchControlBytes((int) sceneContentData
                                        .getAction());
                        // Unlike the control methods, this path never creates
                        // RmtApplaction.mNetUnit. If it is null, the command is skipped without
                        // notice.
                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(
                                    manageDevice, sendData);
                            RmtApplaction.mNetUnit.sendData(sendDataString,
                                    new com.norvidor.honyar.net.AsyncTaskCallBack() {

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(
                                                String returnMSG) {
                                            ByteResult byteResult = BLNetworkParser
                                                    .getByteResult(manageDevice,
                                                            returnMSG);
                                            if (byteResult != null) {
                                                if (byteResult.getCode() == 0) {
                                                }
                                            }
                                        }
                                    });
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP16A_IR
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
                        // The mBlHonyarDataParse field is replaced here with a new instance. Later
                        // MS3 items in the same run build their commands with this replacement.
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        // This array is the payload only when the action is neither 0 nor 1.
                        // Actions 0 and 1 replace it with the built command.
                        byte[] sendData = new byte[22];
                        // Action 0 turns k1 off and 1 turns it on. The cached k1 state on the
                        // device object is updated before any reply arrives.
                        switch ((int) sceneContentData.getAction()) {
                        case 0:
                            sendData = mBlHonyarDataParse
                                    .honyarMs4SwitchControlState(1, 0);
                            manageDevice.setHonyarMs4State_k1(0);
                            break;
                        case 1:
                            sendData = mBlHonyarDataParse
                                    .honyarMs4SwitchControlState(1, 1);
                            manageDevice.setHonyarMs4State_k1(1);
                            break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(
                                    manageDevice, sendData);
                            RmtApplaction.mNetUnit.sendData(sendDataString,
                                    new com.norvidor.honyar.net.AsyncTaskCallBack() {

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(
                                                String returnMSG) {
                                            ByteResult byteResult = BLNetworkParser
                                                    .getByteResult(manageDevice,
                                                            returnMSG);
                                            if (byteResult != null) {
                                                if (byteResult.getCode() == 0) {
                                                }
                                            }
                                        }
                                    });
                        }
                    } else if (manageDevice.getDeviceType() == DeviceType.SWITCH1) {
                        // Line index 0 is fixed, and the action is passed straight through as the
                        // state, so scenes drive line one only on this type.
                        byte[] sendData = mBlHoneyWellDataParse
                                .honyWellSwitchControl(0,
                                        (int) sceneContentData.getAction());
                        String sendDataString = BLNetworkParser.setData(
                                manageDevice, sendData);
                        if (RmtApplaction.mNetUnit != null) {
                            RmtApplaction.mNetUnit.sendData(sendDataString,
                                    new com.norvidor.honyar.net.AsyncTaskCallBack() {

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(
                                                String returnMSG) {
                                            ByteResult byteResult = BLNetworkParser
                                                    .getByteResult(manageDevice,
                                                            returnMSG);
                                            if (byteResult != null) {
                                                if (byteResult.getCode() == 0) {
                                                }
                                            }
                                        }
                                    });
                        }
                    } else if (manageDevice.getDeviceType() == DeviceType.SWITCH2) {

                        // the upper bits select the line, the lowest two bits the state
                        byte[] sendData = mBlHoneyWellDataParse
                                .honyWellSwitchControl(
                                        (int) (sceneContentData.getAction() >> 2),
                                        (int) (sceneContentData.getAction() & (0x03)));
                        String sendDataString = BLNetworkParser.setData(
                                manageDevice, sendData);
                        if (RmtApplaction.mNetUnit != null) {
                            RmtApplaction.mNetUnit.sendData(sendDataString,
                                    new com.norvidor.honyar.net.AsyncTaskCallBack() {

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(
                                                String returnMSG) {
                                            ByteResult byteResult = BLNetworkParser
                                                    .getByteResult(manageDevice,
                                                            returnMSG);
                                            if (byteResult != null) {
                                                if (byteResult.getCode() == 0) {
                                                }
                                            }
                                        }
                                    });
                        }
                    } else if ((manageDevice.getDeviceType() == DeviceType.RM_HOME)
                            || (manageDevice.getDeviceType() == DeviceType.RM_PRO)
                            || (manageDevice.getDeviceType() == DeviceType.RM2)) {
                        // DeviceType.NEW_IR is not in this group, so scene items for that type
                        // match no branch and send nothing.
                        List<CodeData> codeList = codeDataDao
                                .queryCodeByButtonId(sceneContentData
                                        .getAction());
                        // For IR types the action is a button id, and every code stored for that
                        // button is sent in order after its own delay. A code row with no IR bytes
                        // stops the rest of that button's codes.
                        for (int i = 0; i < codeList.size(); i++) {

                            try {
                                Thread.sleep(codeList.get(i).getDelay());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            byte[] codeByte = codeList.get(i).getIrCode();
                            if (codeByte != null) {
                                BLRM2Irda blrm2Irda = new BLRM2Irda();
                                blrm2Irda.irda = codeByte;
                                // IR codes go out through RmtApplaction.mBlNetworkUnit, not
                                // mNetUnit. If it is null, each code is skipped while the delays
                                // still run.
                                if (RmtApplaction.mBlNetworkUnit != null) {
                                    RmtApplaction.mBlNetworkUnit
                                            .sendData(
                                                    manageDevice.getDeviceMac(),
                                                    mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda),
                                                    1, 3, 2);
                                }
                            } else {
                                break;
                            }
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.MS3) {
                        // This array is the payload for actions outside 0 to 9. Actions 0 to 9
                        // replace it with a built command.
                        byte[] sendData = new byte[256];
                        // Action mapping for type 10019: 0–4 switch outputs 0–4 on, 5 switches
                        // output 4 off, and 6–9 switch outputs 0–3 off.
                        switch ((int) sceneContentData.getAction()) {
                        case 0:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(0, 1);
                            break;
                        case 1:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(1, 1);
                            break;
                        case 2:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(2, 1);
                            break;
                        case 3:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(3, 1);
                            break;
                        case 4:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(4, 1);
                            break;

                        case 5:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(4, 0);
                            break;
                        case 6:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(0, 0);
                            break;
                        case 7:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(1, 0);
                            break;
                        case 8:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(2, 0);
                            break;
                        case 9:
                            sendData = mBlHonyarDataParse
                                    .honyarMs3SwitchControl(3, 0);
                            break;
                        default:
                            break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(
                                    manageDevice, sendData);
                            RmtApplaction.mNetUnit.sendData(sendDataString,
                                    new com.norvidor.honyar.net.AsyncTaskCallBack() {

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(
                                                String returnMSG) {
                                            ByteResult byteResult = BLNetworkParser
                                                    .getByteResult(manageDevice,
                                                            returnMSG);
                                            if (byteResult != null) {
                                                if (byteResult.getCode() == 0) {
                                                }
                                            }
                                        }
                                    });
                        }
                    } else if (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
                            || manageDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                        // Action 1 powers the light on and 7 powers it off. Both copy the stored
                        // light, temperature, colour and saturation onto the device first. The
                        // whole config is then sent, so any other action resends the device's
                        // current config unchanged.
                        switch ((int) sceneContentData.getAction()) {
                        case 1:
                            manageDevice
                                    .setHonyarSlState_power(1);
                            manageDevice.setHonyarSlParam_light(sceneContentData
                                    .getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData
                                    .getHonyar_sl_param_tem());
                            manageDevice
                                    .setHonyarSlParam_color(sceneContentData
                                            .getHonyar_sl_param_color());
                            manageDevice
                                    .setHonyarSlParam_saturation(sceneContentData
                                            .getHonyar_sl_param_saturation());
                            break;
                        case 7:
                            manageDevice
                                    .setHonyarSlState_power(0);
                            manageDevice.setHonyarSlParam_light(sceneContentData
                                    .getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData
                                    .getHonyar_sl_param_tem());
                            manageDevice
                                    .setHonyarSlParam_color(sceneContentData
                                            .getHonyar_sl_param_color());
                            manageDevice
                                    .setHonyarSlParam_saturation(sceneContentData
                                            .getHonyar_sl_param_saturation());
                            break;
                        default:
                            break;
                        }
                        // The setters above must run before getHonyarSlconfig is read, since that
                        // config is what gets sent. These changes live only on this object and are
                        // not written back to the database.
                        if (RmtApplaction.mNetUnit != null) {
                            // A local parser shadows the field while the full light config is
                            // encoded, so the field itself is not touched here.
                            BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
                            byte[] sendData = mBlHonyarDataParse
                                    .honyarSlControl(manageDevice
                                            .getHonyarSlconfig());
                            String sendDataString = BLNetworkParser.setData(
                                    manageDevice, sendData);
                            RmtApplaction.mNetUnit.sendData(sendDataString,
                                    new com.norvidor.honyar.net.AsyncTaskCallBack() {

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(
                                                String returnMSG) {
                                            ByteResult byteResult = BLNetworkParser
                                                    .getByteResult(manageDevice,
                                                            returnMSG);
                                            if (byteResult != null) {
                                                if (byteResult.getCode() == 0) {

                                                }
                                            }
                                        }
                                    });
                        }
                    } else if (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                            || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                        // Paired on and off actions: 0 and 6 switch the small lamp, 1 and 7 switch
                        // main power with light and temperature, and 2 and 8 switch the colour
                        // lamp with colour and saturation.
                        switch ((int) sceneContentData.getAction()) {
                        case 0:
                            manageDevice.setHonyarSlState_tinyLamp(1);
                            break;
                        case 1:
                            manageDevice
                                    .setHonyarSlState_power(1);
                            manageDevice.setHonyarSlParam_light(sceneContentData
                                    .getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData
                                    .getHonyar_sl_param_tem());

                            break;
                        case 2:
                            manageDevice
                                    .setHonyarSlState_colorLamp(1);
                            manageDevice
                                    .setHonyarSlParam_color(sceneContentData
                                            .getHonyar_sl_param_color());
                            manageDevice
                                    .setHonyarSlParam_saturation(sceneContentData
                                            .getHonyar_sl_param_saturation());
                            break;
                        case 6:
                            manageDevice.setHonyarSlState_tinyLamp(0);
                            break;
                        case 7:
                            manageDevice
                                    .setHonyarSlState_power(0);
                            manageDevice.setHonyarSlParam_light(sceneContentData
                                    .getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData
                                    .getHonyar_sl_param_tem());

                            break;
                        case 8:
                            manageDevice
                                    .setHonyarSlState_colorLamp(0);
                            manageDevice
                                    .setHonyarSlParam_color(sceneContentData
                                            .getHonyar_sl_param_color());
                            manageDevice
                                    .setHonyarSlParam_saturation(sceneContentData
                                            .getHonyar_sl_param_saturation());
                            break;
                        default:
                            break;
                        }

                        // As in the scene-light branch, the config read here already includes
                        // whatever the switch above changed.
                        if (RmtApplaction.mNetUnit != null) {
                            BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
                            byte[] sendData = mBlHonyarDataParse
                                    .honyarSlControl(manageDevice
                                            .getHonyarSlconfig());
                            String sendDataString = BLNetworkParser.setData(
                                    manageDevice, sendData);
                            RmtApplaction.mNetUnit.sendData(sendDataString,
                                    new com.norvidor.honyar.net.AsyncTaskCallBack() {

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(
                                                String returnMSG) {
                                            ByteResult byteResult = BLNetworkParser
                                                    .getByteResult(manageDevice,
                                                            returnMSG);
                                            if (byteResult != null) {
                                                if (byteResult.getCode() == 0) {

                                                }
                                            }
                                        }
                                    });
                        }
                    } else if (manageDevice.getDeviceType() == 0) {
                        // The old module is authenticated synchronously on this background thread
                        // right before sending. If authentication does not return code 0, the
                        // command is skipped without notice.
                        SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit
                                .oldModuleAuth(manageDevice.getDeviceMac(),
                                        manageDevice.getDevicePassword(),
                                        1, 3, 2);
                        if (resultData != null) {
                            if (resultData.resultCode == 0) {
                                // After authentication returns code 0, the action is passed as the
                                // SP1 state, in the same way the SP2 types pass theirs.
                                byte[] sendData = mBroadLinkNetworkData
                                        .BLSP1SwitchControlBytes((int) sceneContentData
                                                .getAction());
                                RmtApplaction.mBlNetworkUnit
                                        .oldSendData(
                                                manageDevice.getDeviceMac(),
                                                sendData, (short) 102,
                                                1, 3, 2);
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Reached after every row has been handed off, after an early return for a missing
            // device, or after an SQLException ended the loop.
            myProgressDialog.dismiss();
        }
    }

    /**
     * Asks the launcher to pin a home-screen shortcut. A non-zero action uses the sub IR entry's
     * icon and name and also passes the action as "INTENT_SUB_RM". Action 0 uses the device's icon
     * and name. The extras on shortcutIntent are what the launcher sends back when the icon is
     * tapped.
     */
    private void creatDeskTop(ShortcutData shortcutData) {

        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            // The device is loaded through ManageDeviceDao by MAC. A missing device creates no
            // shortcut and shows no toast.
            ManageDevice manageDevice = manageDeviceDao.queryForId(shortcutData
                    .getDeviceMac());
            if (manageDevice != null) {
                // A non-zero action is read as a sub IR table id.
                if (shortcutData.getAction() != 0) {
                    SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(
                            getHelper());
                    SubIRTableData subIRTableData = mSubIRTableDataDao
                            .queryForId(shortcutData.getAction());
                    // The icon path is built the same way as shortcutShare's IR image: the raw MAC
                    // as a folder name, then the stored icon file name.
                    File fileIcon = new File(Settings.IR_DATA_PATH + File.separator
                            + manageDevice.getDeviceMac() + File.separator
                            + subIRTableData.getIcon());
                    Bitmap bmp = BitmapUtil.getBitmapFromFile(fileIcon);
                    DisplayMetrics metric = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay()
                            .getMetrics(metric);
                    // Densities 120 and 160 (ldpi and mdpi) get a 48 px icon. Every other density,
                    // for example 240, 320 or 480, gets 96 px.
                    if (metric.densityDpi == DisplayMetrics.DENSITY_LOW || metric.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                        bmp = Bitmap.createScaledBitmap(bmp, 48, 48, true);
                    } else {
                        bmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
                    }

                    // The launcher stores this intent and fires it on a tap. EXTRA_UID carries the
                    // shortcut id, INTENT_DEVICE the device id, and INTENT_SUB_RM the action, all
                    // for WidgetDefalutActivty to read.
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.setClass(getActivity(),
                            WidgetDefalutActivty.class);
                    shortcutIntent.setAction(Intent.ACTION_VIEW);
                    shortcutIntent.putExtra(Intent.EXTRA_UID,
                            shortcutData.getId());
                    shortcutIntent.putExtra("INTENT_DEVICE",
                            manageDevice.getId());
                    shortcutIntent.putExtra("INTENT_SUB_RM",
                            shortcutData.getAction());
                    Intent sender = new Intent();
                    sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                            shortcutIntent);
                    // The launcher label is the sub IR button's name, not the device name.
                    sender.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                            subIRTableData.getName());
                    // 设置Intent的图标
                    sender.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
                    // Asks the launcher not to add a second copy of an identical shortcut.
                    sender.putExtra("duplicate",
                            false);
                    sender.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    // The toast is shown before the broadcast is sent. Any exception before this
                    // line ends the method with no shortcut and no toast.
                    Toast.makeText(getActivity(),
                            R.string.create_success, Toast.LENGTH_SHORT)
                            .show();
                    getActivity().sendBroadcast(sender);
                } else {
                    // For action 0 the icon is the device icon, DEVICE_ICON_PATH/<mac without
                    // colons>.png, the same file shortcutShare uses.
                    File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator
                            + CommonUnit.removeColon(manageDevice
                                    .getDeviceMac()) + ".png");
                    Bitmap bmp = BitmapUtil.getBitmapFromFile(fileIcon);
                    DisplayMetrics metric = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay()
                            .getMetrics(metric);
                    if (metric.densityDpi == DisplayMetrics.DENSITY_LOW || metric.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                        bmp = Bitmap.createScaledBitmap(bmp, 48, 48, true);
                    } else {
                        bmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
                    }

                    // This intent carries only the shortcut and device ids. INTENT_SUB_RM is left
                    // out because action 0 has no sub IR row.
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.setClass(getActivity(),
                            WidgetDefalutActivty.class);
                    shortcutIntent.setAction(Intent.ACTION_VIEW);
                    shortcutIntent.putExtra(Intent.EXTRA_UID,
                            shortcutData.getId());
                    shortcutIntent.putExtra("INTENT_DEVICE",
                            manageDevice.getId());
                    Intent sender = new Intent();
                    sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                            shortcutIntent);
                    sender.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                            manageDevice.getDeviceName());
                    // 设置Intent的图标
                    sender.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
                    sender.putExtra("duplicate",
                            false);
                    sender.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    Toast.makeText(getActivity(),
                            R.string.create_success, Toast.LENGTH_SHORT)
                            .show();
                    getActivity().sendBroadcast(sender);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
