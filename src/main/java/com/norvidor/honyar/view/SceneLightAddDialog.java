/*
 * Shows a bottom-anchored dialog with brightness and color-temperature sliders that drive a light
 * live. Releasing either slider sends the current pair of values, with scene code 8 and switch
 * code 1, through setNewLight. setNewLight wraps a command for the application's control device,
 * sends it, and on a zero result code copies the values into that device. The slider values live
 * in static fields, so every dialog shares one pair.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.google.gson.Gson;

public class SceneLightAddDialog {

	private static BLHonyarDataParse mBLHonyarDataParse;
	/**
	 * Current slider values in device units, seeded by showAlert and rescaled from progress on
	 * each change.
	 */
	private static int colorTemp = 0;
	private static int bright = 0;
	private static ManageDevice mControlDevice;
	private static Context mContext;
	private static DataSendUtils mDataSendUtils;
	private static Gson mGson;
	public static final int YES = 0;
	public static final int NO = 1;

	private SceneLightAddDialog() {

	}

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}
	
	public interface MySeekBarSelect{
		void moveControlSeekBar(int serialNumber, final SeekBar seekBarView, int progress, boolean fromUser);
	}
	
	public interface MyBtnOnClick{
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, MyBtnOnClick doBtnOnclick,
			MySeekBarSelect doSeekBarClick,  int mColor, int mBright) {

		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_scenelight_add, null);

		// A minimum width far beyond any screen makes the layout stretch as wide as the dialog
		// window allows.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);

		ImageButton btnCacel = (ImageButton) layout.findViewById(R.id.btn_arrow_down);
		Button btnSaveScene = (Button) layout.findViewById(R.id.btn_save_scene);
		SeekBar brightSeek = (SeekBar) layout.findViewById(R.id.seekBar_light);
		SeekBar colorTempSeek = (SeekBar) layout.findViewById(R.id.seekBar_color);
		
		// Device values map to progress by dividing by 9.9, so 990 becomes 100; progress maps back
		// by multiplying by 9.99, so 100 becomes 999. Progress is set before any listener is
		// attached, so no change callback fires here, and the fields are seeded directly below.
		brightSeek.setProgress((int)(mBright/9.9));
		colorTempSeek.setProgress((int)(mColor/9.9));
		bright = mBright;
		colorTemp = mColor;

		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		btnSaveScene.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the save button's view id, not YES or NO, then closes the dialog.
				doBtnOnclick.onClick(v.getId());
				dlg.dismiss();
			}
		});

		brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends both values only on release rather than on every progress step, so one
				// command goes out per drag.
				LightSceneData data = new LightSceneData();
				data.setBright(bright);
				data.setColorTemp(colorTemp);
				data.setSceneCode(8);
				setNewLight(data, 1, context);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The caller receives raw progress, while bright holds the scaled device value.
				doSeekBarClick.moveControlSeekBar(0, seekBar, progress, fromUser);
				bright = (int) (progress*9.99);
				Log.e("qwer", "bright= "+bright);
			}
		});

		colorTempSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LightSceneData data = new LightSceneData();
				data.setBright(bright);
				data.setColorTemp(colorTemp);
				data.setSceneCode(8);
				setNewLight(data, 1, context);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				colorTemp = (int) (progress *9.99);
				Log.e("qwer", "colorTemp= "+colorTemp);
				doSeekBarClick.moveControlSeekBar(1, seekBar, progress, fromUser);
			}
		});

		// Bottom gravity and 0.9 alpha place a slightly translucent sheet at the screen bottom;
		// tapping outside it or pressing back dismisses it.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.alpha = 0.9f;
		lp.gravity = Gravity.BOTTOM;
		dlg.getWindow().setAttributes(lp);
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;

	}

	/**
	 * Sends turnOnOffLight(colorTemp, bright, sceneCode, switchCode) to
	 * RmtApplaction.mControlDevice, showing a progress dialog in onPreExecute and dismissing it in
	 * onPostExecute. Device state is updated only on a reply with code 0. Any other code is shown
	 * as a toast with the message from ErrCodeParseUnit.parser, and a null result as a network
	 * error toast.
	 */
	protected static void setNewLight(final LightSceneData NewSldata, final int switchCode, final Context mContext) {
		// Stored in a static field that the reply callback reads later, so a newer call made
		// before the reply arrives changes which device gets updated.
		mControlDevice = RmtApplaction.mControlDevice;
		mBLHonyarDataParse = new BLHonyarDataParse();
		String sendData = BLNetworkParser.setData(
				mControlDevice, mBLHonyarDataParse.turnOnOffLight(
						NewSldata.getColorTemp(), NewSldata.getBright(), NewSldata.getSceneCode(), switchCode));
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.show();

			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					mControlDevice.setHonyarNewLight_bright(NewSldata.getBright());
					mControlDevice.setHonyarNewLight_colorTemp(NewSldata.getColorTemp());
					mControlDevice.setHonyarNewLight_sceenMode(NewSldata.getSceneCode());
					mControlDevice.setHonyarNewLight_switchCode(switchCode);

				} else {
					if (result != null) {
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit.parser(mContext,
										result.getCode()));
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}
			}

		});

	}

}
