/*
 * Shows a fixed remote layout with a round pad and three buttons, and turns a tap or long-press
 * into a stored button index for the sub-remote passed in the intent. sendCode looks up that
 * button and its learned codes, then opens the next screen chosen by the three mode flags read in
 * onCreate: a timer task, a scene edit, group-button study or command selection. onCreate must
 * read the intent extras before any click, because sendCode relies on mSubIRTableData and, in some
 * modes, on mControlDevice.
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
import com.norvidor.honyar.view.MiCyclView;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

public class SelectRmAppTvActivity extends BaseActivity
{

    /**
     * When true, a selection goes to group-button study and must resolve to exactly one code.
     */
    private boolean         mEditGroupButton;
    private Button          mMenuButton;
    private Button          mBackButton;
    private Button          mRoundButton;

    private MiCyclView      mMiCyclView;

    private ManageDevice    mControlDevice;

    private SubIRTableData  mSubIRTableData;

    /**
     * When true (and not editing a group button), a selection goes to command selection with its
     * single code.
     */
    private boolean         mFromEair;

    /**
     * Only read when both other flags are false; it then chooses the timer-task screen over the
     * scene editor.
     */
    private boolean         mAddRmTimer;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.rm_apple_tv_layout );

        mControlDevice = (ManageDevice) getIntent().getSerializableExtra( "INTENT_DEVICE" );
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra( "INTENT_SUB_RM" );
        mEditGroupButton = getIntent().getBooleanExtra( "INTENT_EDIT_BUTTON", false );
        mAddRmTimer = getIntent().getBooleanExtra( "INTENT_ADD_TIMER", false );
        mFromEair = getIntent().getBooleanExtra( "INTENT_FROM_EAIR", false );

        findView();
        setListener();

        // Five backgrounds are supplied: the idle image first, then one pressed image per
        // direction.
        mMiCyclView.setBgList( new int[] { R.drawable.apple_bt_round_normal, R.drawable.apple_bt_round_press_up,
            R.drawable.apple_bt_round_press_right, R.drawable.apple_bt_round_press_down,
            R.drawable.apple_bt_round_press_left } );
    }

    private void findView()
    {
        mRoundButton = (Button) findViewById( R.id.btn_roundmid );
        mBackButton = (Button) findViewById( R.id.btn_back );
        mMenuButton = (Button) findViewById( R.id.btn_menu );
        mMiCyclView = (MiCyclView) findViewById( R.id.btn_round );
    }

    private void setListener()
    {
        mMenuButton.setOnClickListener( onSingleClickListener );
        mBackButton.setOnClickListener( onSingleClickListener );
        mRoundButton.setOnClickListener( onSingleClickListener );
        mMiCyclView.setOnItemLongListener( new MiCyclView.OnItemLongClickListener()
        {

            @Override
            public void onItemLongClick( int position )
            {
                // Maps the ring position to the stored button index
                int buttonIndex = 3;
                // Ring positions map to fixed indices, so position 2 sends index 4; any position
                // outside 0 to 3 keeps the starting value 3.
                switch ( position )
                {
                    case 0:
                        buttonIndex = 3;
                        break;

                    case 1:
                        buttonIndex = 6;
                        break;
                    case 2:
                        buttonIndex = 4;
                        break;

                    case 3:
                        buttonIndex = 5;
                        break;
                    default:
                        break;
                }
                sendCode( buttonIndex );
            }
        } );
    }

    OnSingleClickListener onSingleClickListener = new OnSingleClickListener()
    {
        @Override
        public void doOnClick( View v )
        {
            // Each button's tag must hold a numeric string in the layout, because a null or
            // non-numeric tag makes parseInt throw.
            int buttonIndex = Integer.parseInt( (String) v.getTag() );
            sendCode( buttonIndex );
        }

    };

    /**
     * Resolves the stored button for this index under the current sub-remote, then routes on the
     * mode flags; returns early when nothing can be sent.
     */
    private void sendCode( int buttonIndex )
    {
        try
        {
            CodeDataDao mCodeDataDao = new CodeDataDao( getHelper() );
            ButtonDataDao mButtonDataDao = new ButtonDataDao( getHelper() );
            ButtonData mButtonData = mButtonDataDao.checkButtonExist( mSubIRTableData.getId(), buttonIndex );
            List<CodeData> queryCodeByButtonId = mCodeDataDao.queryCodeByButtonId( mButtonData.getId() );

            // A button with no learned codes does nothing here and shows no message.
            if ( ( queryCodeByButtonId == null ) || ( queryCodeByButtonId.isEmpty() ) )
            {
                return;
            }
            Intent data = new Intent();
            // The timer and scene paths carry the button itself, so a button with several codes is
            // still accepted there.
            if ( !mEditGroupButton && !mFromEair )
            {
                if ( mAddRmTimer )
                {
                    data.putExtra( "INTENT_EDIT_BUTTON", mButtonData );
                    data.putExtra( "INTENT_SUB_RM", mSubIRTableData );
                    data.putExtra( "INTENT_ADD_TIMER", mAddRmTimer );
                    data.setClass( this, RmAddTimerTaskActivity.class );
                }
                else
                {
                    data.putExtra( "INTENT_ACTION", mButtonData.getId() );
                    data.putExtra( "INTENT_DEVICE_ID", mControlDevice.getId() );
                    data.putExtra( "INTENT_DEVICE_MAC", mControlDevice.getDeviceMac() );
                    data.putExtra( "INTENT_NAME", mSubIRTableData.getName() );
                    data.setClass( this, SceneEditActivity.class );
                }
            }
            else
            {
                // The group and command paths take a single code, so a button holding more than
                // one is refused with a toast.
                if ( queryCodeByButtonId.size() > 1 )
                {
                    CommonUnit.toastShow( this, R.string.not_select_group_button );
                    return;
                }
                data.putExtra( "INTENT_CODE_DATA", queryCodeByButtonId.get( 0 ) );

                if ( mEditGroupButton )
                {
                    data.setClass( this, RmGroupButtonStudyActivity.class );
                }
                else
                {
                    data.putExtra( "INTENT_DEVICE", mControlDevice );
                    data.putExtra( "INTENT_NAME", mSubIRTableData.getName() );
                    data.setClass( this, S1SelectCommandActivity.class );
                }
            }
            startActivity( data );
            // The transition is set on the parent activity, so this screen expects to be hosted
            // inside one.
            getParent().overridePendingTransition( R.anim.roll, R.anim.roll_down );
        }
        catch ( SQLException e )
        {
            // A database error is only logged, and no screen is opened.
            e.printStackTrace();
        }
    }
}
