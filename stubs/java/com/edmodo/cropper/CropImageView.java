/* Stand-in for the Edmodo cropper library's view: shows the image fitted in the view with a crop window over it.
 * Dragging inside the window moves it, dragging near a corner resizes it (keeping the aspect ratio when fixed);
 * getCroppedImage() cuts that window out of the image, rotateImage() turns the image. The window starts as the
 * largest one of the ratio centred on the image (the whole image when the ratio is free) (see README, stubs/). */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private static final int HANDLE_DP = 24;
    private static final int MIN_SIZE = 16;

    private final Paint mBorderPaint = new Paint();
    private final Paint mDimPaint = new Paint();
    private Bitmap mBitmap;
    /** The crop window in image pixels. */
    private final RectF mCrop = new RectF();
    private boolean mFixedRatio;
    private int mRatioX = 1;
    private int mRatioY = 1;
    /** While dragging: the corner held (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom), 4 = move, -1 none. */
    private int mDrag = -1;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mDimPaint.setColor(0x99000000);
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedRatio = fixed;
        resetCrop();
    }

    /**
     * A ratio side of zero or less is stored here and only turns the fixed ratio off (keepRatio),
     * unlike the Edmodo library, whose setAspectRatio throws IllegalArgumentException for such a
     * value.
     */
    public void setAspectRatio(int x, int y) {
        mRatioX = x;
        mRatioY = y;
        resetCrop();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        resetCrop();
    }

    public void rotateImage(int degrees) {
        if (mBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
        }
    }

    public Bitmap getCroppedImage() {
        int x = Math.round(mCrop.left);
        int y = Math.round(mCrop.top);
        return Bitmap.createBitmap(mBitmap, x, y, Math.max(1, Math.min(Math.round(mCrop.width()), mBitmap.getWidth() - x)),
                Math.max(1, Math.min(Math.round(mCrop.height()), mBitmap.getHeight() - y)));
    }

    /** The ratio counts only when fixed and both of its sides are given. */
    private boolean keepRatio() {
        return mFixedRatio && mRatioX > 0 && mRatioY > 0;
    }

    private void resetCrop() {
        if (mBitmap == null) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (keepRatio()) {
            float cw = Math.min(w, h * mRatioX / mRatioY);
            float ch = cw * mRatioY / mRatioX;
            mCrop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            mCrop.set(0, 0, w, h);
        }
        invalidate();
    }

    /** Image pixels to view pixels (through the drawable's size, which density may scale). */
    private Matrix toView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale((float) getDrawable().getIntrinsicWidth() / mBitmap.getWidth(),
                (float) getDrawable().getIntrinsicHeight() / mBitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    /**
     * Only the dimmed surround and the window's border are drawn here, with no guidelines or
     * corner marks, which the Edmodo library draws over its crop window.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF crop = new RectF(mCrop);
        Matrix matrix = toView();
        matrix.mapRect(image);
        matrix.mapRect(crop);
        canvas.drawRect(image.left, image.top, image.right, crop.top, mDimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mDimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mDimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mDimPaint);
        canvas.drawRect(crop, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        Matrix toImage = new Matrix();
        toView().invert(toImage);
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = toImage.mapRadius(HANDLE_DP * getResources().getDisplayMetrics().density);
                float[][] corners = {{mCrop.left, mCrop.top}, {mCrop.right, mCrop.top},
                        {mCrop.left, mCrop.bottom}, {mCrop.right, mCrop.bottom}};
                mDrag = mCrop.contains(p[0], p[1]) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(p[0] - corners[i][0]) < reach && Math.abs(p[1] - corners[i][1]) < reach) {
                        mDrag = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 4) {
                    move(p[0] - mLastX, p[1] - mLastY);
                } else if (mDrag >= 0) {
                    resize(p[0], p[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrag = -1;
                break;
        }
        mLastX = p[0];
        mLastY = p[1];
        return mDrag >= 0;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
        dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
        mCrop.offset(dx, dy);
    }

    /** The held corner goes to (x, y) within the image; the opposite corner stays. */
    private void resize(float x, float y) {
        boolean right = mDrag == 1 || mDrag == 3;
        boolean bottom = mDrag >= 2;
        float fixedX = right ? mCrop.left : mCrop.right;
        float fixedY = bottom ? mCrop.top : mCrop.bottom;
        float maxW = right ? mBitmap.getWidth() - fixedX : fixedX;
        float maxH = bottom ? mBitmap.getHeight() - fixedY : fixedY;
        float w = Math.min(maxW, Math.max(MIN_SIZE, right ? x - fixedX : fixedX - x));
        float h = Math.min(maxH, Math.max(MIN_SIZE, bottom ? y - fixedY : fixedY - y));
        if (keepRatio()) {
            h = w * mRatioY / mRatioX;
            if (h > maxH) {
                h = maxH;
                w = h * mRatioX / mRatioY;
            }
        }
        mCrop.set(right ? fixedX : fixedX - w, bottom ? fixedY : fixedY - h,
                right ? fixedX + w : fixedX, bottom ? fixedY + h : fixedY);
    }
}
