/*
 * Shows the IR sub-device templates stored for one device and sends a tapped template either to
 * RmMenuActivity or, when the intent flag INTENT_FROM_SCENE is set, to SelectRmMenuActivity with
 * the scene flags passed on. onCreate reads the intent flags, picks the device, builds the adapter
 * over mRmTempList and loads it from the database. queryTemp refills the same list on every
 * resume, and DeleteSubDeviceTask removes items from it after a delete. Whenever loading or
 * deleting leaves the list empty, the screen opens AddRMTempActivity and finishes itself. A "more"
 * popup opened from the title's right view closes on any touch outside it, which
 * dispatchTouchEvent intercepts.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.RmTempAdapter;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmTempListActivity extends RMTitleActivity{

    private BitmapUtils              mBitmapUtils;
    private ListView                 mRmTempListView;
    private RmTempAdapter            mRmTempAdapter;
    /**
     * Changed only in place (clear/addAll/remove), each time followed by notifyDataSetChanged on
     * mRmTempAdapter, which was built over this list.
     */
    private List<SubIRTableData> mRmTempList = new ArrayList<SubIRTableData>();
    private ManageDevice             mDevice;
    private Button                   mAddTempButton;
    private Button                   mDeviceInfoButton;
    private LinearLayout             mMoreLayout;
    private RelativeLayout           mAddSceneLayout;
    /**
     * Decides where an item tap leads, and whether the device's IR directory is checked in
     * onCreate.
     */
    private boolean                  mFromScene = false;
    private boolean                  mEditGroupButton;
    private Button                   mAddTimerButton;
    private boolean                  mAddRmTimer;
    private boolean                  mFromEair;
    private ImageView                mStepIconImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rm_temp_list_layout);
        setBackVisible();
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        mFromScene = getIntent().getBooleanExtra("INTENT_FROM_SCENE", false);

        findView();
        // In scene mode the device comes only from the intent, with no fallback, and
        // checkSubIrMacDir is not called.
        if (mFromScene) {
            mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
            mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
            mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
            mAddSceneLayout.setVisibility(View.GONE);

            // The edit-button and add-timer flows show icon_1, and any other scene flow shows
            // icon_2.
            if (mEditGroupButton || mAddRmTimer) {
                mStepIconImageView.setBackgroundResource(R.drawable.icon_1);
            } else {
                mStepIconImageView.setBackgroundResource(R.drawable.icon_2);
            }

            mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        } else {
            // Outside scene mode the intent's device is preferred, and
            // RmtApplaction.mControlDevice is the fallback when no device was passed.
            if (((ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE")) != null) {
                mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
            } else {
                mDevice = RmtApplaction.mControlDevice;
            }

            checkSubIrMacDir();
        }

        mTVRight.setVisibility(View.VISIBLE);
        setListener();
        mRmTempAdapter = new RmTempAdapter(this, mRmTempList, this.getHelper());
        mRmTempListView.setAdapter(mRmTempAdapter);

        // onResume runs after onCreate and calls queryTemp again, so the first start loads the
        // list twice. If the list is empty, toAddTempActivity calls finish(), but the rest of
        // onCreate still runs, including the timer-button setup below.
        queryTemp();
        if (mRmTempList.isEmpty()) {
            toAddTempActivity();
        }

        // the timer entry is only offered for device type 10002
        if(mDevice.getDeviceType() == DeviceType.RM2){
            mAddTimerButton.setVisibility(View.VISIBLE);
        } else {
            mAddTimerButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Builds the path IR_DATA_PATH/<device MAC passed through CommonUnit.removeColon>. The same
     * layout is used for the icon cache key in DeleteSubDeviceTask.
     */
    private void checkSubIrMacDir(){
         String macFilePath = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac());
         File file = new File(macFilePath);

         // A regular file at that path is removed so mkdirs can create the directory there; when
         // nothing exists, delete just returns false. The .nomedia entry is made only when the
         // directory had to be created, and it is made with mkdirs.
         if(! file.isDirectory()){
             file.delete();
             file.mkdirs();
             
             new File(macFilePath, ".nomedia").mkdirs();
         }
         
    }

    private void findView() {
        mRmTempListView = (ListView) findViewById(R.id.listview);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
        mAddSceneLayout = (RelativeLayout) findViewById(R.id.select_sub_device_hint_layout);
        mAddTempButton = (Button) findViewById(R.id.btn_add_temp);
        mDeviceInfoButton = (Button) findViewById(R.id.btn_device_info);
        mAddTimerButton = (Button) findViewById(R.id.add_timer_task);
        mStepIconImageView = (ImageView) findViewById(R.id.step_icon);
    }

    private void setListener() {
        // This listener only opens the popup. The popup is closed by the three menu buttons or by
        // a touch outside it in dispatchTouchEvent.
        mTVRight.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                if (mMoreLayout.getVisibility() == View.GONE) {
                    mMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Unlike toAddTempActivity, this start passes no INTENT_DEVICE extra and does not finish
        // this screen.
        mAddTempButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RmTempListActivity.this, AddRMTempActivity.class);
                RmTempListActivity.this.startActivity(intent);
                mMoreLayout.setVisibility(View.GONE);
            }
        });

        mDeviceInfoButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RmTempListActivity.this, RmSettingActivity.class);
                RmTempListActivity.this.startActivity(intent);
                mMoreLayout.setVisibility(View.GONE);
            }
        });

        // The position indexes mRmTempList directly. The scene branch forwards every flag read in
        // onCreate so the next screen continues the same flow.
        mRmTempListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mFromScene) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_SUB_RM", (Serializable) mRmTempList.get(position));
                    intent.setClass(RmTempListActivity.this, RmMenuActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_SUB_RM", (Serializable) mRmTempList.get(position));
                    intent.putExtra("INTENT_DEVICE", mDevice);
                    intent.putExtra("INTENT_EDIT_BUTTON", mEditGroupButton);
                    intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                    intent.putExtra("INTENT_FROM_EAIR", mFromEair);
                    intent.putExtra("INTENT_FROM_SCENE", mFromScene);
                    intent.putExtra("INTENT_DEVICE", mDevice);
                    intent.setClass(RmTempListActivity.this, SelectRmMenuActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Returning true consumes the long press, so the item click listener does not also fire.
        mRmTempListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteSubDevice(mRmTempList.get(position));
                return true;
            }
        });

        mAddTimerButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RmTempListActivity.this, RmTimerListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
                mMoreLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * delete sub devce
     * 
     * @param subIRTableData
     */
    private void deleteSubDevice(final SubIRTableData subIRTableData) {
        // Only button index 0 starts the deletion; any other choice leaves the template in place.
        BLAlert.showAlert(this, R.string.delete_masterplate, new BLAlert.OnAlertSelectId() {
            
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        new DeleteSubDeviceTask().execute(subIRTableData);
                }
            }
        });
    }

    /**
     * Shows a progress dialog on the UI thread, deletes the template in the database and clears
     * its cached icon in the background, then updates the list back on the UI thread. The item is
     * kept in mSubIRTableData so onPostExecute knows what to remove.
     */
    class DeleteSubDeviceTask extends AsyncTask<SubIRTableData, Void, Void> {
        SubIRTableData mSubIRTableData;
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(RmTempListActivity.this);
            myProgressDialog.setCanceledOnTouchOutside(false);
            myProgressDialog.setMessage(getString(R.string.deleting));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(SubIRTableData... params) {
            try {
                mSubIRTableData = params[0];
                SubIRTableDataDao dao = new SubIRTableDataDao(RmTempListActivity.this.getHelper());
                // If this throws SQLException, the error is only printed and onPostExecute still
                // removes the item from the displayed list.
                dao.deleteRmSubDevice(mDevice, mSubIRTableData);
                
                mBitmapUtils.clearCache(Settings.IR_DATA_PATH + File.separator
                        + CommonUnit.removeColon(mDevice.getDeviceMac()) + File.separator + mSubIRTableData.getIcon());
                
                
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            
            // Removal uses the list's equality lookup with the same object that was taken from
            // mRmTempList.
            mRmTempList.remove(mSubIRTableData);
            mRmTempAdapter.notifyDataSetChanged();
            // Deleting the last template sends the user to the add screen and closes this one.
            if (mRmTempList.isEmpty()) {
                toAddTempActivity();
            }
        }
    }

    /**
     * The title and list are refreshed on every resume, so templates added or removed in screens
     * opened from here show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(mDevice.getDeviceName());
        queryTemp();
    }

    /**
     * query the device's sub device templates
     */
    private void queryTemp() {
        SubIRTableDataDao subIRTableDataDao;
        try {
            subIRTableDataDao = new SubIRTableDataDao(getHelper());
            // The list is cleared before the query. If the query throws, the list stays empty,
            // which onCreate treats as having no templates.
            mRmTempList.clear();
            mRmTempList.addAll(subIRTableDataDao.queryRmSubDeviceByDeviceId(mDevice.getId(), mDevice.getDeviceMac()));
            mRmTempAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * finish() takes this screen off the back stack, so going back from the add screen does not
     * land on an empty list.
     */
    private void toAddTempActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddRMTempActivity.class);
        intent.putExtra("INTENT_DEVICE", mDevice);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is visible, each touch event outside its bounds hides it and is
        // consumed, so the touch that closes the popup never reaches the list or buttons
        // underneath. Touches inside go through normal dispatch.
        if (mMoreLayout.getVisibility() == View.VISIBLE) {
            if (!inRangeOfView(mMoreLayout, ev)) {
                mMoreLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Compares the touch position with the view's rectangle in window coordinates, edges included.
     * Example: a view at (100, 200) that is 300 by 150 counts x from 100 to 400 and y from 200 to
     * 350 as inside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int location[] = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
                || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }
}
