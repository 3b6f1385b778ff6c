/*
 * Walks the user through adding a device: each guide button reveals the next step, and the third
 * step draws a QR code from the entered SSID and password. The SDK session is opened in onResume
 * and closed in onPause. SDK callbacks are wrapped in Messages and handed to mHandler. mHandler
 * was built on the activity's main thread, so the JSON replies are handled there. An add request
 * acknowledges the device and starts a two-minute check on mTimer. An add result with code 4000
 * shows a success toast and closes the screen; onDestroy cancels any check still pending.
 */
package com.norvidor.honyar.eques;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.TitleActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.udp.Other;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.eques.icvss.api.ICVSSListener;
import com.eques.icvss.api.ICVSSUserInstance;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EquesAddDeviceActivity extends TitleActivity implements ICVSSListener{
	public static final String TAG = "EquesAddDeviceActivity";

	/**
	 * Message.what codes used to pass SDK callbacks into mHandler.
	 */
	public static final int HANDLER_WAHT_MSGRESP = 0;

	public static final int HANDLER_WAHT_ONDISCONNECT = 1;

	private static final int HANDLER_WAHT_PING = 2;

	private static final int HANDLER_WAHT_QRCODE = 3;

	/**
	 * This field is static, set in onResume and cleared in onPause, so it is null between onPause
	 * and the next onResume.
	 */
	public static ICVSSUserInstance icvss;

	/**
	 * Set to true when a login reply arrives with code 4000.
	 */
	private boolean online;

	
	/**
	 * Holds the method name of the most recent reply handled by mHandler.
	 */
	private String mMethod;

	private RelativeLayout mGuide1Layout;
	
	private RelativeLayout mGuide2Layout;
	
	private RelativeLayout mGuide3Layout;
	
	private RelativeLayout mGuide4Layout;
	
	private RelativeLayout mGuide5Layout;
	
	private RelativeLayout mGuide6Layout;
	
	private Button mBtnGuide1;
	
	private Button mBtnGuide2;
	
	private Button mBtnGuide3;
	
	private Button mBtnGuide4;
	
	private Button mBtnGuide6;
	
	private EditText mSsidEditText;
	
	private EditText mPwdEditText;
	
	private LinearLayout mQrCodeLayout;
	
	private ImageView mQrCodeImage;
	
	/**
	 * Request id from the latest add request or add result; the add request's id is sent back in
	 * the acknowledgement.
	 */
	private String reqId;
	
	private String mSSID;
	
	/**
	 * Starts at 4004, not 4000, so the two-minute check counts the bind as failed until an
	 * on_addbdy_result carrying 4000 overwrites it.
	 */
	private int addBdyCode = 4004;
	
	private Timer mTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView, and findView must run before checkWifi, because
		// checkWifi writes into mSsidEditText.
		setContentView(R.layout.eques_add_device_layout);
		
		setBackVisible(R.drawable.m1_back,R.color.m1_orange);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setTitle(R.string.add_device,R.color.black);
		
		findView();
		setListener();
		checkWifi();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause closes the session, so each return to the foreground opens it again.
		if (icvss == null) {
			icvss = ICVSSModule.getInstance(this).getIcvss();
			// Logs in only when the fetched session reports that it is not logged in; the login
			// reply later reaches mHandler as method "login".
			if (!icvss.equesIsLogin()) {
				icvss.equesLogin(this, "thirdparty.ecamzone.cc:8443", "demo_user", "YOUR_APP_KEY");
			}
		}
	}
	
	private void findView(){
		mGuide1Layout = (RelativeLayout) findViewById(R.id.guide1_layout);
		mGuide2Layout = (RelativeLayout) findViewById(R.id.guide2_layout);
		mGuide3Layout = (RelativeLayout) findViewById(R.id.guide3_layout);
		mGuide4Layout = (RelativeLayout) findViewById(R.id.guide4_layout);
		mGuide5Layout = (RelativeLayout) findViewById(R.id.guide5_layout);
		mGuide6Layout = (RelativeLayout) findViewById(R.id.guide6_layout);
		
		mBtnGuide1 = (Button) findViewById(R.id.btn_guide1);
		mBtnGuide2 = (Button) findViewById(R.id.btn_guide2);
		mBtnGuide3 = (Button) findViewById(R.id.btn_guide3);
		mBtnGuide4 = (Button) findViewById(R.id.btn_guide4);
		mBtnGuide6 = (Button) findViewById(R.id.btn_guide6);
		
		mSsidEditText = (EditText) findViewById(R.id.ssid_value);
		mPwdEditText = (EditText) findViewById(R.id.pass);
		
		mQrCodeLayout = (LinearLayout) findViewById(R.id.qr_code_layout);
		mQrCodeImage = (ImageView) findViewById(R.id.iv_qrCodeImage);
	}
	
	/**
	 * Each button only makes the next guide layout visible and never hides earlier ones, so the
	 * steps stack up on screen.
	 */
	private void setListener(){
		mBtnGuide1.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mGuide2Layout.setVisibility(View.VISIBLE);
			}
		});
		mBtnGuide2.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mGuide3Layout.setVisibility(View.VISIBLE);
			}
		});
		mBtnGuide3.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The QR code encodes the SSID text field, so edits to that field are included.
				Bitmap bitmap = icvss.equesCreateQrcode(mSsidEditText.getText().toString(), mPwdEditText.getText().toString(), "demo_user", 5, 230);
				// The QR image appears with the fourth guide step; a later on_addbdy_req clears
				// it.
				mQrCodeImage.setImageBitmap(bitmap);
				mGuide4Layout.setVisibility(View.VISIBLE);
			}
		});
		mBtnGuide4.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mGuide5Layout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Reads the current Wi-Fi SSID into mSSID and pre-fills the SSID field with it. If the SSID
	 * text appears verbatim in the connection info string, it is kept as it is. Otherwise every
	 * double quote is stripped, so "\"Home\"" becomes "Home".
	 */
	public void checkWifi() {
		WifiManager wifi=(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mSSID="";
		try {
			WifiInfo info=wifi.getConnectionInfo();
			String CurInfoStr=info.toString()+"";
			String CurSsidStr=info.getSSID().toString()+"";
			if(CurInfoStr.contains(CurSsidStr)){
				mSSID=CurSsidStr;
			}else{
				mSSID=(CurSsidStr+"").replaceAll("\"","");
			}
		} catch (Exception e) {
		}
		// The field is filled only when CommonUnit reports a Wi-Fi connection and Other.isNull
		// rejects mSSID.
		if (CommonUnit.isWifiConnect(this) && !Other.isNull(mSSID)) {
			mSsidEditText.setText(mSSID);
		}
	}
	
	@Override
	public void onDisconnect(int code) {
		// Posts the disconnect to mHandler with a fixed text as msg.obj.
		Message msg=new Message();
		msg.what= HANDLER_WAHT_ONDISCONNECT;
		msg.obj="与服务器断开连接";
		mHandler.sendMessage(msg);
	}

	@Override
	public void onMeaasgeResponse(JSONObject json) {
		// The raw JSON reply becomes msg.obj so that handleMessage can cast it back.
		Message msg=new Message();
		msg.obj=json;
		msg.what= HANDLER_WAHT_MSGRESP;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onPingPong(int code) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the module and nulling the static field makes the null check in onResume open a
		// new session on return.
		if (icvss != null) {
			icvss.equesUserLogOut();
			ICVSSModule.getInstance(this).closeIcvss();
			icvss = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops any pending two-minute check, so it cannot act on an activity that has
		// been destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
	
	Handler mHandler=new Handler(){
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WAHT_MSGRESP:
				JSONObject json = (JSONObject) msg.obj;
				// optString returns "" for a missing key, so method is never null and the equals
				// calls below cannot throw.
				String method = json.optString("method");
				mMethod = method;
				if ("login".equals(method)) {
					int code = json.optInt("code");
					if (code == 4000) {
						online = true;
					}
				} else if (method.equals("on_addbdy_req")) {

					// Once the device sends an add request, the QR code has served its purpose and
					// is removed.
					mQrCodeImage.setImageBitmap(null);
					// Falls back to null when the reply has no reqid.
					reqId = json.optString("reqid", null);
					icvss.equesAckAddResponse(reqId, 1);
					// Each on_addbdy_req schedules its own check on the shared Timer, so a repeated
					// request schedules another check. 120000 ms is 2 minutes.
					if (mTimer == null) {
						mTimer = new Timer();
					}
					// after two minutes without a successful bind result, show the failure guide
					mTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// This runs on the Timer's thread, so the view change is posted
							// through runOnUiThread.
							if (addBdyCode != 4000) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mGuide6Layout.setVisibility(View.VISIBLE);
									}
								});
							}else if (addBdyCode == 4000) {
								EquesAddDeviceActivity.this.finish();
							}
						}
					}, 120000);
				}else if (method.equals("on_addbdy_result")) {
					reqId = json.optString("reqid", null);
					// optInt yields 0 when code is missing, and 0 is not 4000, so such a result
					// still lets the timer show the failure guide.
					addBdyCode = json.optInt("code");
					// Any code other than 4000 keeps the screen open, and the pending timer later
					// shows guide 6.
					if (addBdyCode == 4000) {
						CommonUnit.toastShow(EquesAddDeviceActivity.this, R.string.eques_bind_device_success);
						EquesAddDeviceActivity.this.finish();
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
