/*
 * Registers for accelerometer readings at game rate when constructed, if the device has an
 * accelerometer, and keeps the last accepted reading and its time. Each reading at least 100 ms
 * after the previous accepted one is compared with it axis by axis, and readings inside that
 * window are dropped. A large enough change calls the listener, and after that any further shake
 * is ignored for one second. Readings keep arriving until stop is called.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer from construction until stop() and reports a shake: a change of
 * acceleration of more than 15 m/s² between two readings 100 ms apart, at most once a second.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float THRESHOLD = 15;

	private final SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	private float[] mLast;
	private long mLastTime;
	private long mLastShakeTime;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		// This returns without updating mLastTime, so each comparison spans at least 100 ms.
		if (now - mLastTime < 100) {
			return;
		}
		float[] values = { event.values[0], event.values[1], event.values[2] };
		if (mLast != null) {
			// The sum of the absolute changes on each axis: x going from 0 to 9 and z from 9.8 to
			// 0 give 18.8, which is above 15.
			float delta = Math.abs(values[0] - mLast[0]) + Math.abs(values[1] - mLast[1]) + Math.abs(values[2] - mLast[2]);
			if (delta > THRESHOLD && now - mLastShakeTime > 1000 && mOnShakeListener != null) {
				mLastShakeTime = now;
				mOnShakeListener.onShake();
			}
		}
		// The baseline moves even when no shake is reported, so one change is compared only once.
		mLast = values;
		mLastTime = now;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
