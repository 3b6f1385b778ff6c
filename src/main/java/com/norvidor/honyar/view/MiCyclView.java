/*
 * Acts as a four-way pad that also senses circular drags. Each touch's angle around the view
 * center picks a sector and that sector's background image. While the finger stays in its first
 * sector, a timer repeats the long-click callback every 200 ms. Once the finger enters another
 * sector, angle steps are summed and each sweep past 80 degrees fires one round callback. Up or
 * cancel stops the timer and restores the idle image.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class MiCyclView extends ViewGroup implements View.OnTouchListener{
	
	private int mPointX = 0;
	private int mPointY = 0;
	/**
	 * Index 0 is the idle image and 1 to 4 are up, right, down and left, so setBgList must supply
	 * five entries before any touch arrives.
	 */
	private int[] mBgResId;
	private int tempDegree = 0;
	/**
	 * Angle of the latest touch, written by computeMigrationAngle; tempDegree holds the previous
	 * one for getDegreeDiff.
	 */
	private int mLastDegree;
	private int mMaxDegree;
	private int mClickPostion = 0;
	private Timer timer = null;
	private OnItemLongClickListener mOnItemLongListener;
	private OnRoundListener mOnRoundListener;
	private boolean inRound = false;
	public static final int POSITION_UP = 0;
	public static final int POSITION_RIGHT = 1;
	public static final int POSITION_DOWN = 2;
	public static final int POSITION_LEFT = 3;
	
	public interface OnItemLongClickListener{
		public void onItemLongClick(int position);
	}
	
	public interface OnRoundListener{
		public void onRoundListener(boolean isForward);
	}

	public MiCyclView(Context context) {
		super(context);
	}

	public MiCyclView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setBgList(int[] resId){
		mBgResId = resId;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			inRound = false;
			mLastDegree = computeMigrationAngle(event.getX(), event.getY());
			tempDegree = mLastDegree;
			mMaxDegree = 0;
			// The intervals are open, so an angle of exactly -135, -45, 45 or 135 matches no
			// branch and the previous position and image stay.
			if(-135 < mLastDegree && mLastDegree < -45){
				mClickPostion = POSITION_UP;
				setBackgroundResource(mBgResId[1]);
			}else if(-45 < mLastDegree && mLastDegree < 45){
				mClickPostion = POSITION_RIGHT;
				setBackgroundResource(mBgResId[2]);
			}else if(45 < mLastDegree && mLastDegree < 135){
				mClickPostion = POSITION_DOWN;
				setBackgroundResource(mBgResId[3]);
			}else if(135 < mLastDegree || mLastDegree < -135){
				mClickPostion = POSITION_LEFT;
				setBackgroundResource(mBgResId[4]);
			}
			if(null == timer){
				timer = new Timer();
				// Fires at once, then every 200 ms on the Timer's own thread rather than the UI
				// thread.
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						if(null != mOnItemLongListener){
							mOnItemLongListener.onItemLongClick(mClickPostion);
						}
					}
				}, 0, 200);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int postion = mClickPostion;
			int degreeMove = computeMigrationAngle(event.getX(), event.getY());
			if(-135 < degreeMove && degreeMove < -45){
				postion = POSITION_UP;
				setBackgroundResource(mBgResId[1]);
			}else if(-45 < degreeMove && degreeMove < 45){
				postion = POSITION_RIGHT;
				setBackgroundResource(mBgResId[2]);
			}else if(45 < degreeMove && degreeMove < 135){
				postion = POSITION_DOWN;
				setBackgroundResource(mBgResId[3]);
			}else if(135 < degreeMove || degreeMove < -135){
				postion = POSITION_LEFT;
				setBackgroundResource(mBgResId[4]);
			}
			// Leaving the starting sector ends the repeats and switches to rotation tracking for
			// the rest of the gesture.
			if(postion != mClickPostion && null != timer){
				inRound = true;
				timer.cancel();
				timer = null;
			}
			if(inRound && null != mOnRoundListener){
				int degreeDiff = getDegreeDiff();
				mMaxDegree = mMaxDegree + degreeDiff;
				if(mMaxDegree > 80){
					mOnRoundListener.onRoundListener(true);
					mMaxDegree = 0;
					return true;
				}else if(mMaxDegree < -80){
					mOnRoundListener.onRoundListener(false);
					mMaxDegree = 0;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inRound = false;
			if(null != timer){
				timer.cancel();
				timer = null;
			}
			setBackgroundResource(mBgResId[0]);
			break;
		}
		// Every event is consumed without calling super, so child views get no touches.
		return true;
	}
	
	public void setOnItemLongListener(OnItemLongClickListener onItemListener){
		mOnItemLongListener = onItemListener;
	}
	
	public void setOnRoundLister(OnRoundListener onRoundListener){
		mOnRoundListener = onRoundListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until the first draw, the pivot for the angle math is (0, 0).
		mPointX = getWidth()/2;
		mPointY = getHeight()/2;
	}
	
	/**
	 * acos gives 0 to 180 and points above the center are negated, so right is 0, down 90, up -90
	 * and left near ±180. A point straight above gives acos(0) = 90, negated to -90.
	 */
	private int computeMigrationAngle(float x, float y){
		float r = (float) Math.sqrt((x - mPointX)*(x - mPointX) + (y - mPointY)*(y - mPointY));
		mLastDegree = (int) (180 * Math.acos((x - mPointX) / r)/ Math.PI);
		if(y < mPointY){
			mLastDegree = -mLastDegree;
		}
		return mLastDegree;
	}
	
	/**
	 * Steps beyond 100 degrees count as 0, which skips the ±180 seam: a move from 179 to -179
	 * would otherwise count as -358.
	 */
	private int getDegreeDiff(){
		int degreeDiff = mLastDegree - tempDegree;
		tempDegree = mLastDegree;
		if(degreeDiff > 100 || degreeDiff < -100){
			degreeDiff = 0;
		}
		return degreeDiff;
	}
	
}
