/*
 * Reads remote-control JSON and a zip flag from the launching intent. On each press of the on, off
 * or ar-20 button it looks up the matching IR code string through IrJsonParse, wraps it into a hex
 * frame with senddata and shows that frame in the send field. senddata chains toHexString,
 * checklength and makeChecksum to build the frame. parseStringToByte and controlEair turn a hex
 * string into bytes and send them for RmtApplaction.mControlDevice through the shared
 * RmtApplaction.mNetUnit. The timer button is shown only for device types above 10000.
 */
package com.calvirio.sdk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.TitleActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.udp.OldModuleNetUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.calvirio.sdk.utils.Logger;

import org.json.JSONException;

public class IrControl extends TitleActivity {
	private String TAG = "IrControl";
	private EditText mReceiveView, mSendView;
	private Button mSendButton;
	private ImageButton mBackButton;
	private Button mTimerButton;
	private Button btn_update;
	/**
	 * JSON object text from the intent extra "Ir_ControlData", whose keys are looked up as command
	 * names such as "on", "off" or "ar20".
	 */
	private String RemotecontrolData;
	/**
	 * Zip flag from the intent extra "Ir_zip"; toHexString turns it into the one byte placed after
	 * the length field of each frame.
	 */
	private String Zip;
	private IrJsonParse Irjsonparse;
	private OldModuleNetUnit mOldModuleNetUnit;
	private NewModuleNetUnit mNewModuleNetUnit;

