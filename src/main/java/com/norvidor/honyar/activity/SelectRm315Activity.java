/*
 * Reads the sub-RM, the control device and three flow flags from the intent, then wires six
 * buttons to one shared listener. A tap turns the button's tag into an index, looks up that
 * sub-RM's stored button for the index, loads its codes, and picks the next screen from the flags:
 * a timer task, a scene action, group button study or command selection. The flags and sub-RM are
 * read once in onCreate, and sendRmCode relies on them at every tap. Database work goes through
 * getHelper, and an SQLException is only printed, so that tap opens nothing.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;

import java.sql.SQLException;
import java.util.List;

/**
 * Six fixed buttons, each sending the codes stored for one button of the sub-RM.
 */
public class SelectRm315Activity extends BaseActivity {
    private Button mFirstOnButton;
    private Button mFirstOffButton;
    private Button mSecondOnButton;
    private Button mSecondOffButton;
    private Button mAllOnButton;
    private Button mAllOffButton;

    /**
     * Read only in the scene and eair branches, for its id, MAC or the whole device.
     */
    private ManageDevice mControlDevice;

    /**
     * Its id keys the button lookup and its name becomes INTENT_NAME, so it must be present before
     * any button is tapped.
     */
    private SubIRTableData mSubIRTableData;

    /**
     * Group editing and the eair flow both outrank mAddRmTimer, and group editing is checked first
     * when both are set.
     */
    private boolean mEditGroupButton;

    private boolean mAddRmTimer;
    private boolean mFromEair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rm_315_switch_layout);

        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);

        findView();
        setListener();
    }

    private void findView() {
        mFirstOnButton = (Button) this.findViewById(R.id.first_on);
        mFirstOffButton = (Button) this.findViewById(R.id.first_off);
        mSecondOnButton = (Button) this.findViewById(R.id.second_on);
        mSecondOffButton = (Button) this.findViewById(R.id.second_off);
        mAllOnButton = (Button) this.findViewById(R.id.all_on);
        mAllOffButton = (Button) this.findViewById(R.id.all_off);
    }

    private void setListener() {
        mFirstOnButton.setOnClickListener(mButtonSingClick);
        mFirstOffButton.setOnClickListener(mButtonSingClick);
        mSecondOnButton.setOnClickListener(mButtonSingClick);
        mSecondOffButton.setOnClickListener(mButtonSingClick);
        mAllOnButton.setOnClickListener(mButtonSingClick);
        mAllOffButton.setOnClickListener(mButtonSingClick);
    }

    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button's tag must be a numeric string, or parseInt throws
            // NumberFormatException.
            int buttonIndex = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(buttonIndex);
        }
    };

    private void sendRmCode(int buttonIndex) {
        try {
            CodeDataDao codeDataDao = new CodeDataDao(getHelper());
            ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
            // The lookup pairs the sub-RM id with the tag index, for example index 3 of sub-RM 12,
            // and its result is used without a null check.
            ButtonData buttonData = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), buttonIndex);
            List<CodeData> codes = codeDataDao.queryCodeByButtonId(buttonData.getId());

            // A button with no stored codes does nothing.
            if (codes != null && !codes.isEmpty()) {
                Intent intent = new Intent();
                // The plain flow adds either a timer task or a scene action. Group editing or the
                // eair flow takes a single raw code instead.
                if (!mEditGroupButton && !mFromEair) {
                    if (mAddRmTimer) {
                        // The timer screen gets the whole button row and sub-RM, not the codes
                        // just loaded, so it must resolve codes itself.
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                        intent.setClass(this, RmAddTimerTaskActivity.class);
                    } else {
                        // The scene stores the button row's id, not its codes, so later edits to
                        // that button's codes reach the scene.
                        intent.putExtra("INTENT_ACTION", buttonData.getId());
                        intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                        intent.putExtra("INTENT_DEVICE_MAC", mControlDevice.getDeviceMac());
                        intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                        intent.setClass(SelectRm315Activity.this, SceneEditActivity.class);
                    }
                } else {
                    // Group and eair use accept only one code, so a multi-code button is refused
                    // with a toast.
                    if (codes.size() > 1) {
                        CommonUnit.toastShow(this, R.string.not_select_group_button);
                        return;
                    }
                    // Only reached with exactly one code, because the empty case and the
                    // multi-code case are both turned away above.
                    intent.putExtra("INTENT_CODE_DATA", codes.get(0));
                    if (mEditGroupButton) {
						intent.setClass(SelectRm315Activity.this, RmGroupButtonStudyActivity.class);
					} else {
						intent.putExtra("INTENT_DEVICE", mControlDevice);
						intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
						// The eair flow also passes the device and the sub-RM name, which command
						// selection reads along with the code.
						intent.setClass(SelectRm315Activity.this, S1SelectCommandActivity.class);
					}
                }
                // The picker is not finished here, unlike the other pickers, so Back from the next
                // screen returns to it.
                this.startActivity(intent);
                // The transition is applied to the parent, so this screen must run embedded in a
                // parent activity.
                this.getParent().overridePendingTransition(R.anim.roll,R.anim.roll_down);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
