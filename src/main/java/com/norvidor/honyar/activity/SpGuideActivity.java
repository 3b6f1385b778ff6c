/*
 * Runs a four-page swipe guide: the pages are inflated once into a list that a ViewPager adapter
 * hands out by index, and a dot indicator tracks the selected page. A repeating Timer swaps the
 * picture in two image views on pages 1 and 3, posting each swap to the UI thread. Page changes
 * start or cancel that timer, the close button on the last page calls back(), and onDestroy
 * cancels any running timer.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpGuideActivity extends TitleActivity {
	private View 			view;
	
	private ViewPager 		mRmContentView;
	private ArrayList<View> viewList ;
	private Button			mCloseButton;
	
	private View			view1;
	private View			view2;
	private View			view3;
	/**
	 * Non-null only while the image-swap timer is scheduled; startTimer and cancelTimer use null
	 * as the "not running" marker.
	 */
	private Timer					mSwithImageTimer;
	private ImageView				mGuide2ImageView;
	private ImageView				mGuide3ImageView;
	/**
	 * Tracks which of the two pictures was set last; its first value, false, makes the first tick
	 * show sp_guide_1_2.
	 */
	private boolean					mSwitch;
	private FlowIndicator			mPointView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_guide_layout);
		mRmContentView = (ViewPager) findViewById(R.id.rm_view_pager);
		initView();
		setListener();
		// The adapter is attached only after initView has filled viewList, since getCount and
		// instantiateItem read that list.
		mRmContentView.setAdapter(pagerAdapter);
	}
	
	private void initView() {
		LayoutInflater lf = LayoutInflater.from(this);
		view = lf.inflate(R.layout.sp_guide_content_layout, null);
		view1 = lf.inflate(R.layout.sp_guide_content_1_layout, null);
		view2 = lf.inflate(R.layout.sp_guide_content_2_layout, null);
		view3 = lf.inflate(R.layout.sp_guide_content_3_layout, null);
		// Looked up in the activity layout, not in any inflated page, so the indicator stays in
		// place while pages scroll.
		mPointView = (FlowIndicator) findViewById(R.id.icon_point_view);
		mPointView.setVisibility(View.VISIBLE);
		// Four dots, one for each view added to viewList below.
		mPointView.setCount(4);
		
		mGuide2ImageView = (ImageView) view1.findViewById(R.id.sp_image);
		mGuide3ImageView = (ImageView) view3.findViewById(R.id.sp_guide_3);
		
		mCloseButton = (Button) view3.findViewById(R.id.btn_close);
		
		viewList = new ArrayList<View>();
		viewList.add(view);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		// Starts the swap timer while page 0 is shown; it keeps running until the first page
		// change cancels it.
		startTimer();
	}
	
	private void setListener() {
		mCloseButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				back();
			}
		});
		mRmContentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			    // only pages 1 and 3 show the alternating images
			    if(position == 1 || position == 3) {
			        startTimer();
			    } else {
			        cancelTimer();
			    }
				// Keeps the indicator dot on the same index as the ViewPager page.
				mPointView.setSeletion(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough to match a view
			// to its item.
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are only detached here; viewList keeps them, so the same view is re-added when
			// the page comes back.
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
	
	private void startTimer() {
		// Guard against a second Timer when a page change calls this while one is already running.
		if (mSwithImageTimer == null) {
			mSwithImageTimer = new Timer();
			// No initial delay, then one tick every 155 ms.
			mSwithImageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Timer ticks run on a background thread, and the image views may only be
					// changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mSwitch) {
								mGuide2ImageView.setImageResource(R.drawable.sp_guide_1_1);
								mGuide3ImageView.setImageResource(R.drawable.sp_guide_1_1);
								mSwitch = false;
							} else {
								mGuide2ImageView.setImageResource(R.drawable.sp_guide_1_2);
								mGuide3ImageView.setImageResource(R.drawable.sp_guide_1_2);
								mSwitch = true;
							}
						}
					});
				}
			}, 0, 155);
		}
	}
	
	private void cancelTimer() {
		if (mSwithImageTimer != null) {
			mSwithImageTimer.cancel();
			// A cancelled Timer cannot take new tasks, so the field is cleared for startTimer to
			// create a fresh one.
			mSwithImageTimer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the ticks so no swap is posted to views after the activity is destroyed.
		cancelTimer();
		super.onDestroy();
	}
	
}
