/*
 * Shows the IR remotes stored on one device as pages of eight tiles, built from a hex string
 * passed in the "get_Ir_data" extra, and opens an add, air-conditioner or TV screen when a tile is
 * clicked. onCreate resolves the device, registers it once with the Calvirio SDK on a background
 * thread, records the result in a local SQLite table and SharedPreferences, then parses get_data
 * into mLightSceneData and builds the pages. While the screen is resumed, a timer can poll the
 * device every five seconds; a changed remote list reported by the device replaces get_data and
 * rebuilds the pages on the UI thread. A long press sends a delete command for that remote, with
 * the device's reply reported only through toasts.
 */
package com.norvidor.honyar.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.SceneFragmentAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.IrData;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.fragment.SceenListFragment;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.umeng.analytics.MobclickAgent;
import com.calvirio.sdk.IrDatabaseHelper;
import com.calvirio.sdk.NewIrAddActivity;
import com.calvirio.sdk.api.YkanSDKManager;
import com.calvirio.sdk.ir.YkanIRInterface;
import com.calvirio.sdk.ir.YkanIRInterfaceImpl;
import com.calvirio.sdk.utils.Logger;
import com.calvirio.sdk.utils.ProgressDialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen of the IR remote device, listing its stored remotes page by page.
 */
public class IrMainActivity extends FragmentActivity {

    private String TAG = "IrMainActivity";
    /**
     * Static, so it is shared by every instance of this screen. Item clicks set it and the back
     * button sets it to -1, which stops the settling handler in setListener from rebuilding the
     * pages.
     */
    private static int mPressedPosition = 0; // the item pressed
    /**
     * Static page index, updated on page selection and restored after the pages are rebuilt.
     */
    private static int mCurrentPage = 0; // the currently activity page
    private TextView title;
    private ImageButton backBtn;
    private ImageButton menuBtn;


    private int mCurrentPageIndex = 0;
    /**
     * List that backs every page; the same object is handed to each fragment and to the device, so
     * it is cleared and refilled in place rather than replaced.
     */
    private List<LightSceneData> mLightSceneData = new ArrayList<LightSceneData>();
    private List<LightSceneData> sceneDbList = new ArrayList<LightSceneData>();
    /**
     * getDefaultLightA appends to this list and returns it, so it must be cleared before each
     * rebuild or old entries would repeat.
     */
    private List<LightSceneData> mNewLightAList = new ArrayList<LightSceneData>();
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private TextView mDelayTime, mDelayTime1;
    private FlowIndicator flowPoint;
    private ViewPager sceenView;
    private SceneFragmentAdapter mAdapter;

    private ManageDevice mContrDevice;
    private RmtApplaction mApplication;
    private SettingUnit mSettingUnit;

    private boolean mInSwitchControl = false;

    private ModuleTimerParse mModuleTimerParse;
    private NewModuleNetUnit mNewModuleNetUnit;
    private BLNetworkDataParse mBlNetworkDataParse;
    private HonyarMs4SwitchDelayState honyarInfo;

    private BLHonyarDataParse mBlHonyarDataParse;

    private Timer mCheckDelayTimer = null;
    private Context mContext = this;
    private int mSwitchState = 0;

    private SharedPreferences mMS4NameSharedPreferences;

    private ProgressDialogUtils dialogUtils;
    private YkanIRInterface ykanInterface;
    private IrDatabaseHelper dbHelper;
    private SQLiteDatabaseDao dao;
    private String bid;
    private String Typename;
    private String irname;
    private String RCresult;
    private String Zip;
    private String IRversion;
    private String CRC;
    private String Rid;
    private String Tid;
    private int Bid;
    private String appID = "YOUR_YKAN_APP_ID";
    /**
     * Key used for both the irmac table row and SDK registration; it is set once in onCreate.
     */
    private String deviceId;
    private String iRmac;

