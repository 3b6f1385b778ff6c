/*
 * Lets the user pick a home screen background from a fixed list of style names shown in a grid.
 * The names are collected in an AsyncTask and appended to the list the adapter was built with once
 * the task ends. Tapping a cell stores that name through SettingUnit and leaves the screen.
 */
package com.norvidor.honyar.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.adapter.HomeStyleAdapter;
import com.norvidor.honyar.common.SettingUnit;

import java.util.ArrayList;
import java.util.List;

public class SelectHomeStyleActivity extends TitleActivity {

	private GridView mHomeStyleGridView;
	/**
	 * The adapter is built on this same list, so it must only change on the UI thread and be
	 * followed by notifyDataSetChanged.
	 */
	private List<String> mHomeStyle = new ArrayList<String>();
	private HomeStyleAdapter mHomeStyleAdapter;
	private SettingUnit mSettingUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_home_style_layout);
		setTitleColor(Color.BLACK);
		setBodyBackGround(R.drawable.switch_contrl_bg);
		setTitle(R.string.home_style);
		setBlackBackVisible();
		mSettingUnit = new SettingUnit(this);
		mHomeStyleGridView = (GridView) findViewById(R.id.home_style_gridview);
		mHomeStyleAdapter = new HomeStyleAdapter(this, mHomeStyle);

		mHomeStyleGridView.setAdapter(mHomeStyleAdapter);

		setListener();

		// The grid starts empty and fills when the task completes.
		new LoadHomeStyleTask().execute();

		System.gc();
	}

	private void setListener() {
		mHomeStyleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mHomeStyle, which matches the grid order because the
				// adapter reads the same list.
				mSettingUnit.putHomeBg(mHomeStyle.get(position));
				back();
			}
		});
	}

	class LoadHomeStyleTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The background thread writes only to this private list, leaving the adapter's list
		 * untouched until onPostExecute.
		 */
		private final List<String> mLoaded = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... params) {
			// The first name is the default background; the rest follow in a fixed order that sets
			// their grid positions.
			mLoaded.add("defalut_home_bg");
			mLoaded.add("home_style_1");
			mLoaded.add("home_style_2");
			mLoaded.add("home_style_3");
			mLoaded.add("home_style_4");
			mLoaded.add("home_style_5");
			mLoaded.add("home_style_6");
			mLoaded.add("home_style_7");
			mLoaded.add("home_style_8");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where the loaded entries are added to the list. Notifying
			// here makes the grid show the new entries.
			mHomeStyle.addAll(mLoaded);
			mHomeStyleAdapter.notifyDataSetChanged();
		}
	}
}
