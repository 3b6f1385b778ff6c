package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Round key split into four parts by the touch's direction from the centre: 0 up, 1 right,
 * 2 down, 3 left. The background list holds the idle image, then the pressed image of each part.
 * Releasing reports the pressed part as the item position.
 */
public class BLMenuView extends View {

	private int[] mBgList;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private int mPosition;

	public BLMenuView(Context context) {
		super(context);
	}

	public BLMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBgList(int[] bgList) {
		mBgList = bgList;
		setBackgroundResource(bgList[0]);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			mPosition = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy < 0 ? 0 : 2);
			setBackgroundResource(mBgList[mPosition + 1]);
			break;
		case MotionEvent.ACTION_UP:
			setBackgroundResource(mBgList[0]);
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, this, mPosition, mPosition);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setBackgroundResource(mBgList[0]);
			break;
		}
		return true;
	}
}
