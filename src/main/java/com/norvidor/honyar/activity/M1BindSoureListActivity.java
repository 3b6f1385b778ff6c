/*
 * Shows which source is bound to one slot, named by the intent's "INTENT_ACTION" extra, and offers
 * the kinds of source that can be bound to it. Some rows appear only when the device's locally
 * stored version is at least 43 or 71, and the network-radio row opens a different screen at 71
 * and above. Most rows start another activity and pass the same slot key on. The cloud row first
 * runs an OAuth login, saves the token and hands a prepared BindSoureInfo to M1BoundUnit. While
 * the screen is resumed, a Timer re-queries device info every three seconds so the SD-card check
 * reads a recent result; onPause stops it.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.oauth.BaiduOAuth;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.M1QueryDeviceInfoResult;
import com.norvidor.honyar.net.data.M1QueryInfoParam;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class M1BindSoureListActivity extends TitleActivity {
	private LinearLayout mCurrectSourceLayout;
	private RelativeLayout mBaiduSourceLayout;
	private RelativeLayout mNetSourceLayout;
	private RelativeLayout mSDSourceLayout;
	private RelativeLayout mXiaMiLayout;
	private RelativeLayout mXiMaLayout;
	private RelativeLayout mQingTingFMLayout;
	private TextView mCurrectSourceNameView;
	private TextView mSelectSourceNameView;

	/**
	 * Taken from the application's mControlDevice once; every version check and query below uses
	 * this device and its MAC.
	 */
	private ManageDevice mDevice;
	/**
	 * Starts as the cached device-info result and is replaced by each non-null poll result; the SD
	 * row reads it on click.
	 */
	private M1QueryDeviceInfoResult mQueryDeviceInfoResult;
	private JSONScoketAccessor mJsonScoketAccessor;

	/**
	 * Slot key that every child screen receives as "INTENT_ACTION"; getSoureName and
	 * queryBindSourceInfo also match it against source keys.
	 */
	private String mBindSourceName;
	private SettingUnit mSettingUnit;

	// 定时查询M1设备信息
	private Timer mQueryM1InfoTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soure_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitleBackgroundColor(super.getResources().getColor(R.color.color_common_bg));

		mDevice = RmtApplaction.mControlDevice;
		mSettingUnit = new SettingUnit(this);
		mQueryDeviceInfoResult = mDevice.getM1Info().getM1QueryDeviceInfoResult();
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

		findView();
		setListener();
		// initView needs the views from findView and the fields set above, so it has to run after
		// both.
		initView();

		// Version gates: 43 and above shows the row for XiMaLaYaRadioListActivity, and 71 and
		// above also shows the row for QtFmCategoryActivity.
		if (mSettingUnit.getM1LocalVersion(mDevice.getDeviceMac()) >= 43) {
			mXiMaLayout.setVisibility(View.VISIBLE);
		} else {
			mXiMaLayout.setVisibility(View.GONE);
		}

		if (mSettingUnit.getM1LocalVersion(mDevice.getDeviceMac()) >= 71) {
			mQingTingFMLayout.setVisibility(View.VISIBLE);
		} else {
			mQingTingFMLayout.setVisibility(View.GONE);
		}
	}

	private void findView() {
		mCurrectSourceLayout = (LinearLayout) findViewById(R.id.current_source_layout);
		mBaiduSourceLayout = (RelativeLayout) findViewById(R.id.layout_baidu_source);
		mNetSourceLayout = (RelativeLayout) findViewById(R.id.layout_net_source);
		mSDSourceLayout = (RelativeLayout) findViewById(R.id.layout_sd_source);
		mXiaMiLayout = (RelativeLayout) findViewById(R.id.layout_xiami_source);
		mXiMaLayout = (RelativeLayout) findViewById(R.id.layout_xima);
		mQingTingFMLayout = (RelativeLayout) findViewById(R.id.layout_qingting);
		mCurrectSourceNameView = (TextView) findViewById(R.id.current_sourcr_name);
		mSelectSourceNameView = (TextView) findViewById(R.id.select_bound_source_name);
	}

	private void setListener() {
		mXiaMiLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(M1XiaMiMusicActivity.class);
			}
		});
		
		mXiMaLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(XiMaLaYaRadioListActivity.class);
			}
		});

		mQingTingFMLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(QtFmCategoryActivity.class);
			}
		});
		
		mNetSourceLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The same row leads to QtFmRadioCategoryActivity from version 71 and to
				// M1NetRadioClassifyActivity below it.
				if(mSettingUnit.getM1LocalVersion(mDevice.getDeviceMac()) >= 71){
					toActivity(QtFmRadioCategoryActivity.class);
				}else {
					toActivity(M1NetRadioClassifyActivity.class);
				}
			}
		});

		mSDSourceLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// An sd value of 1 only shows the missing-card warning; any other value opens the
				// SD browser at "sd root" for this slot.
				if (mQueryDeviceInfoResult.getSd() == 1) {
					CommonUnit.toastShow(M1BindSoureListActivity.this, R.string.warn_sdcard_miss);
				} else {
					Intent intent = new Intent();
					intent.setClass(M1BindSoureListActivity.this, M1SDSoureListActivity.class);
					intent.putExtra("INTENT_ACTION", mBindSourceName);
					intent.putExtra("INTENT_POSITION", "sd root");
					startActivity(intent);
				}
			}
		});

		mBaiduSourceLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				bindBaiduMusic();
			}
		});
	}

	private void bindBaiduMusic() {
		BaiduOAuth oauthClient = new BaiduOAuth();
		// Requests the "basic" and "netdisk" scopes; exactly one listener callback reports the
		// outcome.
		oauthClient.startOAuth(this, "YOUR_BAIDU_API_KEY", new String[] { "basic", "netdisk" },
				new BaiduOAuth.OAuthListener() {

					@Override
					public void onException(String msg) {
						Toast.makeText(getApplicationContext(), "Login failed " + msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(BaiduOAuth.BaiduOAuthResponse response) {
						// A null response is ignored without feedback. Otherwise the token is
						// stored in settings before the binding is prepared.
						if (null != response) {
							String token = response.getAccessToken();
							mSettingUnit.setM1BaiduToken(token);
							boundBaidu(token);
						}
					}

					@Override
					public void onCancel() {
						Toast.makeText(getApplicationContext(), "Login cancelled", Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void boundBaidu(String token) {
		BindSoureInfo bindSoureInfo = new BindSoureInfo();
		bindSoureInfo.setName(getString(R.string.source_baidu));
		bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
		bindSoureInfo.setSource(mBindSourceName);
		// The token is appended after a fixed cloud prefix; initView later recognises this kind of
		// binding by the "CLOUD:BAIDU" substring in the URL.
		bindSoureInfo.setUrl(String.format("CLOUD:BAIDU/app/BroadLink_MS1/MUSIC:%s", token));

		M1BoundUnit mM1BoundUnit = new M1BoundUnit(this);
		// The actual binding is left to M1BoundUnit, which gets the controlled device and the
		// prepared info.
		mM1BoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
	}

	/**
	 * The type parameter only lets any activity class be passed; each target receives the slot key
	 * as "INTENT_ACTION".
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(M1BindSoureListActivity.this, clazz);
		intent.putExtra("INTENT_ACTION", mBindSourceName);
		startActivity(intent);
	}

	private void initView() {
		BindSoureInfo bindSoureInfo = queryBindSourceInfo(mBindSourceName);
		if (null != bindSoureInfo) {
			mCurrectSourceLayout.setVisibility(View.VISIBLE);
			mCurrectSourceNameView.setText(bindSoureInfo.getName());
			// The checks run in order and the first matching substring wins, so a URL containing
			// both "SD:" and "IR:" gets the SD icon. A URL matching none of them leaves the view's
			// drawables unchanged.
			if (bindSoureInfo.getUrl().contains("SD:")) {
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_sd_small, 0, 0, 0);
			} else if (bindSoureInfo.getUrl().contains("CLOUD:BAIDU")) {
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_baidu_small, 0, 0, 0);
			} else if (bindSoureInfo.getUrl().contains("IR:")) {
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_video_small, 0, 0, 0);
			} else if (bindSoureInfo.getUrl().contains("XIAMI:")) {
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_xiami_small, 0, 0, 0);
			} else if (bindSoureInfo.getUrl().contains("XIMALAYA:")) {
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.himalaya, 0, 0, 0);
			} else if (bindSoureInfo.getUrl().contains("QINGTING:")) {
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qt_fm, 0, 0, 0);
			}
		} else {
			mCurrectSourceLayout.setVisibility(View.GONE);
		}
		// The title and the prompt both use the slot's display label rather than its raw key.
		String sourceName = getSoureName(mBindSourceName);
		setTitle(sourceName, R.color.black);
		mSelectSourceNameView.setText(getString(R.string.format_m1_bound_source, getString(R.string.music), sourceName));

	}

	private String getSoureName(String soucre) {
		String[] soureNameArray;
		if (mSettingUnit.getM1LocalVersion(mDevice.getDeviceMac()) >= 71) {
			soureNameArray = getResources().getStringArray(R.array.m1_source_v71_array);
		} else {
			soureNameArray = getResources().getStringArray(R.array.m1_source_array);
		}

		// If the key is not in SOURCE_ARRAY, postion stays 0 and the first label is returned.
		int postion = 0;
		for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
			if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}

	private BindSoureInfo queryBindSourceInfo(String source) {
		// Reads the device's current bind list on each call and returns the first entry whose
		// source equals the key, or null when none does.
		for (BindSoureInfo info : mDevice.getM1Info().getM1BindSourceResult().getMap()) {
			if (info.getSource().equals(source)) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		final M1QueryInfoParam m1QueryInfoParam = new M1QueryInfoParam();
		// onPause cancels the timer and clears the field, so each resume starts one new timer. The
		// first query runs after 2000 ms and then every 3000 ms, on the Timer's own thread,
		// reusing the same param object.
		if (mQueryM1InfoTimer == null) {
			mQueryM1InfoTimer = new Timer();
			mQueryM1InfoTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					queryM1Info(m1QueryInfoParam);
				}
			}, 2000L, 3000L);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mQueryM1InfoTimer != null) {
			mQueryM1InfoTimer.cancel();
			mQueryM1InfoTimer = null;
		}
	}

	private void queryM1Info(M1QueryInfoParam m1QueryInfoParam) {
		try {
			// The command is set on every run, so the shared param always carries it.
			m1QueryInfoParam.setCommand("request-dev");
			M1QueryDeviceInfoResult m1QueryDeviceInfoResult = mJsonScoketAccessor.access(mDevice, m1QueryInfoParam,
					M1QueryDeviceInfoResult.class);
			// A null result keeps the previous value; any exception from access is swallowed, so a
			// failed poll also leaves it unchanged.
			if (m1QueryDeviceInfoResult != null) {
				mQueryDeviceInfoResult = m1QueryDeviceInfoResult;
			}

		} catch (Exception e) {
		}
	}
}
