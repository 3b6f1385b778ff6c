/*
 * Hosts the control page for one IR sub-remote inside a ViewFlipper, starting that page as an
 * embedded child activity through the local activity manager. onCreate reads the edit-button,
 * add-timer and from-scene flags and wires the title and home views to close the screen. It then
 * picks the child page from the sub-remote's type and forwards its own intent extras, together
 * with those flags, to the child. The step icon shows icon_2 in edit-button or add-timer mode and
 * icon_3 otherwise. The public switchActivity overloads replace the embedded page, and the
 * one-argument form reuses the last selected menu id.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.OnSingleClickListener;

public class SelectRmMenuActivity extends BaseActivity {
    
    private ViewFlipper   mRmBody;
    
    /**
     * Type of the page last embedded, also used as its activity id; it starts at 0, so a
     * one-argument switchActivity call made before any page is chosen uses id "0".
     */
    private int           mSelectedMenu;
    private ImageButton   mReturnButton;
    private TextView      mTitleText;
    private ImageView     mStepIconImageView;
    
    private SubIRTableData mCurretIrData;
    
    private boolean         mEditGroupButton;
    private boolean         mAddTimer;
    
    private boolean mFromScene = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rm_menu_layout);
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddTimer        = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromScene = getIntent().getBooleanExtra("INTENT_FROM_SCENE", false);
        findView();
        // Runs before the step icon is set; with no INTENT_SUB_RM extra nothing is embedded and
        // the flipper stays empty.
        toSwitchActivity(getIntent());
        
        if (mEditGroupButton || mAddTimer) {
            mStepIconImageView.setBackgroundResource(R.drawable.icon_2);
        } else {
            mStepIconImageView.setBackgroundResource(R.drawable.icon_3);
        }
    }
    
    private void toSwitchActivity(Intent intent){
        mCurretIrData = (SubIRTableData)intent.getSerializableExtra("INTENT_SUB_RM");
        if(mCurretIrData != null){
            toMenuActivity(mCurretIrData.getType());
        }
    }
    
    private void findView() {
        
        mRmBody        = (ViewFlipper)findViewById(R.id.rm_body);
        mStepIconImageView = (ImageView)findViewById(R.id.step_icon);
        mTitleText    = (TextView)findViewById(R.id.title);
        mReturnButton = (ImageButton)findViewById(R.id.btn_home);
        
        // Tapping the title and tapping home both close this screen with no enter animation and
        // the same roll-down exit animation.
        mTitleText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });
        mReturnButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });
    }

    private void toMenuActivity(int selectMenu){
        
        // The forwarded extras cover every mode, so the embedded page runs in the same edit,
        // timer, scene or Eair mode as this screen; boolean extras default to false when they are
        // absent.
        mTitleText.setText(mCurretIrData.getName());
        Intent intent = new Intent();
        intent.putExtra("INTENT_SUB_RM", mCurretIrData);
        intent.putExtra("INTENT_DEVICE", getIntent().getSerializableExtra("INTENT_DEVICE"));
        intent.putExtra("INTENT_SCENE", getIntent().getSerializableExtra("INTENT_SCENE"));
        intent.putExtra("INTENT_FROM_EAIR", getIntent().getBooleanExtra("INTENT_FROM_EAIR", false));
        intent.putExtra("INTENT_EDIT_BUTTON", mEditGroupButton);
        intent.putExtra("INTENT_ADD_TIMER", mAddTimer);
        intent.putExtra("INTENT_FROM_SCENE", mFromScene);
        ManageDevice device = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        intent.putExtra("INTENT_DEVICE", device);
        // the remote type selects which control page is embedded
        switch(selectMenu){
        // Any type not listed here, such as 2 or 11, matches no case and embeds nothing; type 8
        // embeds RmMiActivity.
        case 0:
            intent.setClass(this, SelectAcActivity.class);
            switchActivity(intent,selectMenu);
            break;
            
        case 3:
            intent.setClass(this,RmTvActivity.class);
            switchActivity(intent,selectMenu);
            break;
        case 4:
            intent.setClass(this,RmSoundActivity.class);
            switchActivity(intent,selectMenu);
            break;
            
        case 8:
            intent.setClass(this,RmMiActivity.class);
            switchActivity(intent,selectMenu);
            break;
        case 10:
            intent.setClass(this,RmDishActivity.class);
            switchActivity(intent,selectMenu);
            break;
        case 9:
            intent.setClass(this,RmAppleTvActivity.class);
            switchActivity(intent,selectMenu);
            break;
        case 1:
            intent.setClass(this,SelectRmGestureActivity.class);
            switchActivity(intent,selectMenu);
            break;
        case 5:
            intent.setClass(this,SelectRmCustomAcActivity.class);
            switchActivity(intent,selectMenu);
            break;
        case 6:
            intent.setClass(this,SelectRmCustom1Activity.class);
            switchActivity(intent,selectMenu);
            break;
        case 7:
            intent.setClass(this,SelectRmCustom2Activity.class);
            switchActivity(intent,selectMenu);
            break;
        }
    }
    
    
    /**
     * Re-embeds a page under the current mSelectedMenu; for example, after type 3 was chosen, the
     * new intent is started under id "3".
     */
    public void switchActivity(Intent intent) {
        switchActivity(intent,mSelectedMenu);
    }
    
    public void switchActivity(Intent intent, int selectMenu) {
        if (mSelectedMenu != selectMenu) {
            mSelectedMenu = selectMenu;
        }
        // The menu number as text is the child's id in the local activity manager, so each remote
        // type gets its own id, and the child's decor view is what gets shown.
        View view = getLocalActivityManager().startActivity(String.valueOf(mSelectedMenu), intent).getDecorView();
        // Clearing first keeps exactly one page in the flipper, so showNext stays on the page just
        // added.
        mRmBody.removeAllViews();
        mRmBody.addView(view);
        mRmBody.showNext();
        // Hides the soft keyboard for this window after each page change.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);   
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);   
    }
    
}
