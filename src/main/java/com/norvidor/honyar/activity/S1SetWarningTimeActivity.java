/*
 * Reads and edits an S1 device's alarm notice period in minutes, where 0 means the switch is off.
 * onCreate builds minute labels 1 to 120, binds the views and sends an asynchronous query. The
 * parsed S1AlarmNoticeTime becomes shared state that the switch, the minute picker and the save
 * button all change locally. Save sends the disable flag and period to the device, and a reply
 * with code 0 closes the screen.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1AlarmNoticeTime;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLTimerAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

public class S1SetWarningTimeActivity extends TitleActivity{
	/**
	 * Index i holds the label for i+1 minutes, so picker positions 0 to 119 map to 1 to 120
	 * minutes.
	 */
	private String[]					mMinArray	= new String[120];
	private RelativeLayout				mSetDelayTimeLayout;
	private TextView					mDelayTimeView;
	private Button 						mBtnSetWarnTime;
	private S1AlarmNoticeTime			mS1AlarmNoticeTime;
	private ManageDevice 				mDevice;	
	private BLNetworkDataParse			mBlNetworkDataParse;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.s1_set_warning_time_layout );
		setBackVisible( R.drawable.back_white, R.color.white );
		setTitle( R.string.set_warning_time, R.color.white );
		setTitleBackgroundColor( getResources().getColor( R.color.sp_mini_title_bg ) );
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mDevice = RmtApplaction.mControlDevice;		
		init();
		findView();
		setListener();
		// The query is sent last because its callback updates views that findView has just bound.
		queryAlarmNoticeTask();
	}
	private void init(){
		for ( int index = 0 ; index < 120 ; index++ ) {
			mMinArray[index] = String.valueOf( index + 1 );
		}
	}
	private void findView(){
		mSetDelayTimeLayout = (RelativeLayout)findViewById( R.id.set_delay_time_layout );
		mDelayTimeView = (TextView)findViewById( R.id.delay_time_view );
		mBtnSetWarnTime = (Button) findViewById( R.id.btn_s1_warning_time );
	}
	private void setListener(){
		mBtnSetWarnTime.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				if ( mS1AlarmNoticeTime != null ) {
					// Turning the switch on from 0 sets a default of 5 minutes, and turning it off
					// sets 0. Nothing reaches the device until save.
					if ( mS1AlarmNoticeTime.getPeriod() == 0 ) {
						mS1AlarmNoticeTime.setPeriod( 5 );
					} else {
						mS1AlarmNoticeTime.setPeriod( 0 );
					}
					initView();
				}
			}
		} );
		mSetDelayTimeLayout.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				// Converts the period to a picker position. For example, period 5 becomes index 4,
				// which is label "5". Period 0, or no data yet, opens the picker at "1".
				int index = 0;
				if ( mS1AlarmNoticeTime != null ) {
					if ( mS1AlarmNoticeTime.getPeriod() != 0 ) {
						index = mS1AlarmNoticeTime.getPeriod() - 1;
					}
				}
				BLTimerAlert.showAlert( S1SetWarningTimeActivity.this, index, 0, 119, mMinArray,
					new BLTimerAlert.OnAlertClick() {

						@Override
						public void onClick( String value ) {
							// A pick made before the query has succeeded is dropped.
							if ( mS1AlarmNoticeTime == null ) {
								return;
							}
							// The chosen label is parsed back into minutes, so "7" sets period 7.
							mS1AlarmNoticeTime.setPeriod( Integer.parseInt( value ) );
							mBtnSetWarnTime.setBackgroundResource( R.drawable.switch_on );
							mDelayTimeView.setText( getString( R.string.format_minute, value ) );
						}

					} );
			}
		} );
		setRightButtonOnClick( R.string.save, R.color.white, new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				// Save stays inactive until the query has produced a setting.
				if ( mS1AlarmNoticeTime != null ) {
					setAlarmNoticeTask();
				}
			}
		} );
	}
	
	private void setAlarmNoticeTask() {
		// The disable flag is sent back exactly as it was queried, and only the period can be
		// changed here.
		String sendData = BLNetworkParser.setData( mDevice, mBlNetworkDataParse.s1SetAlarmNoticeTime(
				mS1AlarmNoticeTime.getDisable(), mS1AlarmNoticeTime.getPeriod() ) );
		RmtApplaction.mNetUnit.sendData( sendData, new AsyncTaskCallBack() {
			MyProgressDialog	myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog( S1SetWarningTimeActivity.this );
				myProgressDialog.setMessage( R.string.setting );
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute( String returnMSG ) {
				myProgressDialog.dismiss();
				ByteResult resultData = BLNetworkParser.getByteResult( mDevice, returnMSG );
				// A reply with code 0 closes the screen, a nonzero code shows its parsed message,
				// and a missing reply shows a network error.
				if ( resultData != null && resultData.getCode() == 0 ) {
					finish();
				} else if ( resultData != null && resultData.getCode() != 0 ) {
					CommonUnit.toastShow( S1SetWarningTimeActivity.this,
							ErrCodeParseUnit.parser( S1SetWarningTimeActivity.this, resultData.getCode() ) );
				} else {
					CommonUnit.toastShow( S1SetWarningTimeActivity.this, R.string.err_network );
				}
			}
		} );
	}
	private void queryAlarmNoticeTask() {
		String sendData = BLNetworkParser.setData( mDevice, mBlNetworkDataParse.s1GetAlarmNoticeTime()  );
		RmtApplaction.mNetUnit.sendData( sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExecute( String returnMSG ) {
				ByteResult resultData = BLNetworkParser.getByteResult( mDevice, returnMSG );
				// A failed query is ignored, so the views stay blank and the switch, picker and
				// save do nothing.
				if ( resultData != null && resultData.getCode() == 0 ) {
					S1AlarmNoticeTime s1AlarmNoticeTime = mBlNetworkDataParse.s1ParseGetAlarmNoticeTime( resultData.getData() );
					if ( s1AlarmNoticeTime != null ) {
						mS1AlarmNoticeTime = s1AlarmNoticeTime;
						initView();
					}
				}
			}
		} );

	}
	private void initView(){
		if ( mS1AlarmNoticeTime != null ) {
			// A nonzero period shows the switch on together with the minute text. Zero shows the
			// switch off and clears the text.
			if ( mS1AlarmNoticeTime.getPeriod() != 0 ) {
				mBtnSetWarnTime.setBackgroundResource( R.drawable.switch_on );
				mDelayTimeView.setText( getString( R.string.format_minute, mS1AlarmNoticeTime.getPeriod() ) );
			} else {
				mBtnSetWarnTime.setBackgroundResource( R.drawable.switch_off );
				mDelayTimeView.setText( "" );
			}
		}
	}
}
