/*
 * On creation, shows a layout and makes one honyWellSwitchControl(1, 1) call on a new
 * BLHoneyWellDataParse.
 */
package com.example.bljnitest;

import android.app.Activity;
import android.os.Bundle;

import com.norvidor.SmartHonyar.R;

public class MainActivity extends Activity {
	BLHoneyWellDataParse mBlHoneyWellDataParse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_time_layout);
		mBlHoneyWellDataParse = new BLHoneyWellDataParse();
		mBlHoneyWellDataParse.honyWellSwitchControl(1, 1);
	}
}
