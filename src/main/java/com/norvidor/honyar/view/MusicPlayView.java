/*
 * Draws an animated bar meter: four filled bars in the even slots of seven equal columns. Each
 * bar's height is a fraction of the view width that bounces in 0.1 steps between a minimum and a
 * maximum. startPlayView starts a 100 ms timer whose ticks post to a Handler, which invalidates
 * the view and bumps mRandom; stopPlayView cancels it. Heights advance inside onDraw, so every
 * redraw, timed or not, moves the bars one step.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.norvidor.SmartHonyar.R;

import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayView extends View{
	
	private Paint mPaint;
	private Rect mRect;
	private int mItemWith;
	private Timer mTimer;
	/**
	 * Tick counter; bar 1 only steps when it is even, so it moves at half the speed of the other
	 * bars.
	 */
	private int mRandom;
	
	private float MIN_ITEM_1 = 0.3f;
	private float MIN_ITEM_2 = 0.3f;
	private float MIN_ITEM_3 = 0.2f;
	private float MIN_ITEM_4 = 0.2f;
	private float MAX_ITEM_1 = 0.5f;
	private float MAX_ITEM_2 = 0.9f;
	private float MAX_ITEM_3 = 0.7f;
	private float MAX_ITEM_4 = 0.7f;
	private float item1 = MIN_ITEM_1;
	private float item2 = MIN_ITEM_2;
	private float item3 = MIN_ITEM_3;
	/**
	 * Bar 4 starts at its maximum with addItem4 true, so the first draw flips it to shrinking.
	 */
	private float item4 = MAX_ITEM_4;
	private boolean addItem1 = true;
	private boolean addItem2 = true;
	private boolean addItem3 = true;
	private boolean addItem4 = true;
	
	public MusicPlayView(Context context) {
		super(context);
		init();
	}

	public MusicPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MusicPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void startPlayView(){
		if(null == mTimer){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					// Ticks arrive on the Timer thread, so each one is handed to mHandler instead
					// of redrawing here.
					mHandler.sendEmptyMessage(0);
				}
			}, 0, 100);
		}
	}
	
	public void stopPlayView(){
		if(null != mTimer){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public void refreshView(){
		invalidate();
		// Wraps to 0 at Integer.MAX_VALUE instead of overflowing to a negative value.
		if(mRandom < Integer.MAX_VALUE){
			mRandom++;
		}else{
			mRandom = 0;
		}
	}
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * view.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshView();
		}
	};
	
	private void init(){
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.m1_bg_red));
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mItemWith = getWidth()/7;
		if(getVisibility() == View.VISIBLE){
			for (int i = 0; i < 7; i++) {
				if( i%2 == 0){
					if( i == 0){
						if(mRandom%2 == 0){
							// Direction flips only when a limit is reached while still heading
							// toward it. For example, bar 2 climbs 0.3, 0.4 and onward until it
							// reaches about 0.9, then falls back toward 0.3.
							if(item1 >= MAX_ITEM_1 && addItem1){
								addItem1 = false;
							}else if(item1 <= MIN_ITEM_1 && !addItem1){
								addItem1 = true;
							}

							if(addItem1){
								item1 += 0.1f;
							}else{
								item1 -= 0.1f;
							}
						}
						// Each bar is anchored to the bottom edge, and its height is the width
						// times the fraction, so a 700 px wide view at 0.5 gives a 350 px bar.
						mRect.set(mItemWith*i, getHeight()-(int)(getWidth()*item1), 
								mItemWith*i + mItemWith, getHeight());
					}else if( i == 2){
						if(item2 >= MAX_ITEM_2 && addItem2){
							addItem2 = false;
						}else if(item2 <= MIN_ITEM_2 && !addItem2){
							addItem2 = true;
						}

						if(addItem2){
							item2 += 0.1f;
						}else{
							item2 -= 0.1f;
						}
						mRect.set(mItemWith*i, getHeight()-(int)(getWidth()*item2), 
								mItemWith*i + mItemWith, getHeight());
					}else if( i == 4){
						if(item3 >= MAX_ITEM_3 && addItem3){
							addItem3 = false;
						}else if(item3 <= MIN_ITEM_3 && !addItem3){
							addItem3 = true;
						}

						if(addItem3){
							item3 += 0.1f;
						}else{
							item3 -= 0.1f;
						}
						mRect.set(mItemWith*i, getHeight()-(int)(getWidth()*item3), 
								mItemWith*i + mItemWith, getHeight());
					}else if( i == 6){
						if(item4 >= MAX_ITEM_4 && addItem4){
							addItem4 = false;
						}else if(item4 <= MIN_ITEM_4 && !addItem4){
							addItem4 = true;
						}

						if(addItem4){
							item4 += 0.1f;
						}else{
							item4 -= 0.1f;
						}
						mRect.set(mItemWith*i, getHeight()-(int)(getWidth()*item4), 
								mItemWith*i + mItemWith, getHeight());
					}
					canvas.drawRect(mRect, mPaint);
				}
			}
		}
	}
	
}