    /**
     * Set by getDefaultLightA when any remote has type "07"; it is passed to the add screen.
     */
    private boolean has_aircondition;
    private int next_num;
    private IrData mIrdata;
    /**
     * Hex text whose first two characters give the remote count, followed by eight characters per
     * remote; see getDefaultLightA.
     */
    private String get_data;
    /**
     * Numbers of the remotes now on the device, parsed from get_data; used to pick next_num when
     * adding.
     */
    private int[] now_exit;
    private boolean delete_success = false;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        // The device comes from the "manager" extra or, failing that, the application-wide control
        // device; with neither, the screen closes before any layout is set.
        mContrDevice = (ManageDevice) mIntent.getSerializableExtra("manager");
        get_data = mIntent.getStringExtra("get_Ir_data");
        mIrdata = new IrData();

        mSettingUnit = new SettingUnit(this);


        if (mContrDevice == null) {
            mContrDevice = RmtApplaction.mControlDevice;
            if (mContrDevice == null) {
                finish();
                return;
            }
        } else {
            RmtApplaction.mControlDevice = mContrDevice;
        }
        // Re-read from the application field so both branches leave mContrDevice and
        // RmtApplaction.mControlDevice as the same object.
        mContrDevice = RmtApplaction.mControlDevice;
        setContentView(R.layout.ir_main_activity_layout);
        // deviceId is also the key of this device's row in the irmac table and is passed to the
        // Calvirio SDK.
        this.deviceId = mContrDevice.getDeviceMac() + 3;
        dbHelper = new IrDatabaseHelper(this, "IrData.db",
                null, 3);
        dialogUtils = new ProgressDialogUtils(IrMainActivity.this);
        dbHelper.getWritableDatabase();

        dao = new SQLiteDatabaseDao();
        // Requires get_data to start with two hex digits; the array is sized again by
        // getDefaultLightA below.
        now_exit = new int[Integer.parseInt(get_data.substring(0, 2), 16)];

        // The SDK is set up with appID and deviceId before ykanInterface is created and before
        // DownloadThread can call registerDevice.
        YkanSDKManager.init(this, appID, deviceId);
        YkanSDKManager.getInstance().setLogger(true);
        ykanInterface = new YkanIRInterfaceImpl();
        SharedPreferences setting = getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A row for this deviceId exists only after a registration that DownloadThread treated as
        // successful.
        Cursor cursor = db.rawQuery("select * from irmac where Irmac=?", new String[]{this.deviceId});
        if (cursor.moveToFirst()) {
            do {
                this.iRmac = cursor.getString(cursor.getColumnIndex("Irmac"));
            } while (cursor.moveToNext());


        }

        cursor.close();
        // With no row for this device, FIRST is forced back to true so registration runs again,
        // even if an earlier device had set it false.
        if (iRmac == null) {
            setting.edit().putBoolean("FIRST", true).commit();
        }
        /**
         * query if is the first time to launch
         */

        Boolean user_first = setting.getBoolean("FIRST", true);


        if (user_first) {
            // Registers on a background thread; the rest of onCreate does not wait for it.
            new DownloadThread(1).start();

        } else {
            Logger.i(TAG, "have register" + mContrDevice.getDeviceMac());
        }
        setTitleColor(this.getResources().getColor(R.color.switch_title_color));
        mBlHonyarDataParse = new BLHonyarDataParse();
        mModuleTimerParse = ModuleTimerParse.getInstance();
        mNewModuleNetUnit = new NewModuleNetUnit();
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();

