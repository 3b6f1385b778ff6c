/*
 * Adds or edits a custom net radio entry. An M1NetRadioInfo passed in as a serializable extra
 * prefills the name and URL fields; without one, a new record is made on save. The Save title
 * button checks that both fields have text, then stores the name, the address and the CUSTOM
 * channel type through createOrUpdate and goes back.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.dao.M1NetRadioInfoDao;
import com.norvidor.honyar.db.data.M1NetRadioInfo;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;

public class M1AddCustomRadioActivity extends TitleActivity{
	private EditText mRadioNameView;
	private EditText mRadioUrlView; 
	private M1NetRadioInfo m1NetSourceInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_add_custom_radio_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.add_radio_address, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		// Null when adding a new radio. When non-null, the same object is changed and written back
		// on save.
		m1NetSourceInfo = (M1NetRadioInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mRadioNameView = (EditText) findViewById(R.id.radio_name_view);
		mRadioUrlView= (EditText) findViewById(R.id.radio_url_view);
	}
	
	private void setListener() {
		setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (checkInputMessage()) {
					saveRadio();
				}
			}
		});
	}
	
	private void initView() {
		if (m1NetSourceInfo!=null) {
			mRadioNameView.setText(m1NetSourceInfo.getChannelName());
			mRadioUrlView.setText(m1NetSourceInfo.getChannelAddress());
		}
	}


	private void saveRadio() {
		try {
			M1NetRadioInfoDao m1NetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
			if (m1NetSourceInfo == null) {
				m1NetSourceInfo = new M1NetRadioInfo();
			}
			m1NetSourceInfo.setChannelName(mRadioNameView.getText().toString());
			// The typed name fills both the channel name and the English channel name.
			m1NetSourceInfo.setChannelEnName(mRadioNameView.getText().toString());
			m1NetSourceInfo.setChannelAddress(mRadioUrlView.getText().toString());
			m1NetSourceInfo.setChannelType(M1Constat.NetRadioId.CUSTOM);
			// createOrUpdate lets one path serve both adding a record and editing one.
			m1NetRadioInfoDao.createOrUpdate(m1NetSourceInfo);
			// On a SQLException neither back nor the success toast runs, so the form stays open.
			back();
			CommonUnit.toastShow(this, R.string.save_success);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Checks the name first, so with both fields empty only the name prompt is shown. Returns true
	 * only when both fields have text. Nothing is trimmed, so spaces count as text.
	 */
	private boolean checkInputMessage() {
		if (TextUtils.isEmpty(mRadioNameView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.input_radio_name);
		}else if (TextUtils.isEmpty(mRadioUrlView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.input_radio_url);
		}else {
			return true;
		}
		return false;
	}

}
