/*
 * Lists the custom buttons of one sub-remote in a draggable grid, each a text tile whose icon
 * comes from a folder keyed by the device MAC. A tap turns the grid position back into a
 * ButtonData through mButtonDataList, checks that its codes were learned, and opens a follow-up
 * screen chosen by the mode flags from the intent. onCreate reads the extras, builds the list with
 * queryAllButton and only then calls initView, since initView makes one tile per list entry. The
 * list must stay in the same order as the grid's children, because positions are used as list
 * indices.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.norvidor.honyar.view.DraggableGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmCustom1Activity extends BaseActivity
{

    private DraggableGridView  mCustomGridView;

    private ButtonDataDao      mButtonDataDao;

    /**
     * Holds the buttons shown in the grid; index i matches the i-th tile that initView added.
     */
    private ArrayList<ButtonData> mButtonDataList = new ArrayList<ButtonData>();

    private SubIRTableData     mSubIRTableData;

    private ManageDevice       mControlDevice;

    /**
     * When true, a selection goes to group-button study with its only code.
     */
    private boolean            mEditGroupButton;

    private BitmapUtils        mBitmapUtils;

    /**
     * When true (and not editing a group button), a selection goes to command selection.
     */
    private boolean            mFromEair;

    /**
     * Only read when both other flags are false; chooses the timer-task screen over the scene
     * editor.
     */
    private boolean            mAddRmTimer;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.rm_custom_layout );

        mControlDevice = (ManageDevice) getIntent().getSerializableExtra( "INTENT_DEVICE" );
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra( "INTENT_SUB_RM" );
        mEditGroupButton = getIntent().getBooleanExtra( "INTENT_EDIT_BUTTON", false );
        mAddRmTimer = getIntent().getBooleanExtra( "INTENT_ADD_TIMER", false );
        mFromEair = getIntent().getBooleanExtra( "INTENT_FROM_EAIR", false );

        mBitmapUtils = BitMapHelpUnit.getBitmapUtils( this );

        findView();
        setOnListener();
        // The query has to finish before initView, or the grid is built from an empty list.
        queryAllButton();
        initView();
    }

    private void findView()
    {
        mCustomGridView = (DraggableGridView) findViewById( R.id.custom_griadview );
    }

    private void setOnListener()
    {
        mCustomGridView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The position is used directly as an index into mButtonDataList, which holds
                // because every list entry adds exactly one tile in order.
                sendRmCode( position );
            }
        } );
    }

    /**
     * Looks up the learned codes of the button at the given grid position and routes them by mode;
     * an unlearned button only shows a toast.
     */
    private void sendRmCode( int postion )
    {
        try
        {
            CodeDataDao mCodeDataDao = new CodeDataDao( getHelper() );
            List<CodeData> queryCodeByButtonId = mCodeDataDao.queryCodeByButtonId( mButtonDataList.get( postion )
                    .getId() );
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
                    data.putExtra( "INTENT_EDIT_BUTTON", mButtonDataList.get( postion ) );
                    data.putExtra( "INTENT_SUB_RM", mSubIRTableData );
                    data.putExtra( "INTENT_ADD_TIMER", mAddRmTimer );
                    data.setClass( this, RmAddTimerTaskActivity.class );
                }
                else
                {
                    data.putExtra( "INTENT_ACTION", mButtonDataList.get( postion ).getId() );
                    data.putExtra( "INTENT_DEVICE_ID", mControlDevice.getId() );
                    data.putExtra( "INTENT_DEVICE_MAC", mControlDevice.getDeviceMac() );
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

    /**
     * Reloads the custom buttons of the current sub-remote into mButtonDataList; on a database
     * error the list is left empty.
     */
    private void queryAllButton()
    {
        // Clearing first lets the method run again without doubling the entries.
        mButtonDataList.clear();
        try
        {
            // The DAO is created once and reused on later reloads.
            if ( mButtonDataDao == null )
            {
                mButtonDataDao = new ButtonDataDao( getHelper() );
            }
            mButtonDataList.addAll( mButtonDataDao.queryCoustomButtonBySubId( mSubIRTableData.getId() ) );
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    private void initView()
    {

        // The icon folder is the IR data path plus a folder named from the device MAC after
        // removeColon, ending with a separator so an icon file name can be appended.
        final String mButtonIconPathPath = Settings.IR_DATA_PATH + File.separator
                + CommonUnit.removeColon( mControlDevice.getDeviceMac() ) + File.separator;

        // Old tiles are removed so a rebuild does not stack a second copy on the grid.
        mCustomGridView.removeAllViews();
        for ( int i = 0; i < mButtonDataList.size(); i++ )
        {
            // 创建对象
            TextView btn = new TextView( this );
            // 给按钮设置属性内容大小
            btn.setPadding( 5, 35, 5, 5 );
            btn.setTextColor( Color.WHITE );
            btn.setMaxLines( 2 );
            btn.setGravity( Gravity.CENTER );

            // 设置按钮上的内容
            btn.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20 );

            // Only type 0 buttons get an icon and a label; buttons of other types still add a
            // blank tile, which keeps grid positions lined up with list indices.
            if ( mButtonDataList.get( i ).getType() == 0 )
            {
                // 自定义按钮
                mBitmapUtils.display( btn, mButtonIconPathPath + mButtonDataList.get( i ).getBackground(),
                                      new BitmapLoadCallBack<View>()
                                      {

                                          @Override
                                          public void onLoadCompleted( View arg0, String arg1, Bitmap arg2,
                                                                       BitmapDisplayConfig arg3, BitmapLoadFrom arg4 )
                                          {
                                              // A loaded icon is cut to a circle before it becomes
                                              // the tile background.
                                              arg0.setBackgroundDrawable( new BitmapDrawable( BitmapUtil.toImageCircle( arg2 ) ) );

                                          }

                                          @Override
                                          public void onLoadFailed( View arg0, String arg1, Drawable arg2 )
                                          {
                                              // If the icon file cannot be loaded, the default
                                              // custom-button background is used.
                                              arg0.setBackgroundResource( R.drawable.btn_custom_normal );
                                          }
                                      } );
                btn.setText( mButtonDataList.get( i ).getName() );
            }
            // 将按钮显示到屏幕上
            mCustomGridView.addView( btn );
        }
    }
}
