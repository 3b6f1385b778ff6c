/* Stand-in for the Baidu location SDK: the fix comes from the system properties "stubs.location.latitude" and
 * "stubs.location.longitude", read at each fix (unset: no fix, given as Double.MIN_VALUE, which callers reject).
 * Fixes are delivered on the main thread: one at each requestLocation(), and every scan span from start() to stop()
 * (see README, stubs/). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        public void run() {
            deliver();
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void setAK(String key) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.postDelayed(mDeliver, Math.max(mOption.scanSpan, 0));
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    public void requestLocation() {
        mHandler.post(new Runnable() {
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        BDLocation location = new BDLocation(coordinate("stubs.location.latitude"),
                coordinate("stubs.location.longitude"));
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private static double coordinate(String property) {
        String value = System.getProperty(property);
        return value == null ? Double.MIN_VALUE : Double.parseDouble(value);
    }
}
