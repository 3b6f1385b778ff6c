/*
 * Shows the name, product type, placement and application of one S1 sensor, lets the user change
 * them on other screens, and writes the placement settings and protect flag to the controlled
 * device. onCreate reads the sensor and its cloud product record from intent extras and fills the
 * labels. Three picker screens, with request codes 1, 2 and 3, report back through
 * onActivityResult, which updates placeId, thingId or the whole sensor object. Saving runs
 * SaveUserInfoTask off the UI thread: it sends the use/apply request, then the protect request
 * only if the first one returned code 0. The last reply decides which toast is shown and whether
 * S1HomeActivity opens.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorUseInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;

public class S1SetPartsInfoActivity extends TitleActivity {
	private RelativeLayout	mAccessoriesNameLayout;
	private RelativeLayout	mUsedPlaceLayout;
	private RelativeLayout	mUsedThingsLayout;
	private LinearLayout	mUseAndApplyLayout;
	private TextView		mAccessoriesName;
	private TextView		mAccessoriesType;
	private TextView		mUsedPlace;
	private TextView		mUsedThings;
	private S1CloudSensorInfo	mAddS1CloudSensorInfo;
	private String[]				mPlacesName;
	private String[]				mThingsName;
	private String					placeName;
	private String					thingName;
	/**
	 * Both ids start from the sensor's current values and change when the user picks from the
	 * matching screen.
	 */
	private int						placeId;
	private int						thingId;
	private S1SensorInfo			mAddS1SensorInfo;
	private BLNetworkDataParse		mBlNetworkDataParse;
	private ManageDevice			mConDevice;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.s1_set_accessories_info_layout );
		setTitle( R.string.s1_set_accessories, R.color.white );
		setTitleBackgroundColor( getResources().getColor( R.color.sp_mini_title_bg ) );
		setBodyBG( R.color.color_common_bg );

		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		// The extra keys are reused: "INTENT_ACTION" carries the sensor and "INTENT_INDEX" carries
		// the cloud product record.
		mAddS1SensorInfo = (S1SensorInfo)getIntent().getSerializableExtra( "INTENT_ACTION" );
		mAddS1CloudSensorInfo = (S1CloudSensorInfo)getIntent().getSerializableExtra( "INTENT_INDEX" );
		mConDevice = RmtApplaction.mControlDevice;
		mPlacesName = getResources().getStringArray( R.array.s1_place_array );
		mThingsName = getResources().getStringArray( R.array.s1_use_array );
		// findView must run before setListener and initView, because both of them dereference the
		// view fields.
		findView();
		setListener();
		initView();
	}
	private void initView(){
		if ( mAddS1CloudSensorInfo != null ) {
			mAccessoriesName.setText( mAddS1CloudSensorInfo.getProduct_name() );
			mAccessoriesType.setText( mAddS1CloudSensorInfo.getProduct_name() );
		}
		if ( mAddS1SensorInfo != null ) {
			// The product id string is parsed as an int. Id 145 hides the whole use/apply block.
			// Id 49 keeps both rows. Any other id hides only the application row.
			if ( Integer.parseInt( mAddS1CloudSensorInfo.getProduct_id() ) == 145 ) {
				mUseAndApplyLayout.setVisibility( View.GONE );
			}else if(Integer.parseInt( mAddS1CloudSensorInfo.getProduct_id() ) == 49){
				
			} else {
				mUsedThingsLayout.setVisibility( View.GONE );
			}
			placeId = mAddS1SensorInfo.getUse();
			thingId = mAddS1SensorInfo.getApply();
			// Stored values are 1-based indexes into the string arrays, and 0 shows the last
			// entry. For example, use 3 shows mPlacesName[2], and use 0 shows
			// mPlacesName[length-1]. In the 0 case placeId stays 0, so an unchanged save sends 0
			// back.
			if ( mAddS1SensorInfo.getUse() != 0 ) {
				mUsedPlace.setText( mPlacesName[mAddS1SensorInfo.getUse() - 1] );
			} else {
				mUsedPlace.setText( mPlacesName[mPlacesName.length - 1] );
			}
			if ( mAddS1SensorInfo.getApply() != 0 ) {
				mUsedThings.setText( mThingsName[mAddS1SensorInfo.getApply() - 1] );
			}else{
				mUsedThings.setText( mThingsName[mThingsName.length - 1] );
			}
		}
	}
	private void findView() {
		mAccessoriesNameLayout = (RelativeLayout)findViewById( R.id.accessories_name_layout );
		mUsedPlaceLayout = (RelativeLayout)findViewById( R.id.used_place_layout );
		mUsedThingsLayout = (RelativeLayout)findViewById( R.id.used_things_layout );
		mUseAndApplyLayout = (LinearLayout)findViewById( R.id.use_and_apply_layout );
		mAccessoriesName = (TextView)findViewById( R.id.accessories_name_view );
		mAccessoriesType = (TextView)findViewById( R.id.accessories_type_view );
		mUsedPlace = (TextView)findViewById( R.id.used_place );
		mUsedThings = (TextView)findViewById( R.id.used_things );
	}
	private void setListener() {
		setLeftButtonOnClick( R.string.last_step, new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				// Leaves the screen without sending anything, so picks not yet saved are
				// discarded.
				finish();
			}
		} );
		mAccessoriesNameLayout.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				Intent intent = new Intent();
				intent.setClass( S1SetPartsInfoActivity.this, S1EditSensorNameActivity.class );
				// The editor receives the current sensor and returns an edited copy under the same
				// key with request code 3.
				intent.putExtra( "INTENT_ACTION", mAddS1SensorInfo );
				startActivityForResult( intent, 3 );
			}
		} );
		mUsedPlaceLayout.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				Intent intent = new Intent();
				intent.setClass( S1SetPartsInfoActivity.this, S1PartsBeUsedActivity.class );
				startActivityForResult( intent, 1 );
			}
		} );
		mUsedThingsLayout.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				Intent intent = new Intent();
				intent.setClass( S1SetPartsInfoActivity.this, S1PartsBeApplyActivity.class );
				startActivityForResult( intent, 2 );
			}
		} );
		setRightButtonOnClick( R.string.save, R.color.white, new OnSingleClickListener() {
			@Override
			public void doOnClick( View v ) {
				// The task reads the sensor's index and protect flag, so saving does nothing when
				// no sensor was passed in.
				if ( mAddS1SensorInfo != null ) {
					new SaveUserInfoTask().execute();
				}
			}
		} );
	}
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// A cancelled picker leaves the previous ids and labels untouched.
		if ( resultCode == RESULT_OK ) {
			if ( requestCode == 1 ) {
				placeName = data.getStringExtra( "INTENT_NAME" );
				// Falls back to 0 if the picker returns no index.
				placeId = data.getIntExtra( "INTENT_INDEX", 0 );
				mUsedPlace.setText( placeName );

			}
			if ( requestCode == 2 ) {
				thingName = data.getStringExtra( "INTENT_NAME" );
				thingId = data.getIntExtra( "INTENT_INDEX", 0 );
				mUsedThings.setText( thingName );
			}

			if ( requestCode == 3 ) {
				// Replaces the whole sensor object, so a later save uses the index and protect
				// flag of the returned copy.
				mAddS1SensorInfo = (S1SensorInfo)data.getSerializableExtra( "INTENT_ACTION" );
				try {
					// The name is stored as bytes and decoded as UTF-8. Java platforms must
					// support that charset, so the catch is not expected to run.
					mAccessoriesName.setText( new String( mAddS1SensorInfo.getName(), "utf-8" ) );
				} catch ( UnsupportedEncodingException e ) {

					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Runs the two device writes in order on a background thread, with a progress dialog shown
	 * between onPreExecute and onPostExecute.
	 */
	private class SaveUserInfoTask extends AsyncTask<Void, Void, ByteResult> {
		MyProgressDialog	myProgressDialog;
		@Override
		public void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog( S1SetPartsInfoActivity.this );
			myProgressDialog.setMessage( R.string.saving );
			myProgressDialog.show();
		}
		@Override
		protected ByteResult doInBackground( Void... params ) {
			//使用地点和应用场景
			S1SensorUseInfo s1SensorUseInfo = new S1SensorUseInfo();
			s1SensorUseInfo.setIndex( (int)mAddS1SensorInfo.getIndex() );
			s1SensorUseInfo.setUse( placeId );
			s1SensorUseInfo.setApply( thingId );
			// The payload is wrapped for the control device and sent through requestDispatch. That
			// call runs here in doInBackground, not on the UI thread.
			String sendData = BLNetworkParser.setData( RmtApplaction.mControlDevice,
				mBlNetworkDataParse.s1SetSensorUseInfo( s1SensorUseInfo ) );
			ByteResult resultInfo = BLNetworkParser.getByteResult( RmtApplaction.mControlDevice,
				RmtApplaction.mBlNetworkSdk.requestDispatch( sendData ) );
			// The protect write is attempted only after the use/apply write succeeds. Otherwise
			// the first result, which may be null, is returned as is.
			if ( resultInfo != null && resultInfo.getCode() == 0 ) {
				// 防拆设置
				sendData = BLNetworkParser.setData( RmtApplaction.mControlDevice, mBlNetworkDataParse.s1SetSensorProtect(
					(int)mAddS1SensorInfo.getIndex(), mAddS1SensorInfo.getProtect() ) );
				resultInfo = BLNetworkParser.getByteResult( RmtApplaction.mControlDevice,
					RmtApplaction.mBlNetworkSdk.requestDispatch( sendData ) );
			}
			// A null result is reported as a network error in onPostExecute.
			return resultInfo;
		}
		@Override
		protected void onPostExecute( ByteResult resultData ) {
			super.onPostExecute( resultData );
			// The dialog is dismissed first so that every outcome below runs with it closed.
			myProgressDialog.dismiss();
			if ( resultData == null ) {
				CommonUnit.toastShow( S1SetPartsInfoActivity.this, R.string.err_network );
			} else if ( resultData.getCode() == 0 ) {
				CommonUnit.toastShow( S1SetPartsInfoActivity.this, R.string.save_success );
				Intent intent=new Intent();
				intent.setClass( S1SetPartsInfoActivity.this,S1HomeActivity.class );
				// Opens S1HomeActivity after a successful save without finishing this screen.
				startActivity( intent );
			} else {
				// Any nonzero code is turned into a message by ErrCodeParseUnit.
				CommonUnit.toastShow( S1SetPartsInfoActivity.this,
					ErrCodeParseUnit.parser( S1SetPartsInfoActivity.this, resultData.getCode() ) );
			}
		}
	}
}