        mMS4NameSharedPreferences = getSharedPreferences("sp2name", MODE_PRIVATE);
        findView();
        setListener();
        // Must run after get_data is read, since it also fills now_exit and has_aircondition,
        // which the click handlers use.
        mNewLightAList = getDefaultLightA();
        mLightSceneData.addAll(mNewLightAList);
        mContrDevice.setNewLightAList(mLightSceneData);
        // Builds the pages from the parsed list; the title is set later, in onResume.
        initData(mLightSceneData);
    }

    private void findView() {
        title = (TextView) findViewById(R.id.Ir_text_title);
        backBtn = (ImageButton) findViewById(R.id.Ir_btn_back);
        menuBtn = (ImageButton) findViewById(R.id.Ir_btn_more);
        flowPoint = (FlowIndicator) findViewById(R.id.Ir_icon_point_view);
        sceenView = (ViewPager) findViewById(R.id.Ir_as_viewpager_ir);
    }

    public void initData(final List<LightSceneData> list) {

        // Ceiling of size / 8: 16 entries give 2 pages, 17 entries give 3.
        if (list.size() % 8 == 0) {
            pageNum = list.size() / 8;
        } else {
            pageNum = list.size() / 8 + 1;
        }
        fragmentList.clear();
        // Page numbers start at 1 and go up to pageNum inclusive.
        for (int i = 1; i <= pageNum; i++) {
            // Each fragment gets the whole list and its page number along with the page count.
            SceenListFragment fragment = new SceenListFragment(mContrDevice, i, list, pageNum);

            fragment.setOnViewClickListener(new SceenListFragment.MyOnItemLongClick() {
                @Override
                public void doOnItemLongClick(int position, int pageIndex) {


                    // The trailing "添加" (add) tile cannot be deleted.
                    if (!mLightSceneData.get(position).getName().equals("添加")) {
                        checkDelete(position, pageIndex);
                    }

                }
            });
            fragment.setonMyItemCliclListener(new SceenListFragment.MyOnItemclick() {
                @Override
                public void doInItemClick(int position, int pageIndex) {

                    mPressedPosition = position;

                    // Clears the status of every entry before the click is handled.
                    for (int i = 0; i < list.size(); i++) {
                        mLightSceneData.get(i).setSceneStatus(0);
                    }

                    irname = mLightSceneData.get(position).getName();
                    if (irname.equals("添加")) {
                        // next_num is derived from now_exit, the numbers of the current remotes,
                        // and passed to the add screen with the SDK ids.
                        next_num = mIrdata.find_not_exit(now_exit);
                        Log.i(TAG, "next_num:" + next_num);
                        Intent intent = new Intent();
                        intent.setClass(IrMainActivity.this, NewIrAddActivity.class);
                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("appId", appID);
                        intent.putExtra("next_num", next_num);
                        intent.putExtra("has_aircondition", has_aircondition);
                        startActivity(intent);
                        // This screen closes after the add screen is started, so it will be
                        // created again with fresh data.
                        finish();
                    } else {

                        Intent intent = new Intent();
                        intent.putExtra("Ir_data", (Serializable) mLightSceneData.get(position));
                        // Type "07" opens the air-conditioner screen and "02" the TV screen; any
                        // other type only shows a toast.
                        if (mLightSceneData.get(position).getIr_model_type().equals("07")) {
                            intent.setClass(IrMainActivity.this, NewIrAircondition.class);
                            startActivity(intent);

                        } else if (mLightSceneData.get(position).getIr_model_type().equals("02")) {
                            intent.setClass(IrMainActivity.this, NewIrTv.class);
                            startActivity(intent);

                        } else {

                            Toast.makeText(getApplicationContext(), "程序猿开发中", Toast.LENGTH_LONG).show();

                        }
                    }
                }


            });

            fragmentList.add(fragment);
        }
        // A new adapter replaces the old one on every call, and the indicator count is reset to
        // match.
        mAdapter = new SceneFragmentAdapter(
                getSupportFragmentManager(), fragmentList);
        sceenView.setAdapter(mAdapter);
        flowPoint.setCount(pageNum);
    }

    /**
     * Set only by initData.
     */
    private int pageNum;

    public void checkDelete(final int position, final int pageIndex) {

        // Only choice index 0 of the delete selector sends a delete; any other choice does
        // nothing.
        BLListAlert.showAlert(mContext,
                getResources().getString(R.string.delete_confirm), getResources().getStringArray(R.array.delete_selector), null, new BLListAlert.OnAlertSelectId() {
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // Sends the delete command built from the remote's two-hex-digit
                                // number; the list refreshes only when a later status poll reports
                                // new data.
                                controlEair(mIrdata.delete_Ir(mLightSceneData.get(position).getIr_model_number()));
                                break;
                            default:
                                break;
                        }
                    }
                }, null
        ).show();
    }

    private void setListener() {

        sceenView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int arg0) {
                flowPoint.setSeletion(arg0);
                // Stored so the page can be restored after initData replaces the adapter.
                mCurrentPage = arg0;
            }

            public void onPageScrollStateChanged(int arg0) {
                // The pages are rebuilt here, and the current page is restored, because the
                // adapter is replaced.
                if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
                    for (int i = 0; i < mLightSceneData.size(); i++) {
                        mLightSceneData.get(i).setSceneStatus(0);
                    }
                    // Rebuilds only while mPressedPosition indexes an entry; after the back button
                    // sets it to -1, the rebuild is skipped.
                    if (mPressedPosition >= 0
                            && mPressedPosition < mLightSceneData.size()) {
                        initData(mLightSceneData);
                        flowPoint.setSeletion(mCurrentPage);
                        sceenView.setCurrentItem(mCurrentPage);
                    }
                }
            }
        });


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set to -1 so a settling scroll does not rebuild pages while the screen closes.
                mPressedPosition = -1;
                IrMainActivity.this.finish();
            }
        });

        menuBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IrMainActivity.this, Sp2SettingActivity.class);
                // Passes the device's k1 state to the settings screen.
                intent.putExtra("sp2status", mContrDevice.getHonyarMs4State_k1());
                startActivity(intent);
                IrMainActivity.this.overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);

        final EditText editText = mDialog.getEditText();

        mDialog.setOnPositiveListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A blank or whitespace-only name is refused with a toast and the dialog stays
                // open.
                if (editText.getText().toString().trim().equals("")) {
                    CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
                } else {
                    closeInputMethod(v);
                    // The name is saved under the device MAC alone, with no position appended.
                    savePerferenceValue(editText.getText().toString());
                    mDialog.dismiss();
                }
            }

        });
        mDialog.setOnNegativeListener(new View.OnClickListener() {

            public void onClick(View v) {
                closeInputMethod(v);
                mDialog.dismiss();
            }
        });
    }

    private void initView() {
        if (mContrDevice != null) {
            title.setText(mContrDevice.getDeviceName());
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Cancelled and set to null so onResume can create a new one, since a cancelled
        // java.util.Timer cannot schedule more tasks.
        if (mCheckDelayTimer != null) {
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onResume reads a different extra, "INTENT_HONYAR_MS4", and falls back to the
        // application's control device when it is absent.
        mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
        if (mContrDevice == null) {
            mContrDevice = RmtApplaction.mControlDevice;
            if (mContrDevice == null) {
                // With no device at all, it goes to the tab screen instead of only closing.
                CommonUnit.toActivity(this, HonyarTabActivity.class);
                finish();
                return;
            }
        } else {
            RmtApplaction.mControlDevice = mContrDevice;
        }
        initView();


        // Polling starts only if the setting allows it and no timer is running; it first fires at
        // once and then every 5000 ms.
        if (mSettingUnit.sp2ShowState() && null == mCheckDelayTimer) {
            mCheckDelayTimer = new Timer();
            mCheckDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread, not the UI thread.
                    QuerySwitchStatus();
                }
            }, 0, 5000);

        }

    }


    private boolean controlEair(byte[] key) {

        // Wraps the command bytes in a packet for this device.
        String sendData = BLNetworkParser.setData(mContrDevice, key);
        // The shared NetUnit is created on first use and then reused by all later sends.
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            // Each send gets its own progress dialog, shown before the request and dismissed when
            // the reply arrives.
            MyProgressDialog mMyProgressDialog;

            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(IrMainActivity.this);
                mMyProgressDialog.show();
            }

            public void onPostExecute(String returnMSG) {
                mMyProgressDialog.dismiss();


                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    if (result.getData() != null) {
                        Logger.i(TAG, "return_fromsp:" + CommonUnit.byteToStr(result.getData()));
                        String temp = CommonUnit.byteToStr(result.getData());
                        // Characters 22 and 23 of the hex reply carry the status; "01" counts as
                        // success. The reply must have at least 24 characters.
                        Log.i(TAG, "GET_data:" + temp.substring(22, 24));
                        if (temp.substring(22, 24).equals("01")) {

                            Toast.makeText(getApplicationContext(), "删除数据成功", Toast.LENGTH_LONG).show();
                        } else {
                            CommonUnit.toastShow(mContext, R.string.err_network);
                        }

                    }

                } else {
                    if (result != null) {

                        // A nonzero code is turned into a message by ErrCodeParseUnit, and a null
                        // result is shown as a network error.
                        CommonUnit.toastShow(IrMainActivity.this, ErrCodeParseUnit.parser(IrMainActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(IrMainActivity.this, R.string.err_network);
                    }
                }


            }
        });
        // Returns right after the send is queued, before any reply arrives, so the result is
        // reported only by the toasts in the callback.
        return delete_success;
    }

    public void QuerySwitchStatus() {


        // Asks the device for its current remote list using the get_IrState command.
        String sendData = BLNetworkParser.setData(mContrDevice, mIrdata.get_IrState());

        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            public void onPreExecute() {

            }

            public void onPostExecute(String returnMSG) {


                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    String reply = CommonUnit.byteToStr(result.getData());
                    Log.i(TAG, "reply" + CommonUnit.byteToStr(result.getData()));
                    // rebuild the list only when the device reports a changed remote list
                    if (reply.substring(22, 24).equals("01") && !reply.substring(24).equals(get_data)) {
                        // Keeps only the text after character 24; for example, a reply whose
                        // status is "01" and whose tail is "0101070203" makes that tail the new
                        // get_data.
                        get_data = reply.substring(24);
                        // Both lists are cleared first because getDefaultLightA appends to
                        // mNewLightAList and mLightSceneData is shared with the fragments.
                        mNewLightAList.clear();
                        mLightSceneData.clear();
                        mNewLightAList = getDefaultLightA();
                        mLightSceneData.addAll(mNewLightAList);
                        mContrDevice.setNewLightAList(mLightSceneData);
                        // Page rebuilding touches views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                initData(mLightSceneData);
                            }
                        });
                    }
                }


            }
        });
    }


    /**
     * @return true if status is even, else false
     */
    public boolean getPeriodStatus(int status) {
        // For example, 4 gives true and 3 gives false.
        return status % 2 == 0;
    }

    public void savePerferenceValue(int position, String name) {
        SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
        // Key is the MAC with the position appended; for a MAC "m" and position 2, the key is
        // "m2".
        editor.putString(mContrDevice.getDeviceMac() + position, name);
        editor.commit();
    }

    public String getPerferenceName(int position, String defalutName) {
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + position, defalutName);
    }

    public String getPerferenceName(int position) {
        // Falls back to the fixed default "SP" from getDefaultName when no name is stored.
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + position, getDefaultName(position));
    }

    public String getDefaultName(int position) {
        return "SP";
    }

    public void savePerferenceValue(String name) {
        SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
        // Key is the MAC alone, which differs from the keys used by the position overloads.
        editor.putString(mContrDevice.getDeviceMac() + "", name);
        editor.commit();
    }

    public String getPerferenceName(String defalutName) {
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + "", defalutName);
    }

    /**
     * Reads the Irname and Irimage columns of every row of the given table.
     */
    public void getAllData(String dbname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //查询获得游标
        Cursor c;
        try {
            // The table name is joined into the SQL text, so dbname must be a plain existing table
            // name.
            c = db.rawQuery("select * from " + dbname, null);
            int columnsSize = c.getColumnCount();
            Logger.i("dbdata", "dbdata" + columnsSize);
            // Rows are read only when the query returned columns and at least one row.
            if (columnsSize > 0 && c.moveToFirst()) {

                do {//遍历
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Each row must have Irname and Irimage columns.
                    map.put("ItemTitle", c.getString(c.getColumnIndex("Irname")));
                    map.put("image", c.getString(c.getColumnIndex("Irimage")));

                } while (c.moveToNext());


            }

        } catch (android.database.SQLException e) {
        }
    }

    /**
     * Deletes and updates rows matched by Irname.
     */
    public class SQLiteDatabaseDao {
        public SQLiteDatabaseDao() {
            // Calls getWritableDatabase on the outer helper when the DAO is built.
            dbHelper.getWritableDatabase();

        }

        /**
         * delete device.
         */
        public boolean delete(SQLiteDatabase db, String tableName, String columnName) {
            //删除操作
            boolean status = true;
            // Matches rows whose Irname equals the given value; on SQLException it shows a toast
            // and returns false.
            String whereClause = "Irname=?";
            String[] whereArgs = {String.valueOf(columnName)};
            try {
                db.delete(tableName, whereClause, whereArgs);
            } catch (SQLException e) {
                Toast.makeText(getApplicationContext(), "删除数据库失败", Toast.LENGTH_LONG).show();
                status = false;

            }
            return status;
        }

        /**
         * update device.
         */
        public boolean updata(SQLiteDatabase db, String tableName, String columnName, ContentValues values) {
            boolean status = true;
            String whereClause = "Irname=?";
            String[] whereArgs = {String.valueOf(columnName)};
            try {
                // Applies values to rows whose Irname equals the given value; on SQLException it
                // returns false without a toast.
                db.update(tableName, values, whereClause, whereArgs);

            } catch (SQLException e) {
                status = false;
            }
            return status;
        }
    }

    /**
     * Builds the remote list from get_data, followed by an add entry.
     */
    public List<LightSceneData> getDefaultLightA() {

        LightSceneData mNewLightA;
        try {
            // Reads the remote count from the first two hex digits, so "0A" means 10.
            int remoteCount = Integer.parseInt(get_data.substring(0, 2), 16);
            Log.i(TAG, "get_columnssize:" + remoteCount);
            String Ir_model_info = get_data.substring(2);
            int i = 0;
            now_exit = new int[remoteCount];
            has_aircondition = false;
            // With a count of 0, or fewer than four characters of remote data, only the add tile
            // is built.
            if (remoteCount > 0 && Ir_model_info.length() > 3) {

                for (i = 0; i < remoteCount; i++) {
                    // Remote i occupies characters 8i to 8i+7 of the remainder, so there must be
                    // at least 8 characters per counted remote. For example, get_data "02" +
                    // "0A070102" + "03020102" yields remote 10 of type 07 and remote 3 of type 02.
                    String every_model = Ir_model_info.substring(i * 8 + 0, i * 8 + 8);


                    mNewLightA = new LightSceneData();
                    int image;
                    String tid = String.valueOf( every_model.substring(2, 4));
                    mNewLightA.setIr_model_number(every_model.substring(0, 2));
                    mNewLightA.setIr_model_type(every_model.substring(2, 4));
                    mNewLightA.setIr_version(every_model.substring(4, 6));
                    mNewLightA.setIr_meth(every_model.substring(6, 8));
                    // The first two hex digits give the remote's number, and now_exit[i] stores it
                    // in decimal.
                    now_exit[i] = Integer.parseInt(every_model.substring(0, 2), 16);
                    // The type code picks the image and the label prefix; codes that are not
                    // listed fall back to the TV image with the "其他" label.
                    if (tid.equals("07")) {
                        image = R.drawable.aircondition;
                        has_aircondition = true;
                        // The label is the prefix plus the decimal number, so in the example above
                        // remote "0A" of type 07 becomes "空调10".
                        mNewLightA.setName("空调" + Integer.parseInt(every_model.substring(0, 2), 16));
                    } else if (tid.equals("05")) {
                        image = R.drawable.projector;
                        mNewLightA.setName("投影仪" + Integer.parseInt(every_model.substring(0, 2), 16));
                    } else if (tid.equals("06")) {
                        image = R.drawable.fans;
                        mNewLightA.setName("电风扇" + Integer.parseInt(every_model.substring(0, 2), 16));
                    } else if (tid.equals("01")) {
                        image = R.drawable.tv_box;
                        mNewLightA.setName("电视机顶盒" + Integer.parseInt(every_model.substring(0, 2), 16));
                    } else if (tid.equals("02")) {
                        image = R.drawable.tv;
                        mNewLightA.setName("电视" + Integer.parseInt(every_model.substring(0, 2), 16));
                    } else {
                        image = R.drawable.tv;
                        mNewLightA.setName("其他" + Integer.parseInt(every_model.substring(0, 2), 16));
                    }


                    // The drawable id is stored as a decimal string.
                    mNewLightA.setimage(Integer.toString(image));
                    // sceneCode is the entry's index in the list.
                    mNewLightA.setSceneCode(i);
                    mNewLightAList.add(mNewLightA);


                }
                // After the loop i equals remoteCount, so the add tile's sceneCode follows the
                // last remote's.
                mNewLightA = new LightSceneData();
                mNewLightA.setName("添加");
                mNewLightA.setimage(Integer.toString(R.drawable.ir_add_controller));
                mNewLightA.setSceneCode(i);

                mNewLightAList.add(mNewLightA);

            } else {
                // On this path i is still 0, so the add tile alone gets sceneCode 0.
                mNewLightA = new LightSceneData();
                mNewLightA.setName("添加");
                mNewLightA.setimage(Integer.toString(R.drawable.ir_add_controller));
                mNewLightA.setSceneCode(i);

                mNewLightAList.add(mNewLightA);
            }

        } catch (android.database.SQLException e) {

        }
        // Returns the field itself, so callers that add this result to another list hold the same
        // entries.
        return mNewLightAList;
    }


    private void closeInputMethod(View view) {
        // Hides the soft keyboard using the window token of the clicked view.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Registers the device with the Calvirio service and records the result.
     */
    public class DownloadThread extends Thread {
        private int viewId;
        /**
         * The database is opened when the thread object is built, on the creating thread, not
         * inside run.
         */
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        public DownloadThread(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void run() {

            // Signals the progress helper with 1 before registering and with 0 after, and the 0 is
            // sent even when an exception was caught.
            dialogUtils.sendMessage(1);

            try {
                switch (viewId) {
                    case 1:
                        // A blocking SDK call, which is why it runs on this thread.
                        String registerResult = ykanInterface.registerDevice();
                        SharedPreferences setting = getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
                        // Both "1" and "10011" are treated as registered: FIRST becomes false and
                        // an irmac row is stored so the next onCreate skips registration.
                        if (registerResult.equals("1") || registerResult.equals("10011")) {
                            setting.edit().putBoolean("FIRST", false).commit();
                            ContentValues values = new ContentValues();
                            values.put("Irmac", deviceId);
                            db.insert("irmac", null, values);


                        } else {
                            // Any other result keeps FIRST true, so registration is tried again on
                            // the next launch.
                            setting.edit().putBoolean("FIRST", true).commit();

                        }
                        Logger.i(TAG, " registerDevice result::" + registerResult);


                }
            } catch (Exception exp) {
                Logger.e(TAG, "error:" + exp.getMessage());
            }

            dialogUtils.sendMessage(0);
        }
    }
}
