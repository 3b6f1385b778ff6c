/*
 * Shows and edits the settings of the device held in RmtApplaction.mControlDevice, using the
 * cached query result taken from that device in onCreate. Each switch sends one JSON command
 * through the shared mJsonScoketAccessor. Only when the device confirms does the handler write the
 * new value into mM1QueryDeviceInfoResult and call initView, which redraws every switch from that
 * cached object. The lock switch goes through RmtApplaction.mNetUnit instead and saves the device
 * to the database. The background image can come from three sources, all funnelled through
 * CropActivity before it is saved; onResume refreshes the name, icon and linked SSID.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1APInfo;
import com.norvidor.honyar.net.data.M1BaseCommandParam;
import com.norvidor.honyar.net.data.M1ConnectionPlayParam;
import com.norvidor.honyar.net.data.M1GetAPInfoReslut;
import com.norvidor.honyar.net.data.M1QueryDeviceInfoResult;
import com.norvidor.honyar.net.data.M1SetVoiceParam;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class M1MoreSetActivity extends TitleActivity{

	private SettingUnit mSettingUnit;
	private ImageView mDeviceLockEnable;
	private ImageView mCreateShortCutView;
	private ImageView mDeviceIconView;
	private TextView mDeviceNameText;
	private TextView mLinkSSIDView;
	private ImageView mTFShareEnableView;
	private ImageView mVoicePromptView;
	private TextView mTFHintView;
	private ImageView mConnectionPlayView;
	private ImageView mSleepModeView;
	private RelativeLayout mDeviceInfoLayout;
	private RelativeLayout mConnectioinPlayLayout;
	private RelativeLayout mFirmwareUpdateLayout;
	private RelativeLayout mBackgroundLayout;
	private RelativeLayout mSSIDLayout;
	private LinearLayout mTFShareHintLayout;
	private View mTFShareLineView;
	/**
	 * Holds the same object reference as RmtApplaction.mControlDevice, so the lock change made
	 * here is seen by any other code holding that reference.
	 */
	private ManageDevice mControlDevice;
	private JSONScoketAccessor mJsonScoketAccessor;
	/**
	 * The single in-memory copy of device state that the click listeners read to compute the next
	 * value and that initView draws from; it changes only after a successful device reply.
	 */
	private M1QueryDeviceInfoResult mM1QueryDeviceInfoResult;
	private BitmapUtils mBitmapUtils;
	/**
	 * Compared against resultCode in onActivityResult; 0 is the value of Activity.RESULT_CANCELED,
	 * so cancelled pickers return early.
	 */
	private static final int NONE = 0;
	/**
	 * PHOTOHRAPH, PHOTOZOOM and MASTERPLATE are request codes for the three image sources; the
	 * first two lead to CropActivity, which reports back under PHOTO_CODE.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3;// 结果
	private static final int MASTERPLATE = 4;// 模板
	/**
	 * The camera writes to this name under Settings.CACHE_PATH, and onActivityResult reads the
	 * same name back, so both places must keep using this field.
	 */
	private String mTempImage = "temp_image.png";
	/**
	 * Stays null until the get-networkinfo reply arrives from queryLinkSSID, so the SSID screen
	 * can receive a null extra if it is opened first.
	 */
	private M1GetAPInfoReslut mM1GetAPInfoReslut;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_more_set_layout);
        setBackVisible(R.drawable.m1_back,R.color.m1_orange);
        setTitle(R.string.more_set,R.color.black);
        setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
        mSettingUnit = new SettingUnit(M1MoreSetActivity.this);
        mControlDevice = RmtApplaction.mControlDevice;
        // Dereferences getM1Info() directly, so the controlled device must already carry its query
        // result before this screen opens.
        mM1QueryDeviceInfoResult = mControlDevice.getM1Info().getM1QueryDeviceInfoResult();
        mJsonScoketAccessor = new JSONScoketAccessor(M1MoreSetActivity.this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(M1MoreSetActivity.this);
        // findView must run first because setListener and initView both use the views it assigns.
        findView();
        setListener();
        initView();
    }

	private void findView(){
		mDeviceInfoLayout = (RelativeLayout)findViewById(R.id.device_info_layout);
		mFirmwareUpdateLayout = (RelativeLayout)findViewById(R.id.set_firmware_update_layout);
		mBackgroundLayout = (RelativeLayout)findViewById(R.id.background_layout);
		mTFShareHintLayout = (LinearLayout)findViewById(R.id.tf_hint_layout);
		mSSIDLayout = (RelativeLayout)findViewById(R.id.ssid_layout);
		mConnectioinPlayLayout = (RelativeLayout)findViewById(R.id.m1_connection_play_layout);
		mDeviceLockEnable = (ImageView)findViewById(R.id.btn_device_lock_enable);
		mCreateShortCutView = (ImageView)findViewById(R.id.create_shortcut);
		mDeviceIconView = (ImageView)findViewById(R.id.device_icon);
		mTFShareEnableView = (ImageView)findViewById(R.id.tf_share_enable);
		mVoicePromptView = (ImageView)findViewById(R.id.voice_prompt_enable);
		mConnectionPlayView = (ImageView)findViewById(R.id.connection_play_enable);
		mSleepModeView = (ImageView)findViewById(R.id.btn_sleep_mode_enable);
		mDeviceNameText = (TextView)findViewById(R.id.device_name);
		mLinkSSIDView = (TextView)findViewById(R.id.link_ssid_view);
		mTFHintView = (TextView)findViewById(R.id.tf_share_hint);
		mTFShareLineView = findViewById(R.id.tf_share_line_view);
	}
	
	private void setListener(){
		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				deviceLock();
			}
		});
		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(EditDeviceActivity.class);
			}
		});
		mCreateShortCutView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				createShort();
			}
		});
		mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(M1VersionActivity.class);
			}
		});
		mTFShareEnableView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// An sd value of 1 blocks the share switch in both directions and shows the card
				// warning instead.
				if(mM1QueryDeviceInfoResult.getSd()==1){
					CommonUnit.toastShow(M1MoreSetActivity.this,R.string.warn_sdcard_miss);
				}else{
					// Turning sharing on is refused when the device's net state is anything other
					// than 1; turning it off (current value 1) is always sent.
					int state = BlNetworkUnit.getDeviceNetState(mControlDevice.getDeviceMac());
					if(state!=1&&mM1QueryDeviceInfoResult.getTFShare()==0){
						CommonUnit.toastShow(M1MoreSetActivity.this,R.string.tf_share_local);
					}else{
						// Flips the cached value: 1 sends 0, and any other value sends 1.
						setTFShare(mM1QueryDeviceInfoResult.getTFShare()==1?0:1);
					}
				}
			}
		});
		mSleepModeView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setSleepMode(mM1QueryDeviceInfoResult.getSleepMode()==1?0:1);
			}
		});
		mVoicePromptView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setVoiceRemaind(mM1QueryDeviceInfoResult.getVoiceRemaind()==1?0:1);
			}
		});
		mConnectionPlayView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setConnectionPlay(mM1QueryDeviceInfoResult.getConnectionPlay()==1?0:1);
			}
		});
		mBackgroundLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				showSetBrackGroudAlert();
			}
		});
		mSSIDLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(M1MoreSetActivity.this, M1SSIDListActivity.class);
				intent.putExtra("INTENT_ACTION", mM1GetAPInfoReslut);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
	}
	
	/**
	 * Sends TFShare with the requested value; a null result or any code other than 200 shows a
	 * network toast and leaves the cache and switch unchanged.
	 */
	private void setTFShare(final int TFShare) {
		M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
		m1SetVoiceParam.setCommand("TFShare");
		m1SetVoiceParam.setValue(TFShare);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		mJsonScoketAccessor.execute(mControlDevice, m1SetVoiceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
			
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResult result = (HttpBaseResult)resultObject;
				if(result==null||result.getCode()!=200){
					CommonUnit.toastShow(M1MoreSetActivity.this,  R.string.err_network);
				}else{
					mM1QueryDeviceInfoResult.setTFShare(TFShare);
					initView();
				}
			}
		});
	}

	/**
	 * Same request and update pattern as setTFShare, using the voiceRemaind command.
	 */
	private void setVoiceRemaind(final int voiceRemaind) {
		M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
		m1SetVoiceParam.setCommand("voiceRemaind");
		m1SetVoiceParam.setValue(voiceRemaind);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		mJsonScoketAccessor.execute(mControlDevice, m1SetVoiceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
			
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResult result = (HttpBaseResult)resultObject;
				if(result==null||result.getCode()!=200){
					CommonUnit.toastShow(M1MoreSetActivity.this,  R.string.err_network);
				}else{
					mM1QueryDeviceInfoResult.setVoiceRemaind(voiceRemaind);
					initView();
				}
			}
		});
	}
	
	/**
	 * Same pattern again, but built with M1ConnectionPlayParam and the ConnectionPlay command.
	 */
	private void setConnectionPlay(final int connectionPlay){
		M1ConnectionPlayParam m1ConnectionPlayParam = new M1ConnectionPlayParam();
		m1ConnectionPlayParam.setCommand("ConnectionPlay");
		m1ConnectionPlayParam.setValue(connectionPlay);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		mJsonScoketAccessor.execute(mControlDevice, m1ConnectionPlayParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
			
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResult result = (HttpBaseResult)resultObject;
				if(result==null||result.getCode()!=200){
					CommonUnit.toastShow(M1MoreSetActivity.this,  R.string.err_network);
				}else{
					mM1QueryDeviceInfoResult.setConnectionPlay(connectionPlay);
					initView();
				}
			}
		});
	}

	/**
	 * Same pattern with the sleepMode command; unlike the other setters, it does not set a
	 * progress message before executing.
	 */
	private void setSleepMode(final int sleepMode) {
		M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
		m1SetVoiceParam.setCommand("sleepMode");
		m1SetVoiceParam.setValue(sleepMode);
		mJsonScoketAccessor.execute(mControlDevice, m1SetVoiceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
			
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResult result = (HttpBaseResult)resultObject;
				if(result==null||result.getCode()!=200){
					CommonUnit.toastShow(M1MoreSetActivity.this,  R.string.err_network);
				}else{
					mM1QueryDeviceInfoResult.setSleepMode(sleepMode);
					initView();
				}
			}
		});
	}
	
	private <T> void toActivity(Class<T> clazz){
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private void deviceLock(){
		// Flips the stored lock state: 1 becomes 0, and any other value becomes 1.
		final int lockState = mControlDevice.getDeviceLock()==1?0:1;
		// The update request carries the current MAC and name together with the new lock value, so
		// the name is re-sent unchanged.
		String sendDataString = BLNetworkParser.updateDevice(mControlDevice.getDeviceMac(), mControlDevice.getDeviceName(), lockState);
		RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
			
			// Kept as a field of the callback so onPostExecute can dismiss the dialog that
			// onPreExecute created.
			MyProgressDialog myProgressDialog;
			
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(M1MoreSetActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult resultData =BLNetworkParser.getByteResult(mControlDevice, returnMSG);
				// Code 0 means success. The in-memory device is updated before the database write,
				// so if createOrUpdate throws, the screen still shows the new state and the error
				// is only logged.
				if(resultData!=null&&resultData.getCode()==0){
					mControlDevice.setDeviceLock(lockState);
					try {
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						dao.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
				}else{
					// A parsed reply with a non-zero code is turned into a message by
					// ErrCodeParseUnit; an unparsable or missing reply gets the generic network
					// error.
					if(resultData!=null){
						CommonUnit.toastShow(M1MoreSetActivity.this, ErrCodeParseUnit.parser(M1MoreSetActivity.this,resultData.getCode()));
					}else{
						CommonUnit.toastShow(M1MoreSetActivity.this, R.string.err_network);
					}
				}
			}
		});
	}
	
	private void createShort(){
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			// Acts as a toggle: when createShortcut returns false, the existing shortcut for this
			// MAC and type 0 is deleted.
			if(!shortcutDataDao.createShortcut(mControlDevice.getId(), 0, 
					mControlDevice.getDeviceMac(), mControlDevice.getDeviceName())){
				shortcutDataDao.deleteShortcutByMac(mControlDevice.getDeviceMac(), 0);
			}
			
			// The switch image is taken from a fresh database check rather than from the branch
			// above, so it matches what was actually stored.
			if(shortcutDataDao.shortcutExist(mControlDevice.getId(), 0, mControlDevice.getDeviceMac())){
				mCreateShortCutView.setImageResource(R.drawable.switch_on_common);
			}else{
				mCreateShortCutView.setImageResource(R.drawable.switch_off_common);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from onCreate and after every confirmed change, and redraws all switches from
	 * mControlDevice, mM1QueryDeviceInfoResult and the shortcut table.
	 */
	private void initView(){
		if(mControlDevice.getDeviceLock()==1){
			mDeviceLockEnable.setImageResource(R.drawable.switch_on_common);
		}else{
			mDeviceLockEnable.setImageResource(R.drawable.switch_off_common);
		}
		if(mM1QueryDeviceInfoResult.getSleepMode()==1){
			mSleepModeView.setImageResource(R.drawable.switch_on_common);
		}else{
			mSleepModeView.setImageResource(R.drawable.switch_off_common);
		}
		if(mM1QueryDeviceInfoResult.getTFShare()==1){
			mTFShareEnableView.setImageResource(R.drawable.switch_on_common);
			mTFShareHintLayout.setVisibility(View.VISIBLE);
			// The LAN-IP lookup returns its JSON string directly to this method. Only a reply with
			// code 0 updates the hint with its lan_ip value; a null reply or any other code leaves
			// the hint's earlier text.
			String  result = RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.deviceLanIp(mControlDevice.getDeviceMac()));
			if(result!=null){
				 JsonParser parser = new JsonParser();
				 JsonObject out = parser.parse(result).getAsJsonObject();
				 int code = out.get("code").getAsInt();
				 if(code==0){
					 mTFHintView.setText(getString(R.string.format_tf_share_hint,
							 out.get("lan_ip").getAsString()));
				 }
			}
			// With the hint showing, the divider runs full width (left margin 0); with it hidden,
			// the margin is 10 dp converted to pixels.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTFShareLineView.getLayoutParams();  
			lp.leftMargin = 0;
			mTFShareLineView.setLayoutParams(lp);  
		}else{
			mTFShareEnableView.setImageResource(R.drawable.switch_off_common);
			mTFShareHintLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTFShareLineView.getLayoutParams();  
			lp.leftMargin = CommonUnit.dip2px(M1MoreSetActivity.this, 10);
			mTFShareLineView.setLayoutParams(lp);  
		}
		if(mM1QueryDeviceInfoResult.getVoiceRemaind()==1){
			mVoicePromptView.setImageResource(R.drawable.switch_on_common);
		}else{
			mVoicePromptView.setImageResource(R.drawable.switch_off_common);
		}
		// Connection play is only supported from firmware version 71
		int version = mSettingUnit.getM1LocalVersion(mControlDevice.getDeviceMac());
		// For example, a stored version of 70 hides the whole connection-play row, while 71 shows
		// it and sets the switch from the cached value.
		if(version>=71){
			mConnectioinPlayLayout.setVisibility(View.VISIBLE);
			if(mM1QueryDeviceInfoResult.getConnectionPlay()==1){
				mConnectionPlayView.setImageResource(R.drawable.switch_on_common);
			}else{
				mConnectionPlayView.setImageResource(R.drawable.switch_off_common);
			}
		}else{
			mConnectioinPlayLayout.setVisibility(View.GONE);
		}
		// The shortcut switch is read from the database here as well, so it is also correct on
		// first display.
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			if(shortcutDataDao.shortcutExist(mControlDevice.getId(), 0, mControlDevice.getDeviceMac())){
				mCreateShortCutView.setImageResource(R.drawable.switch_on_common);
			}else{
				mCreateShortCutView.setImageResource(R.drawable.switch_off_common);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three list entries map by index to gallery template, camera and system picker; any other
	 * index does nothing.
	 */
	private void showSetBrackGroudAlert(){
		BLListAlert.showAlert(M1MoreSetActivity.this, 
				null, getResources().getStringArray(R.array.change_icon_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// 搜索图片
							initGallery();
							break;
						case 1:
							// 照相机拍照
							initCamera();
							break;
						case 2:
							// 从系统图库选择
							starrtToImage();
							break;
						default:
							break;
						}
					}
				});
	}
	

	private void initGallery() {// 图库
		Intent intent = new Intent();
		intent.setClass(M1MoreSetActivity.this, M1GalleryActivity.class);
		startActivityForResult(intent, MASTERPLATE);
	}

	/**
	 * Because the photo is written to a known file, the result handler does not need the returned
	 * data intent for this source.
	 */
	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Settings.CACHE_PATH, mTempImage)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	private void starrtToImage() {
		// 打开图库
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// Handled before the null-data check because a camera started with EXTRA_OUTPUT may return
		// no data intent.
		if (requestCode == PHOTOHRAPH) {
			startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
		}
		if (data == null)
			return;
		// The system picker returns the chosen image as a content Uri, which is passed to the crop
		// screen instead of a path.
		if (requestCode == PHOTOZOOM) {
			Uri uri = data.getData();
			startPhotoZoom(uri, null);
		}
		// The crop screen returns a file path in the "data" extra. The bitmap is re-saved as the
		// device MAC plus ".png" under Settings.M1_PATA, and the shared BitmapUtils cache is
		// cleared so later loads read the new file.
		if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
			String path = Settings.M1_PATA+ File.separator + RmtApplaction.mControlDevice.getDeviceMac()+ ".png";
			String filePath = data.getStringExtra("data");
			Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(filePath));
			FileUtils.saveBitmapToFile(bitmap, path);
			BitmapUtils bitmapUtils = BitMapHelpUnit.getBitmapUtils(M1MoreSetActivity.this);
			bitmapUtils.clearCache();
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Callers pass either a Uri or a file path and null for the other, and CropActivity receives
	 * both extras along with the target size from Settings.
	 */
	public void startPhotoZoom(Uri uri, String filePath) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_CROP_X", Settings.P_WIDTH);
		intent.putExtra("INTENT_CROP_Y", Settings.P_HEIGHT);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", filePath);
		intent.setClass(this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on return from child screens, so a name changed in
		// EditDeviceActivity and the current network link are shown again.
		queryLinkSSID();
		initDeivceInfoView();
	}
	
	private void initDeivceInfoView(){
		mDeviceNameText.setText(mControlDevice.getDeviceName());
		// The icon file is named from the device MAC passed through CommonUnit.removeColon, plus
		// ".png", under Settings.DEVICE_ICON_PATH.
		mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH+File.separator+CommonUnit.removeColon(mControlDevice.getDeviceMac())+".png",
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						ImageView imageView = ((ImageView)container);
						imageView.setImageBitmap(bitmap);
					}

					// A failed load leaves whatever image the view already had.
					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						
					}
		});
	}
	
	/**
	 * Runs without a progress dialog because it fires on every resume. The reply is kept in
	 * mM1GetAPInfoReslut for the SSID list screen, even when it is not drawn.
	 */
	private void queryLinkSSID(){
		M1BaseCommandParam m1BaseCommandParam = new M1BaseCommandParam();
		m1BaseCommandParam.setCommand("get-networkinfo");
		mJsonScoketAccessor.setShowProgressDialog(false);
		mJsonScoketAccessor.execute(mControlDevice, m1BaseCommandParam, M1GetAPInfoReslut.class, new JSONScoketAccessor.AccessListener() {

			@Override
			public <T> void complete(T resultObject) {
				mM1GetAPInfoReslut = (M1GetAPInfoReslut) resultObject;
				if (mM1GetAPInfoReslut != null) {
					initSSIDLinkView(mM1GetAPInfoReslut);
				}
			}
		});
	}
	
	/**
	 * Shows the SSID of the first entry whose constatus is 1. If no entry has it, or the list is
	 * empty, the text keeps its previous value.
	 */
	private void initSSIDLinkView(M1GetAPInfoReslut apinfoResult) {
		List<M1APInfo> apInfoList = apinfoResult.getNetworkinfo();
		for (M1APInfo m1apInfo : apInfoList) {
			if(m1apInfo.getConstatus()==1){
				mLinkSSIDView.setText(m1apInfo.getSsid());
				break;
			}
		}
	}
}
