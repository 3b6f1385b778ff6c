/*
 * Overrides two Gallery drawing hooks that both start from effect(child), the child's signed and
 * clamped distance from the centre. getChildStaticTransformation uses it for alpha, a Y-axis turn
 * and a scale, all about a pivot at the child's horizontal middle and at mScaleDownGravity of its
 * height. drawChild uses it to draw the child through a desaturating layer. The setters only store
 * values and do not redraw. Defaults of 1 mean no fading, desaturation or shrinking, and a
 * rotation of 0 turns nothing.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover flow gallery. The farther an item is from the centre (fully at actionDistance, by default
 * half the width), the more it takes on the unselected alpha, saturation and scale and the more it
 * turns, up to maxRotation degrees. scaleDownGravity is the height fraction items shrink towards.
 */
public class FancyCoverFlow extends Gallery {

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private float mUnselectedAlpha = 1;
	private float mUnselectedSaturation = 1;
	private float mUnselectedScale = 1;
	private float mScaleDownGravity = 0.5f;
	private int mMaxRotation;
	private int mActionDistance;

	public FancyCoverFlow(Context context) {
		super(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		// The value also goes to Gallery, which keeps its own copy, while the transformation below
		// uses mUnselectedAlpha.
		super.setUnselectedAlpha(unselectedAlpha);
		mUnselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float saturation) {
		mUnselectedSaturation = saturation;
	}

	public void setUnselectedScale(float scale) {
		mUnselectedScale = scale;
	}

	public void setScaleDownGravity(float gravity) {
		mScaleDownGravity = gravity;
	}

	public void setMaxRotation(int degrees) {
		mMaxRotation = degrees;
	}

	public void setActionDistance(int distance) {
		mActionDistance = distance;
	}

	/** Signed effect: 0 at the centre, -1 or 1 at actionDistance or farther left or right. */
	private float effect(View child) {
		// Horizontal offset of the child's centre from the gallery's centre, negative to the left.
		float distance = child.getLeft() + child.getWidth() / 2f - getWidth() / 2f;
		float full = mActionDistance > 0 ? mActionDistance : getWidth() / 2f;
		// Example: width 800 and no action distance give full 400. A child centred at x 600 has
		// distance 200 and effect 0.5, while one centred at x 1000 is clamped to 1. A full of 0,
		// as in a view not yet laid out, yields 0.
		return full == 0 ? 0 : Math.max(-1, Math.min(1, distance / full));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = effect(child);
		float amount = Math.abs(effect);
		float px = child.getWidth() / 2f;
		float py = child.getHeight() * mScaleDownGravity;
		// Clearing resets the matrix and alpha left from the previous child, because the
		// Transformation object is reused.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1 - (1 - mUnselectedAlpha) * amount);
		Matrix matrix = t.getMatrix();
		if (mMaxRotation != 0) {
			Camera camera = new Camera();
			// The turn is proportional to the signed effect, so items on opposite sides turn in
			// opposite directions, reaching mMaxRotation at full effect.
			camera.rotateY(-mMaxRotation * effect);
			camera.getMatrix(matrix);
			// Camera rotates about the origin, so the pivot is moved there first and moved back
			// afterwards to turn the child about (px, py).
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);
		}
		// Example: an unselected scale of 0.6 and an effect of -0.5 give 1 - 0.4 * 0.5 = 0.8,
		// applied after the turn about the same pivot.
		float scale = 1 - (1 - mUnselectedScale) * amount;
		matrix.postScale(scale, scale, px, py);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1 - (1 - mUnselectedSaturation) * Math.abs(effect(child));
		// Full saturation skips the offscreen layer and draws the child directly.
		if (saturation >= 1) {
			return super.drawChild(canvas, child, drawingTime);
		}
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(saturation);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The child is drawn into an offscreen layer that is composited through the paint's colour
		// filter on restore. restoreToCount pops back to the saved count, including any saves
		// drawChild left behind.
		int count = canvas.saveLayer(null, paint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}
}
