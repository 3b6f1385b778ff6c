/*
 * Shows a remote-control screen whose buttons each carry an index in their view tag, and runs in
 * one of two modes chosen by the INTENT_FROM_SCENE extra. In control mode it first seeds the
 * database with a ButtonData row and one CodeData row per index for this sub device, then a tap
 * loads the codes stored for that index and sends them through RmUnit. In scene mode a tap does
 * not send anything, and instead forwards the chosen button or its single code to another activity
 * picked by further intent flags. Direction buttons also swap the direction image while pressed,
 * and on RM2 devices a long press in control mode opens timer-task creation for that button.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.MiUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskRMCallBack;
import com.norvidor.honyar.net.RmUnit;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;

public class RmMiActivity extends BaseActivity {

    private RmUnit mRmUnit;

    private Button mOkButton;
    private Button mLeftButton;
    private Button mRightButton;
    private Button mUpButton;
    private Button mDownButton;
    private Button mMenuButton;
    private Button mHomeButton;
    private Button mPowerButton;
    private Button mBackButton;
    private ImageView mDirectionLayout;

    private SubIRTableData mIrDevice;

    private ManageDevice mDevice;

    /**
     * Scene-mode flag: a tap hands the button's single code to RmGroupButtonStudyActivity.
     */
    private boolean mEditGroupButton;

    /**
     * Scene-mode flag: a tap hands the button's single code, the device and the remote name to
     * S1SelectCommandActivity.
     */
    private boolean mFromEair;

    /**
     * Scene-mode flag, checked only when neither of the two flags above is set: a tap opens
     * RmAddTimerTaskActivity for the button.
     */
    private boolean mAddRmTimer;

    /**
     * Created lazily by creatCodeToDB or the long-click handler, whichever runs first; sendCode
     * builds its own DAOs instead.
     */
    private CodeDataDao mCodeDataDao;

    private ButtonDataDao mButtonDataDao;

    private MyOnTouchListener mOnTouchListener = new MyOnTouchListener();

    /**
     * Chooses the mode for the whole activity; every later branch reads it, and it is set once in
     * onCreate.
     */
    private boolean mFromScene = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_mibox_layout);

        mFromScene = getIntent().getBooleanExtra("INTENT_FROM_SCENE", false);

        if (!mFromScene) {
            // In control mode the device comes from the application-wide static field rather than
            // from the intent.
            mDevice = RmtApplaction.mControlDevice;
            mIrDevice = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
            // Seeding runs here, before the listeners are attached, so the first tap can already
            // find a button row and its code.
            creatCodeToDB();
        } else {
            mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
            mIrDevice = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
            mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
            mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
            mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        }

        // Both modes require the INTENT_SUB_RM extra; without it this dereference throws before
        // the screen is built.
        setTitle(mIrDevice.getName());

        // Built only after mDevice is resolved by either branch, since the unit is bound to that
        // device.
        mRmUnit = new RmUnit(mDevice, this);

        findView();
        setLitener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can measure time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mOkButton = (Button) findViewById(R.id.bt_mibox_ok);
        mLeftButton = (Button) findViewById(R.id.bt_mibox_left);
        mRightButton = (Button) findViewById(R.id.bt_mibox_right);
        mUpButton = (Button) findViewById(R.id.bt_mibox_up);
        mDownButton = (Button) findViewById(R.id.bt_mibox_down);
        mMenuButton = (Button) findViewById(R.id.bt_mibox_menu);
        mHomeButton = (Button) findViewById(R.id.bt_mibox_home);
        mPowerButton = (Button) findViewById(R.id.bt_mibox_power);
        mBackButton = (Button) findViewById(R.id.bt_mibox_back);
        mDirectionLayout = (ImageView) findViewById(R.id.iv_mibox_direction);
    }

    /**
     * Direction buttons get both a touch and a click listener; the touch listener returns false,
     * so taps on them still reach the click handler.
     */
    private void setLitener() {
        mLeftButton.setOnTouchListener(mOnTouchListener);
        mRightButton.setOnTouchListener(mOnTouchListener);
        mUpButton.setOnTouchListener(mOnTouchListener);
        mDownButton.setOnTouchListener(mOnTouchListener);
        mHomeButton.setOnClickListener(onSingleClickListener);
        mMenuButton.setOnClickListener(onSingleClickListener);
        mPowerButton.setOnClickListener(onSingleClickListener);
        mBackButton.setOnClickListener(onSingleClickListener);
        mOkButton.setOnClickListener(onSingleClickListener);
        mLeftButton.setOnClickListener(onSingleClickListener);
        mRightButton.setOnClickListener(onSingleClickListener);
        mUpButton.setOnClickListener(onSingleClickListener);
        mDownButton.setOnClickListener(onSingleClickListener);

        // Long press is wired only for RM2 devices; on other types a long press does nothing
        // beyond the normal click.
        if (mDevice.getDeviceType() == DeviceType.RM2) {
            mHomeButton.setOnLongClickListener(mButtOnLongClickListener);
            mMenuButton.setOnLongClickListener(mButtOnLongClickListener);
            mPowerButton.setOnLongClickListener(mButtOnLongClickListener);
            mBackButton.setOnLongClickListener(mButtOnLongClickListener);
            mOkButton.setOnLongClickListener(mButtOnLongClickListener);
            mLeftButton.setOnLongClickListener(mButtOnLongClickListener);
            mRightButton.setOnLongClickListener(mButtOnLongClickListener);
            mUpButton.setOnLongClickListener(mButtOnLongClickListener);
            mDownButton.setOnLongClickListener(mButtOnLongClickListener);
        }
    }

    OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {

        @Override
        public void doOnClick(View v) {
            // The view tag must be a String holding a decimal integer, which is the button index;
            // a tag of "3" selects index 3.
            sendCode(Integer.parseInt((String) v.getTag()));
        }

    };

    /**
     * Both branches look up the ButtonData for this sub device and index, then its codes; nothing
     * happens when the button has no codes.
     */
    private void sendCode(int index) {

        if (!mFromScene) {
            try {
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
                ButtonData buttonData = buttonDataDao.checkButtonExist(mIrDevice.getId(), index);

                List<CodeData> codeList = codeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList != null && !codeList.isEmpty()) {
                    // The callbacks are empty, so the outcome of sending is not reported to the
                    // user.
                    mRmUnit.sendRmCode(codeList, new AsyncTaskRMCallBack() {

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onPostExecute(ResultDataInfo resultData) {

                        }
                    });
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
                ButtonData buttonData = buttonDataDao.checkButtonExist(mIrDevice.getId(), index);

                List<CodeData> codeList = codeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList != null && !codeList.isEmpty()) {
                    Intent intent = new Intent();
                    // Group-button editing and the S1 path accept one code only: a button with two
                    // or more stored codes shows a toast and opens nothing.
                    if (mEditGroupButton || mFromEair) {
                        if (codeList.size() > 1) {
                            CommonUnit.toastShow(this, R.string.not_select_group_button);
                            return;
                        }

                        intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        if (mEditGroupButton) {
                            intent.setClass(this, RmGroupButtonStudyActivity.class);
                        } else {
                            intent.putExtra("INTENT_DEVICE", mDevice);
                            intent.putExtra("INTENT_NAME", mIrDevice.getName());
                            intent.setClass(this, S1SelectCommandActivity.class);
                        }

                    } else {
                        // Timer mode passes the whole ButtonData; the plain scene path below
                        // passes only ids and names to SceneEditActivity.
                        if (mAddRmTimer) {
                            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                            intent.putExtra("INTENT_SUB_RM", mIrDevice);
                            intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                            intent.setClass(this, RmAddTimerTaskActivity.class);
                        } else {
                            intent.putExtra("INTENT_ACTION", buttonData.getId());
                            intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
                            intent.putExtra("INTENT_DEVICE_MAC", mDevice.getDeviceMac());
                            intent.putExtra("INTENT_NAME", mIrDevice.getName());
                            intent.setClass(this, SceneEditActivity.class);
                        }
                    }

                    startActivity(intent);
                    // The transition is set on the parent activity, so this screen is expected to
                    // run embedded inside one; a null parent would throw here.
                    this.getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    // On first use, store the built-in Mi box codes as the buttons of this remote
    private void creatCodeToDB() {

        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }

            List<ButtonData> buttonDatas = mButtonDataDao.queryButtonBySubId(mIrDevice.getId());

            // Seeding runs while this sub device has fewer than eleven buttons, and only the
            // missing indexes are created.
            if (buttonDatas.size() < 11) {
                // Indexes 0 to 10 are seeded; an index that already has a button row is skipped,
                // so rerunning never duplicates rows.
                for (int i = 0; i < 11; i++) {

                    if (mButtonDataDao.checkButtonExist(mIrDevice.getId(), i) != null) {
                        continue;
                    }

                    // The new id is one more than the id of the last row returned for the whole
                    // table, not just this sub device; for example, with a last id of 42 the new
                    // button gets 43, and with an empty table it gets 1.
                    List<ButtonData> list = mButtonDataDao.queryForAll();
                    ButtonData button = new ButtonData();
                    if (list == null || list.isEmpty()) {
                        button.setId(1L);
                    } else {
                        button.setId(list.get(list.size() - 1).getId() + 1L);
                    }

                    // The button row must be written before its code, because the code stores the
                    // button's id as its foreign key.
                    button.setSubIRId(mIrDevice.getId());
                    button.setIndex(i);
                    mButtonDataDao.createOrUpdate(button);

                    CodeData codeData = new CodeData();
                    codeData.setButtonId(button.getId());
                    // Each index maps to a fixed code from MiUnit, so index i always holds the
                    // same command.
                    codeData.setIrCode(MiUnit.getMiCode(i));
                    mCodeDataDao.createOrUpdate(codeData);
                }
            }
        } catch (SQLException e) {
            // A database failure is only logged. The screen still opens, possibly with fewer than
            // eleven buttons, and the missing ones are seeded on the next open.
            e.printStackTrace();
        }

    }

    private class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the four direction ids change the image; other views are ignored here.
            switch (v.getId()) {
                case R.id.bt_mibox_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Pressing shows the image for that direction, and lifting restores the
                        // combined image; a cancelled gesture sends no ACTION_UP and leaves the
                        // pressed image showing.
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_up));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_all));
                    }
                    break;
                case R.id.bt_mibox_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_down));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_all));
                    }
                    break;
                case R.id.bt_mibox_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_left));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_all));
                    }
                    break;
                case R.id.bt_mibox_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_right));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDirectionLayout
                                .setImageDrawable(getResources().getDrawable(R.drawable.rm_mibox_all));
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own click and
            // long-click handling still run.
            return false;
        }

    }

    private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if (!mFromScene) {

                // The tag is read through String.valueOf here, while sendCode casts it to String;
                // both expect a decimal index.
                int index = Integer.parseInt(String.valueOf(v.getTag()));

                try {

                    if (mButtonDataDao == null) {
                        mButtonDataDao = new ButtonDataDao(getHelper());
                    }
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }

                    ButtonData buttonData = mButtonDataDao.checkButtonExist(mIrDevice.getId(), index);

                    List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                    // A button with no stored codes cannot be scheduled, so the user is told it is
                    // unlearned.
                    if (codeList == null || codeList.isEmpty()) {
                        CommonUnit.toastShow(RmMiActivity.this, R.string.button_unstudy);
                    } else {
                        // At most 15 timer tasks are allowed per device: with 14 stored the timer
                        // screen opens, and with 15 a toast is shown instead.
                        if (mDevice.getRm2TimerTaskInfoList().size() < 15) {

                            Intent intent = new Intent(RmMiActivity.this, RmAddTimerTaskActivity.class);
                            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                            intent.putExtra("INTENT_SUB_RM", mIrDevice);

                            startActivity(intent);
                            // This uses a different animation pair from the scene path in
                            // sendCode.
                            RmMiActivity.this.getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                        } else {
                            CommonUnit.toastShow(RmMiActivity.this, R.string.err_timer_max_size);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // Outside scene mode the press is consumed. In scene mode it is not, so the normal
            // click handler still runs on release.
            return !mFromScene;
        }
    };

    /**
     * Reads two hex characters per byte; "0AFF" yields the bytes 0x0A and 0xFF, the second stored
     * as -1 after the narrowing cast. An odd-length string drops its last character, and a
     * character that is not a hex digit makes parseInt throw NumberFormatException.
     */
    public byte[] parseStringToByte(String dataString) {

        int byteLenght = dataString.length() / 2;
        byte[] result = new byte[byteLenght];

        int subPosition = 0;

        for (int i = 0; i < byteLenght; i++) {
            String subString = dataString.substring(subPosition, subPosition + 2);
            result[i] = (byte) Integer.parseInt(subString, 16);
            subPosition += 2;
        }

        return result;
    }

}