	private Button mOn;
	private Button mOff;
	private Button mAr20;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_control);
		mOldModuleNetUnit = new OldModuleNetUnit();
		
		RemotecontrolData = getIntent().getStringExtra("Ir_ControlData");
		Zip = getIntent().getStringExtra("Ir_zip");
		// finish() does not end onCreate, so the rest of it still runs after the call.
		if (RemotecontrolData.equals("")) {
			finish();
		}
		Irjsonparse = new IrJsonParse();

		Logger.i(TAG, "RemotecontrolData:" + RemotecontrolData);
		findView();
		setListener();
		if (RmtApplaction.mControlDevice.getDeviceType() > 10000) {
			mTimerButton.setVisibility(View.VISIBLE);
		} else {
			mTimerButton.setVisibility(View.GONE);
		}
	}

	 
	private void findView() {
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mSendButton = (Button) findViewById(R.id.send_button);
		btn_update = (Button) findViewById(R.id.btn_update);
		mTimerButton = (Button) findViewById(R.id.timer_button);
		
		mOn = (Button) this.findViewById(R.id.on);
		mOff = (Button) this.findViewById(R.id.off);
		mAr20 = (Button) this.findViewById(R.id.ar20);
		mReceiveView = (EditText) findViewById(R.id.receive_data);
		mSendView = (EditText) findViewById(R.id.send_data);
	}

	private void setListener() {
		mBackButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}

		});
		mSendButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
			}
		});
		 
		
		mOn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				try {
					// The code is looked up twice, once for the log and once for the frame; if the
					// key is missing or not JSON, the JSONException is only printed and the send
					// field keeps its old text.
					Logger.i(TAG, "On:"+Irjsonparse.getIrAirConditiondata_v1(RemotecontrolData,
							"on").toString());
					mSendView.setText(senddata(Zip, Irjsonparse.getIrAirConditiondata_v1(RemotecontrolData,
							"on").toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		mOff.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				try {
					Logger.i(TAG, "Off:"+Irjsonparse.getIrAirConditiondata_v1(RemotecontrolData,
							"off").toString());
					mSendView.setText(senddata(Zip, Irjsonparse.getIrAirConditiondata_v1(RemotecontrolData,
							"off").toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		mAr20.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				try {
					Logger.d(TAG, "Ar20:"+Irjsonparse.getIrAirConditionTempdata_v1(RemotecontrolData,
							"ar", 20).toString());
					// Looks up the key "ar20", mode "ar" with temperature 20; failures are handled
					// the same way as for the on and off buttons.
					mSendView.setText(senddata(Zip, Irjsonparse.getIrAirConditionTempdata_v1(RemotecontrolData,
							"ar", 20).toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
	/**
	 * Adds up the hex byte pairs, adds 0xbeaf, keeps the low 16 bits, then swaps the two hex digit
	 * pairs of the result. Example: "0102" gives 1+2=3, 3+0xbeaf=0xbeb2, so "beb2" becomes "b2be".
	 */
	private String makeChecksum(String data) {
		int total = 0, len = 0, num = 0;
		String CRC;
		String s;
		len = data.length();
		// data must hold an even number of hex digits; each pass adds one two-digit byte, so the
		// sum covers every byte passed in.
		while (num < len) {
			s = data.substring(num, num + 2);
			total += Integer.parseInt(s, 16);
			num = num + 2;
		}
		/**
		 * hex
		 */
		CRC = String.format("%04x", (total + Integer.parseInt("beaf", 16)) & 0xffff);
		String crc1 = "";
		String crc2 = "";
		crc1 = CRC.substring(0, 2);
		crc2 = CRC.substring(2, 4);
		CRC = crc2 + crc1;
		return CRC;
	}

	/**
	 * Returns the byte count as four hex digits, low byte first. Example: 20 hex
	 * digits are 10 bytes, giving "0a00".
	 */
	private String checklength(String data) {
		String last_len = "";
		int len = data.length();
		String data_len = "";
		/**
		 * hex length
		 */
		last_len = Integer.toHexString(len / 2);
		Logger.i(TAG, "data_len:" + last_len);

		// Up to 15 bytes the hex is one digit and gets a leading zero, e.g. 10 gives "0a00"; 16 to
		// 255 bytes give two digits, e.g. 200 gives "c800"; above 255 the low byte comes first,
		// e.g. 300 = 0x12c gives "2c01".
		if (len / 2 <= 15)
			data_len = "0" + last_len + "00";
		else if (len / 2 <= 255) {
			data_len = last_len + "00";
		} else {
			data_len = String.format("%02x%02x", (len / 2) & 0xff, ((len / 2) >> 8) & 0xff);
		}
		Logger.i(TAG, "data_len:" + data_len);
		return data_len;
	}

	public String senddata(String zip, String src) {//a5a55a5a0400520026002740280100908f1d320156180002403333602b202a202b202a212b202a203401821affc88b0000fc2f0003
		String data_send = "";
		String CRC = "";
		Logger.i(TAG, "zip:" + zip);
		// The checksum is computed over the frame as it will be sent, minus the four checksum
		// digits: header, "0400", length, zip byte and code.
		String senddata = "a5a55a5a0400" + checklength(toHexString(zip) + src)
				+ toHexString(zip) + src;
		CRC = makeChecksum(senddata);
		// Example: zip "1" and src "0102" give payload "010102" of 3 bytes and length "0300"; the
		// summed bytes are 521 = 0x209, plus 0xbeaf is 0xc0b8, swapped to "b8c0", so the frame is
		// "a5a55a5ab8c004000300010102".
		data_send = "a5a55a5a" + CRC + "0400"
				+ checklength(toHexString(zip) + src) + toHexString(zip) + src;
		Logger.i(TAG, "data_send:" + data_send);
		return data_send;
	}

	

	public String toHexString(String s) {
		String str = "00";
		// Only "1" and "2" map to their own byte; any other value gives "00".
		if (s.equals("1")) {
			str = "01";
		} else if (s.equals("2")) {
			str = "02";
		}

		return str;
	}

	public byte[] parseStringToByte(String dataString) {
		byte[] result = null;
		try {
			int byteLenght = 0, subPosition = 0;
			String byteStr = "";
			int num = 0;
			// An odd trailing digit is dropped because the byte count is length / 2.
			byteLenght = dataString.length() / 2;
			result = new byte[byteLenght];
			for (int i = 0; i < byteLenght; i++) {
				byteStr = dataString.substring(subPosition, subPosition + 2);
				num = Integer.parseInt(byteStr, 16);
				result[i] = (byte) num;
				subPosition += 2;
			}
		} catch (Exception e) {
			CommonUnit.toastShow(IrControl.this, "发送数据格式输入错误");
		}
		return result;
	}

	/**
	 * Packs data for the current control device with BLNetworkParser.setData and sends it on
	 * RmtApplaction.mNetUnit, creating that shared unit on first use.
	 */
	private void controlEair(byte[] data) {
		final String sendData = BLNetworkParser.setData(
				RmtApplaction.mControlDevice, data);

		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}

		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog
						.createDialog(IrControl.this);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						RmtApplaction.mControlDevice, returnMSG);
				Log.e("bl_tag", "result= " + result.getCode());
				// Code 0 logs the reply payload; any other code is turned into a message by
				// ErrCodeParseUnit and shown as a toast.
				if (result != null && result.getCode() == 0) {
					Log.i("return", CommonUnit.packageV2Data(result.getData())
							+ "");
				} else if (result != null) {
					CommonUnit.toastShow(IrControl.this, ErrCodeParseUnit
							.parser(IrControl.this, result.getCode()));
				}
			}
		});

	}

}
