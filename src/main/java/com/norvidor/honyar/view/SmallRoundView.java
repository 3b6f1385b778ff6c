/*
 * Draws a black outline circle, 3 px stroke and radius 10, at the point passed to setXY; the point
 * is held in static fields, so every instance draws at the last point set.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

public class SmallRoundView extends View {

	public static float cx=0f;// 圆心x坐标
	public static float cy=0f;// 圆心y坐标

	public SmallRoundView(Context context) {
		super(context);
	}
	public void setXY(float x ,float y){
		cx = x;
		cy = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3.0F);
		paint.setStyle(Style.STROKE);
		canvas.drawCircle(cx, cy, 10, paint);
	}
}
