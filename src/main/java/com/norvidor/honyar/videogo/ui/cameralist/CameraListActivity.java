package com.norvidor.honyar.videogo.ui.cameralist;

import android.os.Bundle;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.TitleActivity;

/**
 * The camera list of the device list's video row. The camera cloud is not reachable here, so the
 * list stays empty and says so.
 */
public class CameraListActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_list_layout);
		setBackVisible();
		setTitle(R.string.camera_list);
	}

}
