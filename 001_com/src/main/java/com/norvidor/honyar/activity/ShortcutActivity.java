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

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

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

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen that lists scenes and shortcuts in two grids. It supports pull-to-refresh, an edit
 * mode with delete-all, and long-press menus for editing, copying, deleting and sharing.
 */
public class ShortcutActivity extends TitleActivity {
    private Context mContext;

    private GridView mSceneGridView;
    private GridView mShortcutGridView;

    private SceneListAdapter mSceneListAdapter;
    private ShortcutListAdapter mShortcutListAdapter;

    private List<SceneData> mSceneList = new ArrayList<SceneData>();
    private List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();

    private PullToRefreshScrollView mPullRefreshScrollView;

    private BroadcastReceiver mReceiver;

    private SettingUnit mSettingUnit;
    private SharedFileUnit mSharedFileUnit;
    private int mSwitchState;

    private LoginUnit mLoginUnit;
    private RmtApplaction mApplication;
    private ManageDevice mControlDevice;
    private BLNetworkDataParse mBroadLinkNetworkData;
    /**
     * Field initializers run when the activity is constructed, so this handler binds to that
     * thread's looper. handleMessage touches views, so that looper has to be the UI thread's.
     */
    private PullRefrshHander mPullRefrshHander = new PullRefrshHander(Looper.myLooper());
    private BLHonyarDataParse mBLHonyarDataParse = new BLHonyarDataParse();
    private BLHonyarDataParse mBlHonyarDataParse;
    private BLHoneyWellDataParse mBlHoneyWellDataParse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // setContentView must run before findView, and findView before setListener, because the
        // listeners are attached to the views it looks up.
        findView();
        setListener();
        // mContext is set after the listeners are attached. This works because the listeners read
        // it only when they are invoked.
        mContext = this;
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        mBlHoneyWellDataParse = new BLHoneyWellDataParse();
        mBlHonyarDataParse = new BLHonyarDataParse();
        mLoginUnit = new LoginUnit(mContext, getHelper());
        mSharedFileUnit = new SharedFileUnit(mContext);
        mSettingUnit = new SettingUnit(mContext);
        mSceneListAdapter = new SceneListAdapter(mContext, 0, mSceneList, getHelper(), mEditStatus);
        mShortcutListAdapter = new ShortcutListAdapter(mContext, 0, mShortcutList, getHelper(), mEditStatus);
        mSceneGridView.setAdapter(mSceneListAdapter);
        mShortcutGridView.setAdapter(mShortcutListAdapter);
        // The same thread is started again on each pull-to-refresh.
        new GetDataTaskThread().start();
    }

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
     * status true shows Edit and Add. false shows Cancel and Delete all. The two pairs are never
     * visible together.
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
     */
    private boolean mEditStatus = true;

    private void setListener() {
        mEditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditStatus = false;
                updateTitleView(mEditStatus);
                // The edit flag is passed only through the adapter constructors. To switch mode,
                // both adapters are rebuilt and reattached to their grids rather than updated in
                // place.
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
                // Button 0 confirms the delete. Any other button skips the deletes but still falls
                // through to leave edit mode below.
                BLAlert.showAlert(mContext, R.string.delete_all, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // Shortcuts and scenes are deleted in separate try blocks. An
                                // SQLException on the shortcuts does not stop the scenes from
                                // being deleted.
                                try {
                                    ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
                                    shortcutDataDao.delete(mShortcutList);
                                    mShortcutListAdapter.notifyDataSetChanged();
                                    queryShortcutList();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    SceneDataDao dataDao = new SceneDataDao(getHelper());
                                    dataDao.delete(mSceneList);
                                    mSceneListAdapter.notifyDataSetChanged();
                                    querySceneList();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                break;
                            default:
                                break;
                        }
                        // Reached for every button, so the screen always returns to normal mode
                        // after this dialog closes.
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
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShortcutActivity.this, AddSceneActivity.class);
                startActivity(intent);
            }
        });
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetDataTaskThread().start();
            }
        });

        mSceneGridView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void doOnItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The position indexes mSceneList directly because the scene adapter was built on
                // that same list.
                clickScene(mSceneList.get(position));
            }
        });


        mShortcutGridView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void doOnItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The shortcut adapter shares mShortcutList, so the grid position is also an index
                // into the list.
                clickShortcut(mShortcutList.get(position));
            }
        });

        mSceneGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
                SceneData sceneData = (SceneData) parent.getAdapter().getItem(position);
                sceneLongClick(sceneData);
                // Returning true consumes the long press, so the single-click handler is not also
                // fired.
                return true;
            }
        });

        mShortcutGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The shortcut list is reloaded before the item at this position is read from the
                // adapter.
                queryShortcutList();
                ShortcutData shortcutData = (ShortcutData) parent.getAdapter().getItem(position);
                shortcutLogClick(shortcutData);
                return true;
            }
        });
    }

    /**
     * Shows the long-press menu for a scene. whichButton is the index of the item in the order it
     * was added: edit content, amend info, copy, delete. Reordering the list.add calls means
     * reordering the switch too.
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

        // The menu has three items: control, amend and delete. whichButton follows that add order,
        // so only cases 0 to 2 can be chosen from this list.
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
     * mControlDevice is assigned only when the query completes. If it throws, the intent carries
     * whatever the field held before.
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
        // onActivityResult matches on resultCode, not on this request code. The edit screen must
        // finish with result code 99 for the icon refresh to happen.
        startActivityForResult(intent, 99);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 is handled, and it is taken to carry an Intent with a "shortcutData"
        // extra. The extra itself is null-checked below.
        switch (resultCode) {
            case 99:
                ShortcutData mData = (ShortcutData) data.getSerializableExtra("shortcutData");
                if (mData != null && mShortcutListAdapter != null) {
                    // Redraws the icon of the shortcut that was just edited. Other items are left
                    // as they are.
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
        // Finds the device behind the shortcut by its MAC. Its type decides whether the shared
        // image is the device icon or the IR entry's icon.
        ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData.getDeviceMac());
        // Device types 10027, 10028 and 10002 share the icon of their IR sub table entry
        if (manageDevice.getDeviceType() != 10027 && manageDevice.getDeviceType() != 10028
            && manageDevice.getDeviceType() != 10002) {
            // Device icons are stored as Settings.DEVICE_ICON_PATH/<MAC through
            // CommonUnit.removeColon>.png, one file per device.
            String imagePath = Settings.DEVICE_ICON_PATH + File.separator
                               + CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
            showShareDialog(imagePath, manageDevice.getDeviceName());
        } else {
            try {
                SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
                // The shortcut's action is used as the SubIRTableData id. If no row matches, no
                // share dialog is shown.
                SubIRTableData subIRTableData = mSubIRTableDataDao.queryForId(shortcutData.getAction());
                if (subIRTableData != null) {
                    // IR icons live in a per-device folder named after the MAC through
                    // removeColon, under Settings.IR_DATA_PATH.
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
     * Offers four share targets. whichButton follows the add order: Sina Weibo, WeChat, WeChat
     * Moments, QQ. The QQ call receives only the image path, not the name.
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
     * Runs on the looper it was built with and ignores the message contents. Any message ends the
     * pull-to-refresh animation and redraws the scene grid.
     */
    class PullRefrshHander extends Handler {

        public PullRefrshHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPullRefreshScrollView.onRefreshComplete();
            // Only the scene adapter is notified here. The shortcut grid is not redrawn by this
            // handler.
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

}
