/*
 * Shows a two-page introduction for the RF switch in a ViewPager, with a FlowIndicator that marks
 * the current page. On the first page, a timer alternates two guidance images every 700 ms.
 * Selecting the second page stops the timer, and returning to the first page starts it again;
 * onDestroy also stops it. The second page offers a close button and two choices: follow the
 * remote-controller guide, or open the product page in a browser.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Tc1GuideActivity extends TitleActivity {
    private ViewPager mRmContentView;
    private ArrayList<View> viewList;
    private Button mCloseButton;
    private View view1, view2;
    private FlowIndicator mPointView;
    private ImageView mGuide2ImageView;
    private LinearLayout mHasRmLayout, mUnHasRmLayout;
    private Timer mSwithImageTimer;
    private boolean mSwitch ;
    /**
     * The adapter returns the page view itself as the item key, which is why isViewFromObject
     * compares the two objects directly. It reads viewList, so it must not be used before initView
     * fills that list.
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
            container.removeView(viewList.get(position));
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Keeps the default PagerAdapter result, so pages are never reported as moved or
            // removed.
            return super.getItemPosition(object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_guide_layout);
        mRmContentView = (ViewPager) findViewById(R.id.rm_view_pager);
        initView();
        setListener();
        // The adapter is attached last because getCount and instantiateItem read viewList, which
        // initView creates.
        mRmContentView.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }
    
    private void initView() {
        LayoutInflater lf = LayoutInflater.from(this);
        // Both pages are inflated without a parent. The adapter adds them to the pager container
        // and removes them again when asked.
        view1 = lf.inflate(R.layout.tc1_guide_content_1_layout, null);
        view2 = lf.inflate(R.layout.tc1_guide_content_2_layout, null);
        mPointView = (FlowIndicator) findViewById(R.id.icon_point_view);
        mPointView.setVisibility(View.VISIBLE);
        mPointView.setCount(2);
        mGuide2ImageView = (ImageView) view1.findViewById(R.id.config_guide_view);
        mCloseButton = (Button) view2.findViewById(R.id.btn_close);
        mHasRmLayout = (LinearLayout) view2.findViewById(R.id.has_rm_layout);
        mUnHasRmLayout = (LinearLayout) view2.findViewById(R.id.un_has_rm_layout);
        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        // Starts the image timer at once, because the first page is the one shown first.
        startTimer();
    }
    
    private void setListener() {
        mCloseButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                back();

            }
        });
        
        mHasRmLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Tc1GuideActivity.this, RmGuideActivity.class);
                startActivity(intent);

            }
        });
        mUnHasRmLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();  
                // Opens the product page with a VIEW intent and a URI, so whichever app handles
                // web links shows it.
                intent.setAction("android.intent.action.VIEW");      
                intent.setData(Uri.parse("http://www.maker.example/home/product.php?mod=TC1"));  
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        
        mRmContentView.setOnPageChangeListener(new OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Only page 0 holds the animated image, so the timer runs only while that page is
                // selected. The indicator follows the selected page.
                if(position == 0 ){
                    startTimer();
                } else {
                    cancelTimer();
                }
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
    
    private void startTimer(){
        // The null check stops two timers from flipping the image at once. The first tick runs at
        // once, and the image change is posted to the UI thread because TimerTask runs on its own
        // thread.
        if (mSwithImageTimer == null) {
            mSwithImageTimer = new Timer();
            mSwithImageTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    Tc1GuideActivity.this.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                          
                            if (mSwitch) {
                                mGuide2ImageView.setImageResource(R.drawable.tc_guide1_view1);
                                mSwitch = false;
                            } else {
                                mGuide2ImageView.setImageResource(R.drawable.tc_guide1_view2);
                                mSwitch = true;
                            }
                            
                        }
                    });
                }
            }, 0, 700);
        }
    }
    
    private void cancelTimer(){
        if (mSwithImageTimer != null) {
            // The field is cleared after cancelling so that a later startTimer creates a new
            // Timer.
            mSwithImageTimer.cancel();
            mSwithImageTimer = null;
        }
    }
}
