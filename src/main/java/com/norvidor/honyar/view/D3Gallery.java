package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items shrink and fade with their distance from the centre, so the centred item
 * stands in front.
 */
public class D3Gallery extends Gallery {

	public D3Gallery(Context context) {
		super(context);
	}

	public D3Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float half = getWidth() / 2f;
		float offset = half == 0 ? 0 : Math.min(1, Math.abs(child.getLeft() + child.getWidth() / 2f - half) / half);
		float scale = 1 - 0.4f * offset;
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1 - 0.5f * offset);
		t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
