/*
 * A menu of the user's Xiami music with four rows. The album and collection rows open their own
 * screens and forward the bind source name and session token. The radio and song rows bind a play
 * list for the current control device directly, with the token in the URL. A header line shows the
 * bound source's display name, looked up using a stored version number for the control device.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.view.OnSingleClickListener;

public class XiamiMyMusicActivity extends TitleActivity {

	private String mBindSourceName;
	private String mToken;
	private TextView mSelectBoundView;
	private M1BoundUnit mM1BoundUnit;
	private RelativeLayout mMyRankLayout;//专辑
	private RelativeLayout mMyRadionLayout;
	private RelativeLayout mMyCollectLayout;
	private RelativeLayout mMyMusicLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_my_music_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.my_music, R.color.black);
		setTitleBackgroundColor(getResources().getColor(
				R.color.color_common_bg));
		// Both extras are needed later: getSoureName looks up the source name, and toActivity
		// passes both values on.
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mToken = getIntent().getStringExtra("INTENT_SENSOR");
		mM1BoundUnit = new M1BoundUnit(this);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);
		mMyRankLayout = (RelativeLayout) findViewById(R.id.layout_rank);//我的专辑
		mMyRadionLayout = (RelativeLayout) findViewById(R.id.layout_radio);//我的电台
		mMyCollectLayout = (RelativeLayout) findViewById(R.id.layout_collect);//我的收藏
		mMyMusicLayout = (RelativeLayout) findViewById(R.id.layout_my_music);//我的歌曲
	}

	private void initView() {
		mSelectBoundView.setText(getString(R.string.format_m1_bound_source,getString(R.string.music),getSoureName(mBindSourceName)));
	}

	/**
	 * Maps a source key to its display name. The key's index in M1Constat.SOURCE_ARRAY picks the
	 * entry in one of two name arrays, chosen by the device's stored version, where 71 or above
	 * uses the v71 array. If SOURCE_ARRAY[2] matches, the name at index 2 is returned, and an
	 * unknown key falls back to index 0. The key must not be null, and each name array needs an
	 * entry at every index of SOURCE_ARRAY that can match.
	 */
	private String getSoureName(String soucre){
		String[] soureNameArray=null;
		if(mApplication.mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice.getDeviceMac())>=71){
			soureNameArray = getResources().getStringArray(R.array.m1_source_v71_array);
		}else{
			soureNameArray = getResources().getStringArray(R.array.m1_source_array);	
		}
		int postion =0;
		for(int i=0;i<M1Constat.SOURCE_ARRAY.length;i++){
			if(soucre.equals(M1Constat.SOURCE_ARRAY[i])){
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}
	
	private void setListener() {
		mMyRankLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(XiamiMyAlbumActivity.class);
			}
		});
		mMyRadionLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-"
						+ getString(R.string.my_music));
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// The token is quoted in the URL, unlike numeric ids, so a token abc gives
				// XIAMI:{"feature":8,"token":"abc"}.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":8,\"token\":\"%1$s\"}",
						mToken));
				mM1BoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice,
						bindSoureInfo);
			}
		});
		mMyCollectLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(XiamiMyCollectActivity.class);
			}
		});
		mMyMusicLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-"
						+ getString(R.string.my_music));
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// Same as the radio row except for feature 9.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":9,\"token\":\"%1$s\"}",
						mToken));
				mM1BoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice,
						bindSoureInfo);
			}
		});
	}

	/**
	 * Starts the given screen with both extras copied under the keys the album and collection
	 * screens read.
	 */
	private <T> void toActivity(Class<T> clazz){
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		intent.putExtra("INTENT_ACTION",mBindSourceName);
		intent.putExtra("INTENT_SENSOR",mToken);
		startActivity(intent);
	}
}
