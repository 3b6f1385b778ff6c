/*
 * Shows a four-page swipeable guide with a dot indicator that follows the selected page. While
 * page index 1 or 3 is on screen, a Timer swaps two images on those pages every 155 ms. The timer
 * starts on page selection or on resume and stops on other pages or on pause. The close button on
 * the last page leaves the guide.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 遥控器学习界面的教程
 *
 */
public class RmGuideActivity extends TitleActivity {

	/** 页面切换点 */
	private FlowIndicator mPointView;
	/** 切换的view */
	private View view1,view2,view3,view4;
	/** 切换的View装载容器 */
	private ArrayList<View> viewList;
	private ViewPager mRmContentView;
	/** 切换图片 */
	private ImageView mGuide2ImageView,mGuide4ImageView;
	/** 轮转切换图片 */
	private boolean mSwitch;
	/** 定时器，用于切换图片 */
	private Timer mSwithImageTimer;
	/** 点击关闭页面 */
	private Button mCloseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_guide_layout);
		mRmContentView = (ViewPager) findViewById(R.id.rm_view_pager);
		initView();
		setListener();
		mRmContentView.setAdapter(pagerAdapter);
	}
	
	
	@Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
        // onPause cancels the timer, so it is restarted here if the visible page is one of the
        // animated ones.
        int position = mRmContentView.getCurrentItem();
        if(position == 1 || position == 3){
        	startTimer();
        }
    }  
	@Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
        cancelTimer();
    }
	
	private void initView(){
		this.getLayoutInflater();
		LayoutInflater lf1 = LayoutInflater.from(this);
		view1 = lf1.inflate(R.layout.rm_guide_content_1_layout, null);
		view2 = lf1.inflate(R.layout.rm_guide_content_2_layout, null);
		view3 = lf1.inflate(R.layout.rm_guide_content_3_layout, null);
		view4 = lf1.inflate(R.layout.rm_guide_content_4_layout, null);
		//切换点
		mPointView = (FlowIndicator) findViewById(R.id.icon_point_view);
		mPointView.setVisibility(View.VISIBLE);
		//四個頁面
		mPointView.setCount(4);
		// Both animated image views are looked up once; the timer changes them directly even while
		// their page is off screen.
		mGuide2ImageView = (ImageView) view2.findViewById(R.id.rm_guide_2);
		mGuide4ImageView = (ImageView) view4.findViewById(R.id.rm_guide_4);
		mCloseButton = (Button) view4.findViewById(R.id.btn_close);
		viewList = new ArrayList<View>();	
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
	}
	
	private void setListener(){
		mCloseButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				back();
			}
		});
		
		// 划到第二页或第四页时开启定时器，离开后解除定时器
		mRmContentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Selecting page 1 or 3 starts the timer and any other page stops it; startTimer
				// ignores repeat starts while a timer already runs.
				if(position == 1 || position == 3){
					startTimer();
				}else{
					cancelTimer();
				}
				mPointView.setSeletion(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	
	/**
	 * All four pages are built once in viewList; each page view is itself the key object, which is
	 * why isViewFromObject compares by identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in viewList and is added again when the pager
			// returns to that page.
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
	
	
	private void startTimer(){
		// The null check keeps a second timer from starting while one is running; cancelTimer
		// clears the field so the timer can start again.
		if(mSwithImageTimer == null){
			mSwithImageTimer = new Timer();
			// Starts at once (delay 0) and repeats every 155 ms.
			mSwithImageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the image changes are posted to
					// the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// mSwitch alternates between the two drawables on each tick, and both
							// guide images always show the same frame.
							if(mSwitch){
								mGuide2ImageView.setImageResource(R.drawable.rm_guide_content_2_1);
								mGuide4ImageView.setImageResource(R.drawable.rm_guide_content_2_1);
								mSwitch = false;
							}else{
								mGuide2ImageView.setImageResource(R.drawable.rm_guide_content_2_2);
								mGuide4ImageView.setImageResource(R.drawable.rm_guide_content_2_2);
								mSwitch = true;
							}
						}
					});
				}
			}, 0, 155);
		}
	}
	
	private void cancelTimer(){
		// A cancelled Timer cannot be rescheduled, so it is dropped and startTimer creates a new
		// one.
		if(mSwithImageTimer !=null){
			mSwithImageTimer.cancel();
			mSwithImageTimer = null;
		}
	}
}
