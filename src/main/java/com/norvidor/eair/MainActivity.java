/*
 * Shows a layout, then builds one IFTTT record with fixed values and hands it to the native
 * setIFTTT call, discarding the returned bytes.
 */
package com.norvidor.eair;

import android.app.Activity;
import android.os.Bundle;

import com.norvidor.SmartHonyar.R;

public class MainActivity extends Activity {
	
	BLEairDataParse mBLEairDataParse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_time_layout);
		
		mBLEairDataParse = new BLEairDataParse();
		IFTTT iftttData = new IFTTT();
		iftttData.enable = 1;
		iftttData.timeEnable = 0;
		iftttData.mac = "123456789012";
		// Two-byte payload, left all zero.
		iftttData.data = new byte[1+1];
		mBLEairDataParse.setIFTTT(iftttData);
		
		
	}

}
