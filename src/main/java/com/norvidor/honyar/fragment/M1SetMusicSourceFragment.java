/*
 * Shows the M1 music source screen by inflating its layout, keeping no state and attaching no
 * listeners.
 */
package com.norvidor.honyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvidor.SmartHonyar.R;

public class M1SetMusicSourceFragment extends BaseFragment {

	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.m1_set_music_source_layout,
				container, false);
	}
}
