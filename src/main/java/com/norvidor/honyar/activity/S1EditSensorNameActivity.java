/*
 * Lets the user rename one S1 sensor. The sensor arrives as a serializable extra, and its UTF-8
 * name bytes are shown trimmed in a text field. Save checks for an empty name first, then checks
 * an estimated byte length against 21. If both pass, it sends a rename frame for the
 * application-wide control device through the shared network unit. A zero result code writes the
 * sent bytes back into the sensor and returns it with RESULT_OK; any other code shows a parsed
 * error, and an unparseable reply shows a network error.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;

public class S1EditSensorNameActivity extends TitleActivity {

	private EditText mSensorNameEditText;
	/**
	 * Holds the exact UTF-8 bytes that were sent, so the success callback can store them in the
	 * sensor without encoding the text again.
	 */
	private byte[] mNameByte;

	private S1SensorInfo mS1SensorInfo;
	private BLNetworkDataParse mBlNetworkDataParse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_edit_sensor_info_layout);
		setTitle(R.string.name, R.color.white);
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");

		findView();
		setListener();
		initView();
	}

	private void initView() {
		if (mS1SensorInfo != null) {
			try {
				// String.trim removes every leading and trailing character at or below U+0020,
				// which includes NUL bytes in the stored name array.
				mSensorNameEditText.setText((new String(mS1SensorInfo.getName(), "utf-8")).trim());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void findView() {
		mSensorNameEditText = (EditText) findViewById(R.id.sensor_name);
	}

	private void setListener() {

		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The checks are nested, so the length check only runs on non-empty text and the
				// command is only sent when both checks pass.
				if (checkDeviceName()) {
					if (checkNameLength()) {
						editName();
					}
				}
			}
		});
	}

	private boolean checkDeviceName() {
		String name = mSensorNameEditText.getText().toString();
		if (TextUtils.isEmpty(name)) {
			CommonUnit.toastShow(this, R.string.err_null_name);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Estimates the UTF-8 size: characters above 0xFF count 3, 0x80 to 0xFF count 2, and the rest
	 * count 1. For example, "客厅A" gives chLength 2 and enLength 1, so 2*3+1 = 7 and it passes;
	 * seven such characters reach exactly 21 and pass, eight give 24 and fail.
	 */
	private boolean checkNameLength() {
		String name = mSensorNameEditText.getText().toString();
		int chLength = getChCharCount(name);
		int enLength = name.length() - chLength;
		// characters from 0x80 to 0xFF take 2 bytes in UTF-8, so each adds one more
		for (char c : name.toCharArray()) {
			if (c >= 0x80 && c <= 0xFF) {
				enLength++;
			}
		}

		// characters above 0xFF are counted as 3 bytes
		if (chLength * 3 + enLength > 21) {
			CommonUnit.toastShow(S1EditSensorNameActivity.this, R.string.error_s1_name_length);
			return false;
		}
		return true;
	}

	private int getChCharCount(String name) {
		int count = 0;
		char[] chars = name.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			// The binary string has more than 8 digits only when the char is 0x100 or above. 'A'
			// (0x41) gives 7 digits, while 0x100 gives 9.
			if (Integer.toBinaryString(chars[j]).length() > 8) {
				count++;
			}
		}
		return count;
	}

	private void editName() {

		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch is not
			// expected to run.
			mNameByte = mSensorNameEditText.getText().toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The payload is built from the sensor's slot index and the new name bytes, then wrapped
		// in a frame addressed to the current control device.
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
				mBlNetworkDataParse.s1EditSensorName((int) mS1SensorInfo.getIndex(), mNameByte));

		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			MyProgressDialog	myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1EditSensorNameActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				// The dialog is dismissed before the reply is parsed, so it closes on every
				// outcome.
				myProgressDialog.dismiss();

				ByteResult byteResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (byteResult == null) {
					CommonUnit.toastShow(S1EditSensorNameActivity.this, R.string.err_network);
				} else if (byteResult.getCode() == 0) {
					CommonUnit.toastShow(S1EditSensorNameActivity.this, R.string.save_success);
					// The local copy is updated only after the device reports code 0, so the
					// caller receives the name the device accepted.
					mS1SensorInfo.setName(mNameByte);

					Intent intent = new Intent();
					intent.putExtra("INTENT_ACTION", mS1SensorInfo);
					setResult(RESULT_OK, intent);
					finish();

				} else {
					CommonUnit.toastShow(S1EditSensorNameActivity.this, ErrCodeParseUnit.parser(S1EditSensorNameActivity.this, byteResult.getCode()));
				}
			}
		});
	}

}
