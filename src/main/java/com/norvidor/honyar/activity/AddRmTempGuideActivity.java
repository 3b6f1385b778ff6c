/*
 * Shows a two-page swipeable guide and then opens AddRmSubDeviceActivity. onCreate inflates both
 * pages into viewList and wires their buttons before the adapter, which serves pages straight from
 * that list, is attached to the pager. The first page's button moves the pager to the second page.
 * The second page's button calls putFirstInAddRmTemp, forwards the device and position extras this
 * screen was started with, and finishes this screen.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AddRmTempGuideActivity extends TitleActivity{

	private ViewPager mRmContentView;
	private Button mNextButton;
	private Button mCloseButton;
	private ArrayList<View> viewList;
	private SharedFileUnit mSharedFileUnit;
	private View view1, view2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_guide_layout);
		mRmContentView = (ViewPager)findViewById(R.id.rm_view_pager);
		initView();
		setListener();
		mRmContentView.setAdapter(pagerAdapter);
		// Created after the adapter is set, but only read inside the close button's click handler,
		// so it exists before any click can arrive.
		mSharedFileUnit = new SharedFileUnit(this);
	}

	private void initView() {
		LayoutInflater lf = LayoutInflater.from(this);
		// Inflated with no parent, because the pager adapter adds and removes these views itself.
		view1 = lf.inflate(R.layout.add_temp_guide_1_layout, null);
		view2 = lf.inflate(R.layout.add_temp_guide_2_layout, null);


		mNextButton = (Button)view1.findViewById(R.id.btn_guide1);
		mCloseButton = (Button)view2.findViewById(R.id.btn_guide2);

		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
	}

	private void setListener() {
		mNextButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mRmContentView.setCurrentItem(1);
			}
		});
		mCloseButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mSharedFileUnit.putFirstInAddRmTemp();
				Intent intent = new Intent();
				intent.putExtra("INTENT_SUB_RM_DEVICE", AddRmTempGuideActivity.this.getIntent().getSerializableExtra("INTENT_SUB_RM_DEVICE"));
				// The position falls back to 0 when the starting intent carries none.
				intent.putExtra("INTENT_SUB_RM_POSITION", AddRmTempGuideActivity.this.getIntent().getIntExtra("INTENT_SUB_RM_POSITION", 0));
				intent.setClass(AddRmTempGuideActivity.this, AddRmSubDeviceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
				finish();
			}
		});
	}

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view (see instantiateItem), so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached and stays in viewList, so instantiateItem can add the same
			// instance again later.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
