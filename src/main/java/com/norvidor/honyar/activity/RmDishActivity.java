/*
 * Shows a remote-control screen whose buttons each carry a numeric tag used as a button index,
 * then either send the stored IR codes for that index or pass the matching button on to another
 * screen. Each press looks up a ButtonData row by the sub-remote's id and the index, loads that
 * button's CodeData rows, and then sends them through RmUnit or, when the screen was opened from a
 * scene, builds an Intent for the next activity. On a normal open, if the sub-remote has no button
 * rows yet, a background task seeds 49 buttons, each with one code from DishUnit. The two DAOs are
 * shared fields created lazily by whichever method needs them first. mControlDevice must be set in
 * onCreate before setListener runs, because setListener reads its device type.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.DishUnit;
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
import com.norvidor.honyar.view.MiCyclView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnLongThouchClickListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;

/**
 * Activity hosting the button grid; all button handlers funnel into sendCode, except the long
 * press on the open button, which goes to the timer screen.
 */
public class RmDishActivity extends BaseActivity {

    private Button             btn_sat;
    private Button             btn_mute;
    private Button             btn_open;
    private Button             btn_main_menu;
    private Button             btn_input_source;
    private Button             btn_page_up;
    private Button             btn_page_down;
    private Button             btn_add;
    private Button             btn_reduce;
    private Button             btn_ok;
    private Button             btn_cancel;
    private Button             btn_return;
    private Button             btn_information;
    private Button             btn_schedules;
    private Button             btn_show_the_search;
    private Button             btn_instant_watch;
    private Button             btn_red;
    private Button             btn_green;
    private Button             btn_yellow;
    private Button             btn_bule;
    private Button             btn_jump_forward;
    private Button             btn_dvr;
    private Button             btn_jump_back;
    private Button             btn_reverse;
    private Button             btn_suspended;
    private Button             btn_quick_turn;
    private Button             btn_stop;
    private Button             btn_video;
    private Button             btn_play;
    private Button             btn_one;
    private Button             btn_two;
    private Button             btn_three;
    private Button             btn_four;
    private Button             btn_five;
    private Button             btn_six;
    private Button             btn_senven;
    private Button             btn_eight;
    private Button             btn_nine;
    private Button             btn_star;
    private Button             btn_zero;
    private Button             btn_pound;
    private Button             btn_swap;
    private Button             btn_lash_picture;
    private Button             btn_sprite_location;
    private Button             btn_bilingual;
    /**
     * Round direction pad; a long press on one of its four positions is mapped to a button index
     * in setListener.
     */
    private MiCyclView         mMiCyclView;
    private ManageDevice       mControlDevice;
    private RmUnit             mRmUnit;
    /**
     * Chooses the mode of every press: false sends the code, true hands the button on to another
     * activity instead.
     */
    private boolean            mFromScene                            = false;
    /**
     * Both DAOs start null and are built on first use by each method that touches the database,
     * because seeding only runs on a normal open.
     */
    private ButtonDataDao      mButtonDataDao;
    private CodeDataDao        mCodeDataDao;
    /**
     * Number of button rows seeded, covering indices 0 to 48; each index i also picks
     * DishUnit.getSendCond(i).
     */
    private static final int   INSERT_ROWS                           = 49;
    /**
     * Its id keys every button lookup and is written into each seeded row, so the intent must
     * carry it in both modes.
     */
    private SubIRTableData     mSubIRTableData;
    /**
     * This flag and the two below it are read only in the scene branch of sendCode.
     */
    private boolean            mEditGroupButton;
    private boolean            mFromEair;
    private boolean            mAddRmTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_dish_layout);
        findView();
        // A missing extra defaults to false, which selects normal sending mode.
        mFromScene = getIntent().getBooleanExtra("INTENT_FROM_SCENE", false);
        if (!mFromScene) {
            // In normal mode the device comes from the application-wide static rather than from
            // the intent.
            mControlDevice = RmtApplaction.mControlDevice;
            mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra(
                    "INTENT_SUB_RM");
            // Seeding happens only in this branch, so a screen opened from a scene expects button
            // rows to exist already.
            creatCodeToDB();
        } else {
            mControlDevice = (ManageDevice) getIntent().getSerializableExtra(
                    "INTENT_DEVICE");
            mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
            mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra(
                    "INTENT_SUB_RM");
            mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
            mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        }
        // Built after either branch has chosen mControlDevice, so it always uses the device for
        // the current mode.
        mRmUnit = new RmUnit(mControlDevice, this);
        // Five backgrounds for the pad: normal first, then pressed up, right, down and left.
        mMiCyclView.setBgList(new int[] { R.drawable.keyv_bt_round_normal,
                R.drawable.keyv_bt_round_press_up, R.drawable.keyv_bt_round_press_right,
                R.drawable.keyv_bt_round_press_down, R.drawable.keyv_bt_round_press_left });
        // Must run after mControlDevice is assigned, since setListener checks its device type.
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session is opened and closed with the screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // find view by id
    private void findView() {
        btn_sat = (Button) findViewById(R.id.btn_sat);
        btn_mute = (Button) findViewById(R.id.btn_mute);
        btn_open = (Button) findViewById(R.id.btn_open);
        btn_main_menu = (Button) findViewById(R.id.btn_main_menu);
        btn_input_source = (Button) findViewById(R.id.btn_input_source);
        btn_page_up = (Button) findViewById(R.id.btn_page_up);
        btn_page_down = (Button) findViewById(R.id.btn_page_down);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_reduce = (Button) findViewById(R.id.btn_reduce);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_return = (Button) findViewById(R.id.btn_return);
        btn_information = (Button) findViewById(R.id.btn_information);
        btn_schedules = (Button) findViewById(R.id.btn_schedules);
        btn_show_the_search = (Button) findViewById(R.id.btn_show_the_search);
        btn_instant_watch = (Button) findViewById(R.id.btn_instant_watch);
        btn_red = (Button) findViewById(R.id.btn_red);
        btn_green = (Button) findViewById(R.id.btn_green);
        btn_yellow = (Button) findViewById(R.id.btn_yellow);
        btn_bule = (Button) findViewById(R.id.btn_bule);
        btn_jump_forward = (Button) findViewById(R.id.btn_jump_forward);
        btn_dvr = (Button) findViewById(R.id.btn_dvr);
        btn_jump_back = (Button) findViewById(R.id.btn_jump_back);
        btn_reverse = (Button) findViewById(R.id.btn_reverse);
        btn_suspended = (Button) findViewById(R.id.btn_suspended);
        btn_quick_turn = (Button) findViewById(R.id.btn_quick_turn);
        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_play = (Button) findViewById(R.id.btn_play);
        btn_one = (Button) findViewById(R.id.btn_one);
        btn_two = (Button) findViewById(R.id.btn_two);
        btn_three = (Button) findViewById(R.id.btn_three);
        btn_four = (Button) findViewById(R.id.btn_four);
        btn_five = (Button) findViewById(R.id.btn_five);
        btn_six = (Button) findViewById(R.id.btn_six);
        btn_senven = (Button) findViewById(R.id.btn_senven);
        btn_eight = (Button) findViewById(R.id.btn_eight);
        btn_nine = (Button) findViewById(R.id.btn_nine);
        btn_star = (Button) findViewById(R.id.btn_star);
        btn_zero = (Button) findViewById(R.id.btn_zero);
        btn_pound = (Button) findViewById(R.id.btn_pound);
        btn_swap = (Button) findViewById(R.id.btn_swap);
        btn_lash_picture = (Button) findViewById(R.id.btn_lash_picture);
        btn_sprite_location = (Button) findViewById(R.id.btn_sprite_location);
        btn_bilingual = (Button) findViewById(R.id.btn_bilingual);
        mMiCyclView = (MiCyclView) findViewById(R.id.btn_round);
    }

    // OnClickListener
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is a String from the layout and becomes the button index; a non-numeric tag
            // would make parseInt throw NumberFormatException.
            sendCode(Integer.parseInt((String) v.getTag()));
        }
    };

    // set listener event
    private void setListener() {
        btn_sat.setOnClickListener(clickListener);
        btn_mute.setOnClickListener(clickListener);
        btn_open.setOnClickListener(clickListener);
        btn_main_menu.setOnClickListener(clickListener);
        btn_input_source.setOnClickListener(clickListener);
        btn_ok.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
        btn_return.setOnClickListener(clickListener);
        btn_information.setOnClickListener(clickListener);
        btn_schedules.setOnClickListener(clickListener);
        btn_show_the_search.setOnClickListener(clickListener);
        btn_instant_watch.setOnClickListener(clickListener);
        btn_red.setOnClickListener(clickListener);
        btn_green.setOnClickListener(clickListener);
        btn_yellow.setOnClickListener(clickListener);
        btn_bule.setOnClickListener(clickListener);
        btn_dvr.setOnClickListener(clickListener);
        btn_suspended.setOnClickListener(clickListener);
        btn_stop.setOnClickListener(clickListener);
        btn_video.setOnClickListener(clickListener);
        btn_play.setOnClickListener(clickListener);
        btn_one.setOnClickListener(clickListener);
        btn_two.setOnClickListener(clickListener);
        btn_three.setOnClickListener(clickListener);
        btn_four.setOnClickListener(clickListener);
        btn_five.setOnClickListener(clickListener);
        btn_six.setOnClickListener(clickListener);
        btn_senven.setOnClickListener(clickListener);
        btn_eight.setOnClickListener(clickListener);
        btn_nine.setOnClickListener(clickListener);
        btn_star.setOnClickListener(clickListener);
        btn_zero.setOnClickListener(clickListener);
        btn_pound.setOnClickListener(clickListener);
        btn_swap.setOnClickListener(clickListener);
        btn_lash_picture.setOnClickListener(clickListener);
        btn_sprite_location.setOnClickListener(clickListener);
        btn_bilingual.setOnClickListener(clickListener);
        // These eight buttons get the touch listener rather than a click listener; only its
        // doOnLong callback sends a code.
        btn_add.setOnTouchListener(mOnLongThouchClickListener);
        btn_reduce.setOnTouchListener(mOnLongThouchClickListener);
        btn_page_up.setOnTouchListener(mOnLongThouchClickListener);
        btn_page_down.setOnTouchListener(mOnLongThouchClickListener);
        btn_jump_back.setOnTouchListener(mOnLongThouchClickListener);
        btn_jump_forward.setOnTouchListener(mOnLongThouchClickListener);
        btn_reverse.setOnTouchListener(mOnLongThouchClickListener);
        btn_quick_turn.setOnTouchListener(mOnLongThouchClickListener);
        mMiCyclView.setOnItemLongListener(new MiCyclView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // A position outside 0 to 3 leaves tag at 0, so index 0 is sent; for example,
                // position 2 sends index 13 and position 3 sends index 11.
                int tag = 0;
                switch (position) {
                    case 0:
                        tag = 10;
                        break;
                    case 1:
                        tag = 12;
                        break;
                    case 2:
                        tag = 13;
                        break;
                    case 3:
                        tag = 11;
                        break;
                }
                sendCode(tag);
            }
        });
        
        // The long press that opens timer setup is attached only for RM_PRO and RM2 devices, and
        // only to the open button.
        if (mControlDevice.getDeviceType() == DeviceType.RM_PRO ||
        mControlDevice.getDeviceType() == DeviceType.RM2) {
            btn_open.setOnLongClickListener(mButtOnLongClickListener);
        }
    }

    // OnLongThouchClickListener
    private OnLongThouchClickListener mOnLongThouchClickListener = new OnLongThouchClickListener() {
        @Override
        public void doOnLongStart(View view) {

        }

        @Override
        public void doOnLongEnd(View view) {

        }

        @Override
        public void doOnLong(View view) {
            sendCode(Integer.parseInt((String) view.getTag()));
        }

        @Override
        public void doCancel(View view) {

        }

    };
    
    private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // In scene mode a long press does nothing beyond returning false.
            if (!mFromScene) {
                // String.valueOf accepts any tag object before parsing it into the button index.
                int index = Integer.parseInt(String.valueOf(v.getTag()));
                try {
                    if (mButtonDataDao == null) {
                        mButtonDataDao = new ButtonDataDao(getHelper());
                    }
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    // Finds the button row for this sub-remote and index; its id is then used to
                    // load the learned codes.
                    ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
                    List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                    // An empty or null code list means the button has nothing stored, so the
                    // button_unstudy toast is shown instead.
                    if (codeList != null && !codeList.isEmpty()) {
                        // The timer screen opens only while fewer than 15 timer tasks exist; at 15
                        // or more the err_timer_max_size toast is shown.
                        if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
                            Intent intent = new Intent(RmDishActivity.this, RmAddTimerTaskActivity.class);
                            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                            intent.putExtra("INTENT_SUB_RM",  mSubIRTableData);
                            startActivity(intent);
                            // The transition is set on the parent activity that hosts this screen.
                            getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                        } else {
                            CommonUnit.toastShow(RmDishActivity.this, R.string.err_timer_max_size);
                        }
                    } else {
                        CommonUnit.toastShow(RmDishActivity.this, R.string.button_unstudy);
                    }
                } catch (SQLException e) {
                    // A database error is only printed, so the press ends without any message to
                    // the user.
                    e.printStackTrace();
                }
            }
            // Returning false leaves the long press unconsumed, so Android may still deliver the
            // ordinary click when the finger lifts.
            return false;
        }
    };

    // send the button's code, or hand it on when opened from a scene
    private void sendCode(int index) {
        // Normal mode sends the stored codes to the device; the else branch opens another screen
        // with the button instead.
        if (!mFromScene) {
            try {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(getHelper());
                }
                ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(),
                        index);
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                // A button with no stored codes is skipped silently here, unlike the long-press
                // path, which shows a toast.
                if (codeList != null && !codeList.isEmpty()) {
                    // Both callbacks are empty, so the send result is neither shown nor checked.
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
            // Scene mode uses the same lookup as above, then picks a destination from
            // mEditGroupButton, mFromEair and mAddRmTimer.
            try {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(getHelper());
                }
                ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(),
                        index);
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList != null && !codeList.isEmpty()) {
                    Intent intent = new Intent();
                    // With neither group editing nor the EAIR flag set, the button goes either to
                    // timer creation or to the scene editor, depending on mAddRmTimer.
                    if (!mEditGroupButton && !mFromEair) {
                        if (mAddRmTimer) {
                            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                            intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                            intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                            intent.setClass(this, RmAddTimerTaskActivity.class);
                        } else {
                            // The scene editor receives only identifiers: the button row id, the
                            // device id and MAC, and the sub-remote name.
                            intent.putExtra("INTENT_ACTION", buttonData.getId());
                            intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                            intent.putExtra("INTENT_DEVICE_MAC",
                                    mControlDevice.getDeviceMac());
                            intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                            intent.setClass(this, SceneEditActivity.class);
                        }
                    } else {
                        // Group editing and the EAIR path accept only single-code buttons; a
                        // button with, for example, two codes shows not_select_group_button and
                        // stops here.
                        if (codeList.size() > 1) {
                            CommonUnit.toastShow(this, R.string.not_select_group_button);
                            return;
                        }
                        // Only the one code row is passed, not the whole button.
                        intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        if (mEditGroupButton) {
                            intent.setClass(this, RmGroupButtonStudyActivity.class);
                        } else {
                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                            intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                            intent.setClass(this, S1SelectCommandActivity.class);
                        }
                    }
                    startActivity(intent);
                    // Same parent-level transition as the long press, but with roll and roll_down
                    // instead.
                    getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * init data to db
     */
    private void creatCodeToDB() {
        // Lazily creates both DAOs and starts seeding only when this sub-remote has no button rows
        // at all.
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            // The check covers only rows for this sub-remote id, so other sub-remotes' rows never
            // block seeding.
            if (mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId()).isEmpty()) {
                new InitDataTask().execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a hex string into bytes, two characters per byte.
     */
    public byte[] parseStringToByte(String string) {
        // An odd-length input drops its last character, since the length is halved with integer
        // division: "0A1" gives one byte, 10. Pairs above 7F wrap negative through the byte cast,
        // so "FF" gives -1, and non-hex text throws NumberFormatException.
        int j = 0;
        byte[] bytes = new byte[string.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(string.substring(j, j + 2), 16);
            j += 2;
        }
        return bytes;
    }

    /**
     * Runs the seeding off the main thread and shows a blocking progress dialog while it works.
     */
    class InitDataTask extends AsyncTask<Void, Void, Void> {

        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays covered until onPostExecute
            // dismisses it.
            myProgressDialog = MyProgressDialog.createDialog(RmDishActivity.this);
            myProgressDialog.setMessage(R.string.init_data);
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Called before the loop so that getSendCond can return each index's code string.
            DishUnit.init();
            try {
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(getHelper());
                }
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                for (int i = 0; i < INSERT_ROWS; i++) {
                    // All rows are re-read on every pass to get the next id, which is one past the
                    // id of the last row returned: a last id of 120 gives 121, and an empty table
                    // starts at 1.
                    List<ButtonData> list = mButtonDataDao.queryForAll();
                    ButtonData button = new ButtonData();
                    if (list != null && !list.isEmpty()) {
                        button.setId(list.get(list.size() - 1).getId() + 1);
                    } else {
                        button.setId(1);
                    }
                    button.setSubIRId(mSubIRTableData.getId());
                    button.setIndex(i);
                    // Inserts the row, or updates it if a row with that id already exists; the
                    // button id must be set first because the code row below links to it.
                    mButtonDataDao.createOrUpdate(button);

                    CodeData codeData = new CodeData();
                    // Each seeded button gets exactly one code row, linked through the button's
                    // id.
                    codeData.setButtonId(button.getId());
                    codeData.setIrCode(parseStringToByte(DishUnit.getSendCond(i)));
                    mCodeDataDao.createOrUpdate(codeData);

                }
            } catch (SQLException e) {
                // A failure stops the loop, but rows already written for earlier indices remain.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog from the main thread once the background work has returned.
            myProgressDialog.dismiss();
        }
    }

}
