/*
 * Shows a fixed satellite-dish remote layout where each key carries an integer tag that serves as
 * its button index. It routes a press to the group editor, command picker, timer editor or scene
 * editor, like the custom remote screen does. Plain keys use a click listener, stepping keys use a
 * touch-based long-press listener, and the round key maps a ring position to an index. When the
 * sub-remote has no stored buttons yet, onCreate starts a background task that creates 49 button
 * rows with indexes 0 through 48. Each row gets one CodeData whose bytes come from DishUnit's hex
 * string for that index. Navigation only happens for indexes that already have codes stored.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.DishUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.MiCyclView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnLongThouchClickListener;

import java.sql.SQLException;
import java.util.List;

public class SelectRmDishActivity extends BaseActivity {
    /**
     * Each button's tag, taken from the layout, must be a String holding an integer, because both
     * listeners cast and parse it as the index passed to sendCode.
     */
    private Button btn_sat, btn_mute, btn_open, btn_main_menu, btn_input_source,btn_page_up, btn_page_down, btn_add, btn_reduce, btn_ok, btn_cancel, btn_return, 
        btn_information, btn_schedules, btn_show_the_search,btn_instant_watch,btn_red,btn_green, btn_yellow,btn_bule,btn_jump_forward,
        btn_dvr,btn_jump_back,btn_reverse,btn_suspended,btn_quick_turn,btn_stop,btn_video,btn_play,
        btn_one,btn_two,btn_three,btn_four,btn_five,btn_six,btn_senven,btn_eight,btn_nine,btn_star,
        btn_zero,btn_pound,btn_swap,btn_lash_picture,btn_sprite_location,btn_bilingual;
    
    /**
     * The round navigation key. Its positions are turned into indexes by the long-press mapping in
     * setListener rather than by view tags.
     */
    private MiCyclView mMiCyclView;
    
    private ManageDevice mControlDevice;
    private SubIRTableData mSubIRTableData;
    private ButtonDataDao mButtonDataDao;
    private CodeDataDao mCodeDataDao;
    
    private boolean mFromEair;
    
    private boolean mEditGroupButton;
    private boolean mAddRmTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_dish_layout);
        
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        
        findView();
        // Gives the ring view five drawable ids: the first is its normal background and the other
        // four are pressed backgrounds.
        mMiCyclView.setBgList(new int[]{R.drawable.keyv_bt_round_normal,R.drawable.keyv_bt_round_press_up,R.drawable.keyv_bt_round_press_right,R.drawable.keyv_bt_round_press_down,R.drawable.keyv_bt_round_press_left}); 
        setListener();
        // Seeding runs after the listeners are attached, and it runs asynchronously. The progress
        // dialog shown by the task keeps the keys out of reach until the rows exist.
        creatCodeToDB();
    }
    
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
    
    private void setListener(){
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
        
        // These stepping keys are handled on touch by the long-press listener, so they send
        // through doOnLong instead of the click listener.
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
                // Any position other than 0 through 3 leaves tag at 0, so index 0 is sent. For
                // example, position 3 sends index 11.
                int tag = 0;
                
                // map the ring position to the button index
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
                default:
                    break;
                }
                sendCode(tag);
                
            }
        });
        
    }
    /**
     * The tag is cast straight to String, so it must be a String here, unlike the custom remote
     * screen which uses String.valueOf.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int tag=Integer.parseInt((String)v.getTag());
            sendCode(tag);
		}
	};
    /**
     * Both DAOs are created on demand here too, so a press works even if seeding has not created
     * them. When the code list is null or empty, the method returns without any message.
     */
    private void sendCode(int index) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());                
            }
            // The button is matched by the pair (sub-remote id, index), where index is the key's
            // tag or the ring's mapped value.
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            if (codeList != null && !codeList.isEmpty()) {
                Intent intent = new Intent();
                // Group editing and the command picker both need a single code. A button holding
                // two or more codes is refused with a toast.
                if (mEditGroupButton || mFromEair) {
                    if (codeList.size() > 1) {
                        CommonUnit.toastShow(SelectRmDishActivity.this, R.string.not_select_group_button);
                        return;
                    }
                    intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                    if (mEditGroupButton) { //来自组合按钮编辑
                        intent.setClass(SelectRmDishActivity.this, RmGroupButtonStudyActivity.class);                        
                    } else {
                        intent.putExtra("INTENT_DEVICE", mControlDevice);
                        intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                        intent.setClass(SelectRmDishActivity.this, S1SelectCommandActivity.class);
                    }
                } else {
                    // The timer path hands over the full ButtonData. The scene path passes the
                    // button id and the device's id and MAC.
                    if (mAddRmTimer) {
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                        intent.setClass(SelectRmDishActivity.this, RmAddTimerTaskActivity.class);
                    } else {
                        intent.putExtra("INTENT_ACTION", buttonData.getId());
                        intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                        intent.putExtra("INTENT_DEVICE_MAC", mControlDevice.getDeviceMac());
                        intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                        intent.setClass(SelectRmDishActivity.this, SceneEditActivity.class);
                    }
                    
                }
                startActivity(intent);
                // The enter and exit animation is set on the hosting parent activity.
                getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only doOnLong sends a code. The start, cancel and end callbacks do nothing.
     */
    private OnLongThouchClickListener mOnLongThouchClickListener = new OnLongThouchClickListener() {

        @Override
        public void doOnLongStart(View view) {
        }

        @Override
        public void doCancel(View view) {
        }

        @Override
        public void doOnLong(View view) {
            int index = Integer.parseInt((String) view.getTag());
            sendCode(index);
        }

        @Override
        public void doOnLongEnd(View view) {
        }
    };
    
    /**
     * Seeds the database once per sub-remote. If any button row already exists for this sub-remote
     * id, nothing is created.
     */
    private void creatCodeToDB() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            List<ButtonData> buttonDataList = mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId());
            if (buttonDataList.isEmpty()) {
                
                new InitDataTask().execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    // converts a hex string into bytes, two characters per byte
    public byte[] parseStringToByte(String msg) {
        byte[] bytes;

        // Integer division drops a trailing odd character, so "ABC" gives nSize 1 and a single
        // byte parsed from "AB".
        int nSize = msg.length() / 2;
        bytes = new byte[nSize];

        int k = 0;
        for (int i = 0; i < nSize; i++) {
            // Each pair is read as base 16, then narrowed to a signed byte, so "0A" becomes 10 and
            // "FF" becomes 255, which is stored as -1.
            bytes[i] = (byte) Integer.parseInt(msg.substring(k, k + 2), 16);
            k = k + 2;
        }
        return bytes;
    }
    
    /**
     * Creates the dish button and code rows off the UI thread. It shows a blocking progress dialog
     * while it works.
     */
    class InitDataTask extends AsyncTask<Void, Void, Void> {

        MyProgressDialog myProgressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SelectRmDishActivity.this);
            myProgressDialog.setMessage(R.string.init_data);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it after every
            // row has been written.
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // DishUnit.init runs before the loop, since getSendCond is read for each index below.
            DishUnit.init();
            try {
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(getHelper());
                }
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                // Creates one button per index from 0 to 48, matching the 49 code entries read
                // from DishUnit.
                for (int i = 0; i < 49; i++) {
                    // The whole table is re-read on every pass, so each new id is one more than
                    // the id of the last row returned. That includes the row inserted on the
                    // previous pass.
                    List<ButtonData> buttonDataList = mButtonDataDao.queryForAll();
                    ButtonData buttonData = new ButtonData();

                    if (buttonDataList != null && !buttonDataList.isEmpty()) {
                        // For example, if the last row returned has id 57, this button gets id 58.
                        // With an empty table, the first button gets id 1.
                        buttonData.setId(buttonDataList.get(buttonDataList.size() - 1).getId() + 1L);
                    } else {
                        buttonData.setId(1L);
                    }
                    buttonData.setSubIRId(mSubIRTableData.getId());
                    buttonData.setIndex(i);
                    mButtonDataDao.createOrUpdate(buttonData);

                    CodeData codeData = new CodeData();
                    codeData.setButtonId(buttonData.getId());
                    // The hex string for index i is turned into bytes by parseStringToByte and
                    // stored as this button's only code.
                    codeData.setIrCode(parseStringToByte(DishUnit.getSendCond(i)));
                    mCodeDataDao.createOrUpdate(codeData);
                }
            } catch (SQLException e) {
                // The loop sits inside the try block, so an SQLException stops seeding at that
                // index, and the rows already written are kept.
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, even if seeding stopped early on
            // an exception.
            myProgressDialog.dismiss();
        }
    }

	

}
