/*
 * Rebuilds a free-form remote in which each custom button of a sub-remote is a 70 dp square placed
 * at its stored x and y inside a FrameLayout. The buttons are loaded in index order, and each view
 * carries its ButtonData as a tag, so a tap passes it straight to sendRmCode. sendRmCode checks
 * the button's learned codes and opens a follow-up screen chosen by the mode flags from the
 * intent. When any started activity returns, onActivityResult reloads the list and redraws every
 * button.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmCustom2Activity extends BaseActivity
{
    private ManageDevice mDevice;

    private FrameLayout mBoadyLayout;

    /**
     * Folder for button icons, built once in onCreate from the IR data path and the device MAC
     * after removeColon.
     */
    private String mButtonIconPath;

    private CodeDataDao mCodeDataDao;

    private ButtonDataDao mButtonDataDao;

    private SubIRTableData mSubIRTableData;

    private boolean mEditGroupButton;

    private BitmapUtils mBitmapUtils;

    private List<ButtonData> mIrButtonList = new ArrayList<ButtonData>();

    private boolean mFromEair;

    private boolean mAddRmTimer;

    /**
     * Pixel size used for both the width and the height of every button.
     */
    private int mButtonWandH;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.rm_custom2_layout );
        mDevice = (ManageDevice) getIntent().getSerializableExtra( "INTENT_DEVICE" );
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra( "INTENT_SUB_RM" );
        mEditGroupButton = getIntent().getBooleanExtra( "INTENT_EDIT_BUTTON", false );
        mAddRmTimer = getIntent().getBooleanExtra( "INTENT_ADD_TIMER", false );
        mFromEair = getIntent().getBooleanExtra( "INTENT_FROM_EAIR", false );
        setTitle( mSubIRTableData.getName() );
        // 70 dp is converted to pixels once, so every button is the same square on this screen.
        mButtonWandH = CommonUnit.dip2px( this, 70 );
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils( this );
        mButtonIconPath = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon( mDevice.getDeviceMac() )
                + File.separator;
        findView();
        // The list has to be loaded before initView, which draws one button per entry.
        querAllButton();
        initView();
    }

    private void findView()
    {
        mBoadyLayout = (FrameLayout) findViewById( R.id.custon_layout );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Any returning activity triggers a reload and full redraw, whatever its request or result
        // code.
        querAllButton();
        initView();
    }

    /**
     * Clears the layout and adds one button per list entry in list order, so buttons added later
     * are drawn on top where they overlap.
     */
    private void initView()
    {
        mBoadyLayout.removeAllViews();
        for ( ButtonData button : mIrButtonList )
        {
            addButton( button.getX(), button.getY(), button.getType(), button );
        }

    }

    private void addButton( float X, float Y, int buttonType, ButtonData irButton )
    {
        Button mAddNewButton = new Button( this );
        // Top-left gravity makes the margins act as absolute offsets from the layout's corner.
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams( mButtonWandH, mButtonWandH );
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Casting the stored float drops the fraction, so an x of 12.9 becomes a 12 px margin.
        mLayoutParams.leftMargin = (int) X;
        mLayoutParams.topMargin = (int) Y;
        mAddNewButton.setLayoutParams( mLayoutParams );

        // The icon loads asynchronously; on success it is cut to a circle, and on failure the
        // default custom-button background is used.
        mBitmapUtils.display( mAddNewButton, mButtonIconPath + irButton.getBackground(), new BitmapLoadCallBack<View>()
        {

            @Override
            public void onLoadCompleted( View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
                    BitmapLoadFrom arg4 )
            {
                arg0.setBackgroundDrawable( new BitmapDrawable( BitmapUtil.toImageCircle( arg2 ) ) );

            }

            @Override
            public void onLoadFailed( View arg0, String arg1, Drawable arg2 )
            {
                arg0.setBackgroundResource( R.drawable.btn_custom_normal );
            }
        } );
        mAddNewButton.setTextColor( Color.WHITE );
        mAddNewButton.setMaxLines( 2 );
        mAddNewButton.setText( irButton.getName() );
        mAddNewButton.setPadding( 5, 5, 5, 5 );
        // Long names are cut to two lines with an ellipsis at the end.
        mAddNewButton.setEllipsize( TextUtils.TruncateAt.END );
        mAddNewButton.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20 );
        // The tag carries the ButtonData, so the click handler needs no position lookup.
        mAddNewButton.setTag( irButton );
        mAddNewButton.setOnClickListener( mButtonSingClick );
        mBoadyLayout.addView( mAddNewButton );
    }

    private View.OnClickListener mButtonSingClick = new View.OnClickListener()
    {

        @Override
        public void onClick( View v )
        {
            sendRmCode( (ButtonData) v.getTag() );
        }
    };

    /**
     * Checks that the tapped button has learned codes and builds the intent for the screen chosen
     * by the mode flags; an unlearned button only shows a toast.
     */
    private void sendRmCode( ButtonData buttonData )
    {
        try
        {
            // The code DAO is created on the first tap and kept for later ones.
            if ( mCodeDataDao == null )
            {
                mCodeDataDao = new CodeDataDao( getHelper() );
            }
            List<CodeData> queryCodeByButtonId = mCodeDataDao.queryCodeByButtonId( buttonData.getId() );
            if ( ( queryCodeByButtonId == null ) || ( queryCodeByButtonId.isEmpty() ) )
            {
                CommonUnit.toastShow( this, R.string.button_unstudy );
                return;
            }
            Intent data = new Intent();
            // The timer and scene paths pass the button itself, so a button with several codes is
            // allowed there.
            if ( !mEditGroupButton && !mFromEair )
            {
                if ( mAddRmTimer )
                {
                    data.putExtra( "INTENT_EDIT_BUTTON", buttonData );
                    data.putExtra( "INTENT_SUB_RM", mSubIRTableData );
                    data.putExtra( "INTENT_ADD_TIMER", mAddRmTimer );
                    data.setClass( this, RmAddTimerTaskActivity.class );
                }
                else
                {

                    data.putExtra( "INTENT_ACTION", buttonData.getId() );
                    data.putExtra( "INTENT_DEVICE_ID", mDevice.getId() );
                    data.putExtra( "INTENT_DEVICE_MAC", mDevice.getDeviceMac() );
                    data.putExtra( "INTENT_NAME", mSubIRTableData.getName() );
                    data.setClass( this, SceneEditActivity.class );
                }
            }
            else
            {
                // The group and command paths need exactly one code; more than one is refused with
                // a toast.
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
                    data.putExtra( "INTENT_DEVICE", mDevice );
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
            e.printStackTrace();
        }
    }

    /**
     * Reloads the sub-remote's custom buttons ordered by index; on a database error the list keeps
     * whatever was added before the failure.
     */
    private void querAllButton()
    {
        try
        {
            if ( mButtonDataDao == null )
            {
                mButtonDataDao = new ButtonDataDao( getHelper() );
            }
            // Clearing first keeps a reload after onActivityResult from doubling the buttons.
            mIrButtonList.clear();
            mIrButtonList.addAll( mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex( mSubIRTableData.getId() ) );
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }
}
