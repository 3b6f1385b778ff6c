/*
 * Turns raw touches into touchpad gestures and reports them to an optional OnGestureMoveListener.
 * dispatchTouchEvent takes every event for the whole view: a marker image follows the finger, and
 * a java.util.Timer started on press fires longTouch until the finger moves or lifts. On release
 * the gesture is sorted in a fixed order: tap first, then the left-then-right back stroke, then a
 * swipe along the dominant axis. Each recognised gesture also fades in a matching icon through the
 * shared mAlphaAnimation, or pulses the marker through mConfigAnimation.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class GestureControlView extends FrameLayout {

    private ImageView mMoveView;
    private ImageView mReusltView;
    /**
     * mLastX/mLastY hold the raw screen position of the press. mTempX and mTurnX track the back
     * stroke, with -1 meaning unset. mTempX is the latest x while the finger is more than 50dp
     * left of the press. mTurnX is the first x at which the finger moved right again after that.
     */
    private int mLastX, mLastY, mTempX = -1, mTurnX = -1;
    private FrameLayout.LayoutParams mMoveLayoutParam, mResultLayoutParam;
    private Animation mAlphaAnimation, mConfigAnimation;
    private Context mContext;
    private long mDownTime;

    private OnGestureMoveListener mOnGestureMoveListener;

    /**
     * up, down, left, right and back fire at most once, on release. signDown fires for a short
     * tap. longTouch can fire many times during one press.
     */
    public interface OnGestureMoveListener {
        void up();

        void down();

        void left();

        void right();

        void back();

        void longTouch();

        void signDown();
    }

    public GestureControlView(Context context) {
        super(context);
        init(context);
    }

    public GestureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        /*
         * move view
         */
        mMoveView = new ImageView(context);
        mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_in);
        mMoveLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMoveLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
        mMoveView.setLayoutParams(mMoveLayoutParam);
        mMoveView.setVisibility(View.GONE);
        addView(mMoveView, 0);
        /*
         * result view
         */
        mReusltView = new ImageView(context);
        mResultLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mResultLayoutParam.gravity = Gravity.CENTER;
        mReusltView.setLayoutParams(mResultLayoutParam);
        addView(mReusltView);
        /*
         * animation
         */
        mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in_out);
        // Shows the result icon only while the fade runs and hides it again when the fade ends.
        mAlphaAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mResultLayoutParam.gravity = Gravity.CENTER;
                mReusltView.setLayoutParams(mResultLayoutParam);
                mReusltView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mReusltView.setVisibility(View.GONE);
            }
        });
        // With repeatCount 1 the 0-to-1 fade runs twice, 400 ms in all. The repeat callback swaps
        // the marker image between the two passes, and the end callback hides the marker.
        mConfigAnimation = new AlphaAnimation(0, 1);
        mConfigAnimation.setDuration(200);
        mConfigAnimation.setRepeatCount(1);
        mConfigAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mMoveView.setVisibility(View.VISIBLE);
                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_mid);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_out);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_mid);
                mMoveView.setVisibility(View.GONE);
            }
        });
    }

    public void setMoveViewBg(int resid) {
        mMoveView.setBackgroundResource(resid);
    }

    /**
     * Null whenever no long-press timer is pending. It is only created when null, so a second
     * ACTION_DOWN cannot start a second one, and every path that stops it also resets it to null.
     */
    Timer timer = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_in);
                // Clears back-stroke tracking left over from the previous gesture.
                mTurnX = mTempX = -1;
                mReusltView.setVisibility(View.GONE);
                mMoveView.setVisibility(View.VISIBLE);
                mLastX = (int)ev.getRawX();
                mLastY = (int)ev.getRawY();
                mDownTime = System.currentTimeMillis();
                // Raw coordinates are screen-relative. Settings.STATUS_HEIGHT is taken off Y, and
                // half the marker's width is taken off both axes, to centre the marker under the
                // finger.
                mMoveLayoutParam.topMargin = mLastY - Settings.STATUS_HEIGHT - mMoveView.getWidth() / 2;
                mMoveLayoutParam.leftMargin = mLastX - mMoveView.getWidth() / 2;
                mMoveView.setLayoutParams(mMoveLayoutParam);
                if (null == timer) {
                    timer = new Timer();
                    // TimerTask runs on the Timer's own thread, not the UI thread. longTouch()
                    // fires first at 500 ms, then every 200 ms, until the finger moves or lifts
                    // or the touch is cancelled.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (null != mOnGestureMoveListener) {
                                mOnGestureMoveListener.longTouch();
                            }
                        }
                    }, 500, 200);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Same placement formula as on press, so the marker keeps following the finger.
                mMoveLayoutParam.topMargin = (int)(ev.getRawY() - Settings.STATUS_HEIGHT) - mMoveView.getWidth() / 2;
                mMoveLayoutParam.leftMargin = (int)ev.getRawX() - mMoveView.getWidth() / 2;
                mMoveView.setLayoutParams(mMoveLayoutParam);
                // Trace at density 2, with the press at x=500, so the threshold is 100px. At
                // x=380, mTempX becomes 380. At 350, mTempX becomes 350. At 360, 360-350>0, so
                // mTurnX becomes 360 and mTempX is frozen. Moves no further left than x=400 update
                // neither field.
                if (ev.getRawX() - mLastX < -dip2px(50)) {
                    if (-1 != mTempX && ev.getRawX() - mTempX > 0) {
                        mTurnX = (int)ev.getRawX();
                    }
                    if (-1 == mTurnX) {
                        mTempX = (int)ev.getRawX();
                    }
                }
                // This threshold is 10 raw pixels, not dp. Any larger drift on either axis ends
                // the long press for this touch.
                if (Math.abs(ev.getRawX() - mLastX) > 10 || Math.abs(ev.getRawY() - mLastY) > 10) {
                    if (null != timer) {
                        timer.cancel();
                        timer = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (null != timer) {
                    timer.cancel();
                    timer = null;
                }
                // A tap needs both offsets under 15dp and less than 500 ms from press to release.
                // At density 2 that means under 30px each way.
                if (Math.abs(mLastX - ev.getRawX()) < dip2px(15) && Math.abs(mLastY - ev.getRawY()) < dip2px(15)
                        && System.currentTimeMillis() - mDownTime < 500) {
                    mMoveView.startAnimation(mConfigAnimation);
                    if (null != mOnGestureMoveListener) {
                        mOnGestureMoveListener.signDown();
                    }
                }
                else {
                    // Checked before any swipe, so a back stroke wins even when its net movement
                    // would also count as a left swipe. It needs a release more than 20dp right of
                    // the turn point.
                    if (-1 != mTurnX && ev.getRawX() - mTurnX > dip2px(20)) {
                        mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_back);
                        mReusltView.startAnimation(mAlphaAnimation);
                        if (null != mOnGestureMoveListener) {
                            mOnGestureMoveListener.back();
                        }
                    }
                    else {
                        // The larger absolute offset picks the axis, and a tie goes to the
                        // vertical branch. An offset of 100dp or less on that axis fires nothing.
                        float x = ev.getRawX() - mLastX, y = ev.getRawY() - mLastY;
                        if (Math.abs(x) > Math.abs(y)) {
                            if (x < -dip2px(100)) {
                                mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_left);
                                mReusltView.startAnimation(mAlphaAnimation);
                                if (null != mOnGestureMoveListener) {
                                    mOnGestureMoveListener.left();
                                }
                            }
                            else if (x > dip2px(100)) {
                                mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_right);
                                mReusltView.startAnimation(mAlphaAnimation);
                                if (null != mOnGestureMoveListener) {
                                    mOnGestureMoveListener.right();
                                }
                            }
                        }
                        else {
                            if (y < -dip2px(100)) {
                                mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_up);
                                mReusltView.startAnimation(mAlphaAnimation);
                                if (null != mOnGestureMoveListener) {
                                    mOnGestureMoveListener.up();
                                }
                            }
                            else if (y > dip2px(100)) {
                                mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_down);
                                mReusltView.startAnimation(mAlphaAnimation);
                                if (null != mOnGestureMoveListener) {
                                    mOnGestureMoveListener.down();
                                }
                            }
                        }
                    }
                }
                // The marker is hidden after every release, whichever branch ran.
                mMoveView.setVisibility(View.GONE);
                break;
            // A cancelled touch stops the long press and hides the marker without reporting any
            // gesture.
            case MotionEvent.ACTION_CANCEL:
                if (null != timer) {
                    timer.cancel();
                    timer = null;
                }
                mMoveView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // super is never called, so child views, the two image views included, receive no touch
        // events. This view consumes every gesture.
        return true;
    }

    /**
     * Rounds to the nearest pixel: 15dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * Null is accepted, since every callback site checks for it first.
     */
    public void setOnGestureListener(OnGestureMoveListener onGestureMoveListener) {
        mOnGestureMoveListener = onGestureMoveListener;
    }

}
