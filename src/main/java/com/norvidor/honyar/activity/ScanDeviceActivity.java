/*
 * Shows a scanning screen while waiting for devices to appear in the application-wide device list,
 * then hands over to the tab activity with a code in the "INTENT_CONFIG" extra. Each time the
 * screen resumes it checks Wi-Fi. With Wi-Fi connected it starts a one-second polling timer and
 * three animations; without it, it shows an alert whose buttons open the Wi-Fi settings or leave
 * with code 0. The poll leaves with code 1 once devices are present and over 4000 ms have passed,
 * or with code 2 once the list is still empty after 8000 ms. The timer field is shared by the
 * resume check, the handover and destruction; the last two cancel and clear it.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.BLAlert;

import java.util.Timer;
import java.util.TimerTask;

public class ScanDeviceActivity extends BaseActivity {

    private View mScanProgress;
    private TextView mScanDeviceText;
    private View mScanView;

    private Animation mRotateAnim;
    private Animation mBigAnim;
    private Animation mAlphaAnim;

    /**
     * Non-null only while a poll is running; checkWifi treats null as meaning no scan has started
     * yet.
     */
    private Timer mScanDeviceTimer;
    /**
     * Wall-clock start of the current scan, set once per timer, so repeated resumes do not restart
     * the 4 and 8 second windows.
     */
    private long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_device_layout);

        findView();
        loadAnim();
    }

    private void findView() {
        mScanDeviceText = (TextView) findViewById(R.id.scan_device_text);
        mScanProgress = findViewById(R.id.scan_device_progress);
        mScanView = findViewById(R.id.scan_device_view);
    }

    private void loadAnim() {
        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        mBigAnim = AnimationUtils.loadAnimation(this, R.anim.scan_big_anim);
        mAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.config_text_alpha_anim);

        // Keeps the expanding view visible only while its animation plays, and hides it again when
        // the animation ends.
        mBigAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mScanView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mScanView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScanView.setVisibility(View.INVISIBLE);
            }
        });
    }

    // Back is ignored while scanning
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();


        checkWifi();

    }

    /**
     * Cancelling here stops the timer thread from posting handovers to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mScanDeviceTimer != null) {
            mScanDeviceTimer.cancel();
            mScanDeviceTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on every resume, so returning from the Wi-Fi settings screen repeats the check; the
     * null test keeps a scan that is already running from being started twice.
     */
    private void checkWifi() {
        if (CommonUnit.isWifiConnect(this)) {

            if (mScanDeviceTimer == null) {
                mStartTime = System.currentTimeMillis();
                mScanDeviceTimer = new Timer();
                mScanDeviceTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        // Example: if devices are found at 2 s, the ticks at 2 and 3 s do nothing
                        // and the first tick past 4000 ms leaves with code 1; if none are ever
                        // found, the first tick past 8000 ms leaves with code 2.
                        if (RmtApplaction.allDeviceList.isEmpty() && (System.currentTimeMillis() - mStartTime) > 8000) {
                            // The timer runs on its own thread, so view changes and navigation are
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mScanDeviceText.setText(R.string.unscan_devices);
                                    toActivity(2);
                                }
                            });

                        } else if (!RmtApplaction.allDeviceList.isEmpty() && (System.currentTimeMillis() - mStartTime) > 4000) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mScanDeviceText.setText(R.string.scan_devices);
                                    toActivity(1);
                                }
                            });

                        }
                    }
                }, 0, 1000);

                mScanDeviceText.startAnimation(mAlphaAnim);
                mScanProgress.startAnimation(mRotateAnim);
                mScanView.startAnimation(mBigAnim);
            }
        } else {

            // Button 0 opens the system Wi-Fi settings and leaves this screen in place; button 1
            // skips scanning and hands over with code 0.
            BLAlert.showAlert(this, R.string.wifi_unlink, new BLAlert.OnAlertSelectId() {

                @Override
                public void onClick(int whichButton) {
                    switch (whichButton) {
                        case 0:
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            break;
                        case 1:
                            toActivity(0);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Stops all animations and the poll before starting the tab activity with the given code, then
     * finishes so this screen is not left on the back stack.
     */
    private void toActivity(int toConfigActivity) {
        mScanDeviceText.clearAnimation();
        mScanProgress.clearAnimation();
        mScanView.clearAnimation();
        if (mScanDeviceTimer != null) {
            mScanDeviceTimer.cancel();
            mScanDeviceTimer = null;
        }
        Intent intent = new Intent();
        intent.setClass(this, HonyarTabActivity.class);
        intent.putExtra("INTENT_CONFIG", toConfigActivity);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
        finish();
    }

}
