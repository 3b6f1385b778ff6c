/*
 * Builds the left-side menu. Its buttons open user info, Wi-Fi device setup, scene adding, QR
 * sharing, about and web help pages, and it also holds a vibrate toggle backed by SettingUnit and
 * data export and import over Wi-Fi. setContentView creates the three helper units before looking
 * up views and attaching listeners, then initView sets the vibrate button's look from the stored
 * setting. Export runs ZipPackTask, which builds a zip in the background and then, unless its
 * progress dialog was cancelled, starts the HTTP service and shows a dialog whose button stops it.
 * Import calls searchDevice on PutInDataUnit.
 */
package com.norvidor.honyar.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.AboutActivity;
import com.norvidor.honyar.activity.AddSceneActivity;
import com.norvidor.honyar.activity.ShareQRActivity;
import com.norvidor.honyar.activity.UserInfoActivity;
import com.norvidor.honyar.activity.WebActivity;
import com.norvidor.honyar.activity.WifiConfigGuidanceActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.datashare.PutInDataUnit;
import com.norvidor.honyar.datashare.PutOutDataUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

public class MenuLeftFragment extends BaseFragment {

	private RelativeLayout mShakeLayout;
	private LinearLayout mAddDeviceButton, mPutOutDataLayout, mPutInDataLayout,
			mShareQRLayout, mAboutLayout, mUserGuideLayout,mInstructionsLayout;
	private LinearLayout mAddSceneButton;
	private Button mUserIconButton, mShakeButton;

	private PutOutDataUnit mPutOutDataUnit;
	private PutInDataUnit mPutInDataUnit;
	private SettingUnit mSettingUnit;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.menu_left_layout, container,
				false);
		// The units must exist before setListener and initView, which use them.
		mSettingUnit = new SettingUnit(getActivity());
		mPutOutDataUnit = new PutOutDataUnit(getActivity());
		mPutInDataUnit = new PutInDataUnit(getActivity());

		findView(view);

		setListener();

		initView();
		return view;
	}

	private void findView(View view) {
		mUserIconButton = (Button) view.findViewById(R.id.user_icon);
		mShakeButton = (Button) view.findViewById(R.id.shake_btn);
		mAddDeviceButton = (LinearLayout) view
				.findViewById(R.id.more_add_new_device);
		mAddSceneButton = (LinearLayout) view
				.findViewById(R.id.more_add_screen);
		mPutOutDataLayout = (LinearLayout) view.findViewById(R.id.more_data_out);
		mPutInDataLayout = (LinearLayout) view.findViewById(R.id.more_data_in);
		mShareQRLayout = (LinearLayout) view.findViewById(R.id.more_share_qr);
		mAboutLayout = (LinearLayout) view.findViewById(R.id.more_about);
		mUserGuideLayout = (LinearLayout) view.findViewById(R.id.more_user_notebook_layout);
		mInstructionsLayout = (LinearLayout) view.findViewById(R.id.more_instructions);
		mShakeLayout = (RelativeLayout) view.findViewById(R.id.more_close_shake);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mUserIconButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(UserInfoActivity.class);
			}
		});

		mAddDeviceButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(WifiConfigGuidanceActivity.class);
			}
		});
		//添加scene
		mAddSceneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toActivity(AddSceneActivity.class);
			}
		});
		// 分享二维码
		mShareQRLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toActivity(ShareQRActivity.class);

			}
		});

		mAboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toActivity(AboutActivity.class);
			}
		});

		// Chooses the Chinese or English support page by CommonUnit.isZh; unlike toWebActivity,
		// this passes no INTENT_ACTION title.
		mUserGuideLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebActivity.class);
				if (CommonUnit.isZh(getActivity())) {
					intent.putExtra("INTENT_URL",
							"http://portal.vendor.example/support.html");
				} else {
					intent.putExtra("INTENT_URL", "http://portal.vendor.example/support_en.html");
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.roll_up,
						R.anim.roll);

			}
		});
		
		// The shake row and the shake button both toggle the same stored setting through
		// setVibrate.
		mShakeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVibrate();
			}
		});
		mShakeButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setVibrate();
			}
		});
		mPutOutDataLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Export and import both need a Wi-Fi connection, and without one only a toast is
				// shown and nothing starts.
				if(CommonUnit.isWifiConnect(getActivity())){  
					new ZipPackTask().execute();
				}else{
					 CommonUnit.toastShow(getActivity(), R.string.err_network_ont_wifi);
				}
				
			}
		});
		
		mPutInDataLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(CommonUnit.isWifiConnect(getActivity())){  
					mPutInDataUnit.searchDevice();
				}else{
					 CommonUnit.toastShow(getActivity(), R.string.err_network_ont_wifi);
				}
			}
		});
		
		mInstructionsLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toWebActivity("http://vendor.example:3008/help_online.html");
			}
		});
	}
	/**
	 * Starts the activity with no extras and then sets the roll_up and roll transition, which has
	 * to come right after startActivity to apply to it.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);

	}
	/**
	 * Opens WebActivity at url, with the user notebook string passed as INTENT_ACTION.
	 */
	private void toWebActivity(String url){
		Intent intent = new Intent();
		intent.setClass(getActivity(), WebActivity.class);
		intent.putExtra("INTENT_ACTION", getString(R.string.more_user_notework));
		intent.putExtra("INTENT_URL", url);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);

	}

	/**
	 * 设置是否震动
	 */
	public void setVibrate() {
		// Flips the stored vibrate flag and shows the new state: when enabled it turns to
		// btn_unenable and false, when disabled to btn_enable and true. initView uses the same
		// flag-to-drawable mapping at startup.
		if (mSettingUnit.sendCodeVibrate()) {
			mShakeButton.setBackgroundResource(R.drawable.btn_unenable);
			mSettingUnit.setSendCodeVibrate(false);
		} else {
			mShakeButton.setBackgroundResource(R.drawable.btn_enable);
			mSettingUnit.setSendCodeVibrate(true);
		}
	}

	private void initView() {
		if (mSettingUnit.sendCodeVibrate()) {
			mShakeButton.setBackgroundResource(R.drawable.btn_enable);
		} else {
			mShakeButton.setBackgroundResource(R.drawable.btn_unenable);
		}

	}

	private String getWifiSSID() {
		WifiManager wifi = (WifiManager) getActivity().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The leading space separates the SSID from the Wi-Fi label it follows in the export
		// dialog title; Android's getSSID may return the name wrapped in quotes.
		return " " + info.getSSID().toString();
	}

	class ZipPackTask extends AsyncTask<Void, Void, Void> {
		MyProgressDialog myProgressDialog;
		/**
		 * Set by the progress dialog's cancel listener on the main thread and read in
		 * onPostExecute to skip the export. Cancelling does not interrupt creatZipFile, which runs
		 * to the end either way.
		 */
		boolean cancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(getActivity());
			myProgressDialog.setMessage(R.string.data_compressing);
			myProgressDialog.show();
			myProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancel = true;
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread, and its return value is unused, since finishing alone
			// triggers onPostExecute.
			mPutOutDataUnit.creatZipFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (!cancel) {
				// The HTTP service keeps running until the dialog's only button calls
				// stopHttpService, and because the dialog is not cancelable, the back key cannot
				// close it.
				mPutOutDataUnit.startHttpService();

				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(getString(R.string.wifi) + getWifiSSID());
				dialog.setMessage(R.string.put_out_dataing);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPutOutDataUnit.stopHttpService();
							}
						});
				dialog.show();
			}

		}
	}
}
