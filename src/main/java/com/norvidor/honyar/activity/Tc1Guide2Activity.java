/*
 * Guides the user through pairing an RF wall switch. While the screen is visible, a timer
 * alternates the guidance picture. The send button asks BLRFSwitch for a learning code and sends
 * its RF frame through the controlling device. If the send succeeds, the user is asked to confirm.
 * Confirmation runs SaveTc1Task, which stores one sub-device row plus six button rows and their
 * codes on a background thread, saves an icon file, and then opens RmMenuActivity for the new
 * sub-device.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;
import cn.com.broadlink.broadlinkrfswitch.BLRFSwitch;
import cn.com.broadlink.broadlinkrfswitch.BLRFTC1SwitchLearningCode;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLAlert.OnAlertSelectId;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Tc1Guide2Activity extends TitleActivity {
    /**
     * The same repeat count is used for the learning frame and for every stored control code, so
     * the saved codes are built the same way as the frame that was sent.
     */
    private final int REPEAT_COUNT = 10;// 学习的重发次数
    private Button mSendButton;
    private TextView mErrText;
    private ImageView mGuidanceView;
    private View mConfingAnimView;
    private Animation mScanAnim;
    private Timer mSwitchImageTimer;
    private ManageDevice mControlDevice;
    /**
     * Decides which of the two guidance images the timer shows next; each tick flips it.
     */
    private boolean mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc1_guide_2_layout);
        setBackVisible();
        // Cached once here and used by SaveTc1Task for the storage folder and the owner id of the
        // new row.
        mControlDevice = mApplication.mControlDevice;
        findView();
        setListener();
        loadAnim();
        // Paint.setFlags replaces the text paint's existing flags, leaving only the underline flag
        // set.
        mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    @Override
    public void back() {
        // Opens AddRmSubDeviceActivity before the default back handling runs, so leaving this
        // screen returns to the sub-device list rather than only closing this step.
        Intent intent = new Intent();
        intent.setClass(this, AddRmSubDeviceActivity.class);
        startActivity(intent);
        super.back();
    }
    private void findView() {
        mGuidanceView = (ImageView) findViewById(R.id.config_guide_view);
        mErrText = (TextView) findViewById(R.id.err_text);
        mSendButton = (Button) findViewById(R.id.btn_next);
        mConfingAnimView = findViewById(R.id.confing_anim_view);
    }
    
    private void loadAnim() {
        mScanAnim = AnimationUtils.loadAnimation(this, R.anim.confing_anim);
        // The listener keeps the overlay shown while the scan animation starts or repeats, and
        // hides it when the animation ends.
        mScanAnim.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                mConfingAnimView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                mConfingAnimView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mConfingAnimView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setListener() {
        mSendButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mConfingAnimView.startAnimation(mScanAnim);
                mSendButton.setEnabled(false);
                saveTc1Temp();
            }
        });
        mErrText.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Tc1Guide2Activity.this, WebActivity.class);
                if (CommonUnit.isZh(Tc1Guide2Activity.this)) {
                    // Chooses the language-specific help page from the device locale and opens it
                    // in WebActivity.
                    intent.putExtra("INTENT_URL", "http://help.vendor.example/support.html");
                } else {
                    intent.putExtra("INTENT_URL", "help.vendor.example/support_en.html");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
            }
        });

    }

    /**
     * Only a non-null learning code is sent. Its RFFrame is wrapped in a BLRM2Irda payload, turned
     * into bytes by BLNetworkDataParse and sent asynchronously. blLearningCode is final so the
     * alert callback can later pass the same object to SaveTc1Task, which reads its six on/off
     * codes.
     */
    private void saveTc1Temp() {
        final BLRFSwitch blRFSwitch = new BLRFSwitch();
        final BLRFTC1SwitchLearningCode blLearningCode = blRFSwitch
                .getBLRFTC1SwtichLearningCode(REPEAT_COUNT);
        if (blLearningCode != null) {
            NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
            BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
            BLRM2Irda blrm2Irda = new BLRM2Irda();
            blrm2Irda.irda = blLearningCode.RFFrame;
            newModuleNetUnit.sendData(mApplication.mControlDevice,
                    blNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda), new AsyncTaskCallBack() {
                        
                        @Override
                        public void onPreExecute() {
                            
                        }
                        
                        @Override
                        public void onPostExecute(SendDataResultInfo resultData) {
                            // Re-enables the button and stops the animation whatever the result,
                            // before the result code is checked.
                            mSendButton.setEnabled(true);
                            mConfingAnimView.clearAnimation();
                            mConfingAnimView.setVisibility(View.INVISIBLE);
                            // A null result or a non-zero result code is treated as a network
                            // failure. Only a delivered frame leads to the confirmation dialog.
                            if (resultData != null && resultData.resultCode == 0) {
                                BLAlert.showAlert(Tc1Guide2Activity.this, R.string.message_add_tc1, new OnAlertSelectId() {
                                    
                                    @Override
                                    public void onClick(int whichButton) {
                                        // Button 0 confirms and starts the save. Any other button
                                        // closes the alert and stores nothing.
                                        switch (whichButton) {
                                        case 0:
                                            new SaveTc1Task().execute(blLearningCode);
                                            break;

                                        default:
                                            break;
                                        }
                                        
                                    }
                                }).show();
                                
                            } else {
                                CommonUnit.toastShow(Tc1Guide2Activity.this,
                                        R.string.err_network);
                            }

                        }
                    });
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The null check stops a second timer from being scheduled. onPause cancels the timer and
        // clears the field, so each resume creates exactly one new timer.
        if (mSwitchImageTimer == null) {
            mSwitchImageTimer = new Timer();
            // The first tick runs at once and then every 155 ms. TimerTask runs on a background
            // thread, so the image change is posted to the UI thread.
            mSwitchImageTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (mSwitch) {
                                mGuidanceView.setImageResource(R.drawable.tc_guide2_view1);
                                mSwitch = false;

                            } else {
                                mGuidanceView.setImageResource(R.drawable.tc_guide2_view2);
                                mSwitch = true;
                            }
                            
                        }
                    });
                }
            }, 0, 155);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mSwitchImageTimer != null) {
            mSwitchImageTimer.cancel();
            mSwitchImageTimer = null;
        }
    }
    
    /**
     * Saving happens in three steps. onPreExecute shows a modal progress dialog on the UI thread.
     * doInBackground writes the rows and the icon file. onPostExecute closes the dialog and moves
     * on. mIrDevice carries the new row between the steps and is set to null on failure.
     */
    class SaveTc1Task extends AsyncTask<BLRFTC1SwitchLearningCode, Void, Void> {
        SubIRTableData mIrDevice;
        MyProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyProgressDialog.createDialog(Tc1Guide2Activity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(BLRFTC1SwitchLearningCode... params) {
            // The folder is named after the device MAC with its colons removed and sits under the
            // IR data path; the icon file is written into it later.
            String macFilePath = Settings.IR_DATA_PATH + File.separator
                    + CommonUnit.removeColon(mControlDevice.getDeviceMac());
            File file = new File(macFilePath);
            if (!file.exists()) {
                file.mkdirs();
                File noMediaFile = new File(macFilePath, ".nomedia");
                noMediaFile.mkdirs();
            }
            
            try {
                SubIRTableDataDao irTableDao = new SubIRTableDataDao(getHelper());
                List<SubIRTableData> irTableDatas = new ArrayList<SubIRTableData>();
                irTableDatas.addAll(irTableDao.queryAllorderById());
                mIrDevice = new SubIRTableData();
                mIrDevice.setDeviceId(mControlDevice.getId());
                mIrDevice.setName(getIntent().getStringExtra("INTENT_NAME"));
                // The new id is the last queried id plus one. For example, if the last row has id
                // 7, the new row gets id 8 and the icon name device_8.png. An empty table starts
                // at 1.
                if (irTableDatas.isEmpty()) {
                    mIrDevice.setId(1);
                } else {
                    mIrDevice.setId(irTableDatas.get(irTableDatas.size() - 1).getId() + 1);
                }
                mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");
                irTableDao.createOrUpdate(mIrDevice);
                ButtonDataDao mButtonDataDao = new ButtonDataDao(getHelper());
                CodeDataDao mCodeDataDao = new CodeDataDao(getHelper());
                // Creates six buttons with index 0 to 5. Each button's id is computed again from a
                // fresh query, so it follows the row saved in the previous pass.
                for (int i = 0; i < 6; i++) {
                    // 取得唯一ID
                    ButtonData mButtonData = new ButtonData();
                    List<ButtonData> buttonDatas = mButtonDataDao.queryForAll();
                    if ((buttonDatas == null) || (buttonDatas.isEmpty())) {
                        mButtonData.setId(1);
                    } else {
                        mButtonData.setId(buttonDatas.get(buttonDatas.size() - 1).getId() + 1);
                    }
                    mButtonData.setIndex(i);
                    mButtonData.setSubIRId(mIrDevice.getId());
                    mButtonDataDao.createOrUpdate(mButtonData);
                    BLRFSwitch rFSwitch = new BLRFSwitch();
                    CodeData mCodeData = new CodeData();
                    mCodeData.setButtonId(mButtonData.getId());
                    // Maps each index to one code: 0 second on, 1 second off, 2 first on, 3 first
                    // off, 4 all on, 5 all off. Each code is made into control bytes with
                    // REPEAT_COUNT.
                    switch (i) {
                    case 0:
                        mCodeData.setIrCode(rFSwitch.getBLRFTC1SwtichControlBytes(params[0].secondON, REPEAT_COUNT));
                        break;
                    case 1:
                        mCodeData.setIrCode(rFSwitch.getBLRFTC1SwtichControlBytes(params[0].secondOFF, REPEAT_COUNT));
                        break;
                    case 2:
                        mCodeData.setIrCode(rFSwitch.getBLRFTC1SwtichControlBytes(params[0].firstON, REPEAT_COUNT));
                        break;
                    case 3:
                        mCodeData.setIrCode(rFSwitch.getBLRFTC1SwtichControlBytes(params[0].firstOFF, REPEAT_COUNT));
                        break;
                    case 4:
                        mCodeData.setIrCode(rFSwitch.getBLRFTC1SwtichControlBytes(params[0].allON, REPEAT_COUNT));
                        break;
                    case 5:
                        mCodeData.setIrCode(rFSwitch.getBLRFTC1SwtichControlBytes(params[0].allOFF, REPEAT_COUNT));
                        break;
                    default:
                        break;
                    }
                    mCodeDataDao.createOrUpdate(mCodeData);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // Setting the row to null tells onPostExecute not to navigate. Rows written before
                // the exception are not removed here.
                mIrDevice = null;
                return null;
            }
            // 保存设备Icon
            FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), R.drawable.icon_tc1), macFilePath + File.separator + mIrDevice.getIcon());
            return null;
        }
 
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // After a failed save the dialog is closed and the user stays on this screen.
            if (mIrDevice == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(Tc1Guide2Activity.this, RmMenuActivity.class);
            intent.putExtra("INTENT_SUB_RM", mIrDevice);
            // CLEAR_TOP, together with finish(), removes the guide screens above an existing
            // RmMenuActivity, which receives the new sub-device.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(0, R.anim.roll_down);
        }
        
    }

}
