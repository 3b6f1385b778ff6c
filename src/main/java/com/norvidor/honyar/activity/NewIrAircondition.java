/*
 * Controls an infrared air conditioner through a networked hub. onCreate reads the device
 * descriptor and the saved name, then runs findview, initview and setListener in that order.
 * initview restores the last state from the irlaststate table into shared fields such as temp,
 * module, speed, the swing values and the power flag. Each button handler changes those fields and
 * calls getirdata, which builds the IR code through IrData, saves the state with updata_laststate,
 * and passes the code through senddata, parseStringToByte and controlEair to the hub. Version 01
 * and version 03 codes use different mode values and different code lookups.
 */
package com.norvidor.honyar.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.IrData;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.calvirio.sdk.IrDatabaseHelper;
import com.calvirio.sdk.utils.Logger;

import org.json.JSONException;

public class NewIrAircondition extends FragmentActivity {
	private String								TAG			= "NewIrAircondition";
	private TextView							title;
	private ImageButton							backBtn;
	private ImageButton							menuBtn;
	private ImageButton							onoffBtn;
	private ImageButton							windleft_rightBtn;
	private ImageButton							windup_downBtn;
	private TextView							tempview;
	private Button								temp_add;
	private Button								temp_enadd;
	private Button								air_module;
	private Button								speed_addBtn;
	private Button								speed_enaddBtn;
	private ImageView							moduleview;
	private ImageView							wind_leftrightview;
	private ImageView							wind_updownview;
	private ImageView							wind_speedview;
	private LinearLayout						share_mask;
	private IrData								mIrdata;
	
	/**
	 * Set when the instance is created, so it refers to this activity; rename passes it to the
	 * edit dialog.
	 */
	private Context								mContext	= NewIrAircondition.this;
	private IrDatabaseHelper					dbHelper;
	
	/**
	 * Temperature in degrees. The plus and minus buttons keep it within 16 to 30, and a saved
	 * irlaststate row replaces the default of 26.
	 */
	private int									temp		= 26;
	/**
	 * Version 01 codes use two-letter values that start with a, and version 03 codes use one
	 * letter; initview picks ar or r as the default.
	 */
	private String								module		= "";				// a自动三种风速自动上下摆风及制冷制热除湿转换，r制冷，h制热，d抽湿，w送风
	private String								speed		= "s0";				// 0自动，1低风，2中风，3高风
	private String								updown_wind	= "u1";				// 1 上下摆风 0关闭上下摆风
	private boolean								up_open		= false;			// 根据这个状态来判断没有摆风的时候，点击摆风按钮是打开摆风还是关闭摆风
	private String								leftright_wind	= "l1";			// 1 左右摆风 0关闭摆风
	private boolean								left_open	= false;			// 根据这个状态来判断没有摆风的时候，点击摆风按钮是打开摆风还是关闭摆风
	private String								sleep		= "p0";				// sleep不需要
	/**
	 * Power state as text, as stored in irlaststate. initview turns 0 or 1 into ison, and
	 * getirdata sets it from ison again before saving.
	 */
	private String								Ison		= "0";
	/**
	 * Set to 1 when Ir_meth is 03, and replaced by the saved isspecial column for version 03. When
	 * it is 1, the swing buttons send only the swing part of the code.
	 */
	private String								Isspecial	= "0";
	private boolean								ison		= false;
	private boolean								no_updown	= true;				// 没有上下摆风
	private boolean								no_leftright= true;				// 没有左右摆风
	
	/**
	 * Descriptor from the Ir_data intent extra. Its name, version and method choose the code, and
	 * its model number goes into every frame built in senddata.
	 */
	private LightSceneData						Ir_info;
	private String								Name;
	private String								Version;
	private String								Ir_meth;
	private String								Zip;
	
	protected RmtApplaction						mApplication;
	private ManageDevice						mControlDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircondition_control_layout);
		// Copied once here. controlEair sends to this device, while the reply is parsed against
		// the application's current device.
		mControlDevice = RmtApplaction.mControlDevice;
		
		Intent intent = getIntent();
		// The extra must be present; if it is missing, Ir_info is null and the getName call below
		// throws.
		Ir_info = (LightSceneData) intent.getSerializableExtra("Ir_data");
		Zip = "01";
		
		Name = Ir_info.getName();
		Version = Ir_info.getIr_version();
		Ir_meth = Ir_info.getIr_meth();
		
		mIrdata = new IrData();
		// Opens IrData.db at schema version 3, and this first getWritableDatabase call creates or
		// upgrades it before any query runs.
		dbHelper = new IrDatabaseHelper(NewIrAircondition.this, "IrData.db", null, 3);
		dbHelper.getWritableDatabase();
		// The hub's AC (one a hub) keeps its irdata and irlaststate rows under the name it was added with.
		Cursor added = dbHelper.getWritableDatabase().rawQuery("select Irname from irdata where mac=? and Irtype=?",
				new String[] { mControlDevice.getDeviceMac() + 3, "7" });
		// moveToLast takes the last matching row, so with several matches the last name returned
		// wins. With no match, Name keeps the intent value, and every later query and update uses
		// Name as its key.
		if (added.moveToLast()) Name = added.getString(0);
		added.close();
		Log.i(TAG, "VERSION:" + Version);
		// Views must be bound before initview fills them and before setListener attaches the
		// handlers.
		findview();
		initview();
		setListener();
	}
	
	private void findview() {
		title = (TextView) findViewById(R.id.text_title1);
		backBtn = (ImageButton) findViewById(R.id.btn_back1);
		menuBtn = (ImageButton) findViewById(R.id.btn_more1);
		
		onoffBtn = (ImageButton) findViewById(R.id.aircondition_onoff);
		windleft_rightBtn = (ImageButton) findViewById(R.id.aircondition_speed_leftright);
		windup_downBtn = (ImageButton) findViewById(R.id.aircondition_speed_updown);
		tempview = (TextView) findViewById(R.id.aircondition_temp);
		temp_add = (Button) findViewById(R.id.aircondition_temp_add);
		temp_enadd = (Button) findViewById(R.id.aircondition_temp_enadd);
		air_module = (Button) findViewById(R.id.aircondition_model);
		speed_addBtn = (Button) findViewById(R.id.aircondition_speed_add);
		speed_enaddBtn = (Button) findViewById(R.id.aircondition_speed_enadd);
		moduleview = (ImageView) findViewById(R.id.model_view);
		wind_leftrightview = (ImageView) findViewById(R.id.speed_leftright);
		wind_updownview = (ImageView) findViewById(R.id.speed_updown);
		wind_speedview = (ImageView) findViewById(R.id.speed_select);
		share_mask = (LinearLayout) findViewById(R.id.share_mask);
	}
	
	private void initview() {
		// Names longer than 12 characters are cut to 12 plus an ellipsis, and the menu button is
		// hidden, so rename cannot be opened for them.
		if (Name.length() > 12) {// 名字过长
			title.setText(Name.substring(0, 12) + "...");
			menuBtn.setVisibility(View.INVISIBLE);
		} else {
			title.setText(Name);
		}
		// Defaults used when no state is saved: version 01 starts in ar and version 03 in r. Other
		// versions leave module empty, so no mode label is set below.
		if (Version.equals("01")) {
			module = "ar";
		} else if (Version.equals("03")) {
			module = "r";
		}
		if (Ir_meth.equals("03")) {
			Isspecial = "1";
		} else if (Ir_meth.equals("02")) {
			Isspecial = "0";
		}
		
		Logger.i(TAG, "Isspecial:" + Isspecial);
		// The loop leaves the values of the last row. The temp column must hold a decimal integer
		// or parseInt throws. Version 01 restores only temperature, mode and power.
		if (Version.equals("01")) {// 查询数据库laststate,模式
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from irlaststate" + " where Irname=?", new String[] { Name });
			if (cursor.moveToFirst()) {
				do {
					temp = Integer.parseInt(cursor.getString(cursor.getColumnIndex("temp")));
					module = cursor.getString(cursor.getColumnIndex("module"));
					Ison = cursor.getString(cursor.getColumnIndex("ison"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else if (Version.equals("03")) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from irlaststate" + " where Irname=?", new String[] { Name });
			if (cursor.moveToFirst()) {
				do {
					temp = Integer.parseInt(cursor.getString(cursor.getColumnIndex("temp")));
					module = cursor.getString(cursor.getColumnIndex("module"));
					speed = cursor.getString(cursor.getColumnIndex("speed"));
					updown_wind = cursor.getString(cursor.getColumnIndex("updown_wind"));
					leftright_wind = cursor.getString(cursor.getColumnIndex("leftright_wind"));
					Ison = cursor.getString(cursor.getColumnIndex("ison"));
					// The saved isspecial value replaces the one derived from Ir_meth in the step
					// above.
					Isspecial = cursor.getString(cursor.getColumnIndex("isspecial"));
				} while (cursor.moveToNext());
			}
			cursor.close();
			// Swing support is found by counting stored codes whose Irdata text contains u or l.
			// SQLite LIKE ignores ASCII case by default, so upper-case letters are counted too.
			if (Isspecial.equals("0")) {
				SQLiteDatabase db1 = dbHelper.getWritableDatabase();
				Cursor cursor1 = db1.rawQuery("select * from " + "irdata" + " where Irname=?"
						+ " and Irdata"+" like '%u%'", new String[] { Name });
				int updownCount = cursor1.getCount();
				cursor1.close();
				
				SQLiteDatabase db2 = dbHelper.getWritableDatabase();
				Cursor cursor2 = db2.rawQuery("select * from " + "irdata" + " where Irname=?" + " and Irdata"+" like '%l%'", new String[] { Name });
				int leftrightCount = cursor2.getCount();
				cursor2.close();
				
				// && binds tighter than ||, so this reads as both counts nonzero, or Ir_meth equal
				// to 02. Method 02 enables both swings even when no codes match.
				if (updownCount != 0 && leftrightCount != 0 || Ir_meth.equals("02")) {// 上下摆风，左右摆风都存在
					no_updown = false;
					no_leftright = false;
				} else if (updownCount != 0 && leftrightCount == 0) {// 上下摆风存在，左右摆风不存在
					no_updown = false;
					no_leftright = true;
					leftright_wind = "";// 不存在的时候给和个空值
				} else if (updownCount == 0 && leftrightCount != 0) {// 上下摆风不存在，左右摆风存在
					no_updown = true;
					no_leftright = false;
					updown_wind = "";// 不存在的时候给和个空值
				} else if (updownCount == 0 && leftrightCount == 0) {// 上下摆风，左右摆风都不存在
					no_updown = true;
					no_leftright = true;
					updown_wind =  "";// 不存在的时候给和个空值
					leftright_wind =  "";// 不存在的时候给和个空值
				}
			} else if (Isspecial.equals("1")) {
				// Special codes always enable both swing buttons but start with empty swing
				// values. The click handlers treat an empty value as a toggle driven by up_open
				// and left_open.
				no_updown = false;
				no_leftright = false;
				updown_wind =  "";// 不存在的时候给和个空值
				leftright_wind =  "";// 不存在的时候给和个空值
			}

			// s0 in fan mode shows the low icon, because fan mode has no auto speed.
			if (speed.equals("s1")) {// 风速
				wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
			} else if (speed.equals("s2")) {
				wind_speedview.setImageResource(R.drawable.aircondition_speed_middle);
			} else if (speed.equals("s3")) {
				wind_speedview.setImageResource(R.drawable.aircondition_speed_high);
			} else if (speed.equals("s0")) {
				if (module.equals("w")) {
					wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
				} else {
					wind_speedview.setImageResource(R.drawable.aircondition_speed_auto);
				}
			}
			if (updown_wind.equals("u1")) {// 上下摆风
				wind_updownview.setVisibility(View.VISIBLE);
			} else if (updown_wind.equals("u0")||updown_wind.equals("")) {
				wind_updownview.setVisibility(View.INVISIBLE);
			}
			if (leftright_wind.equals("l1")) {// 左右摆风
				wind_leftrightview.setVisibility(View.VISIBLE);
			} else if (leftright_wind.equals("l0")||leftright_wind.equals("")) {
				wind_leftrightview.setVisibility(View.INVISIBLE);
			}
		} 
		if (Ison.equals("0")) {// 电源
			ison = false;
		} else if (Ison.equals("1")) {
			ison = true;
		}
		// When the power is off, the text shows -- and share_mask is made visible over the
		// controls. When it is on, the stored temperature is shown.
		if (ison) {// 如果电源打开，--变成温度值
			share_mask.setVisibility(View.INVISIBLE);
			tempview.setText(Integer.toString(temp));
		} else {
			tempview.setText("--");
			share_mask.setVisibility(View.VISIBLE);
		}
		// Each mode is matched in both spellings, so one ladder serves version 01 and version 03
		// values. A module that matches nothing keeps the layout's default label.
		if (module.equals("ar") || module.equals("r")) {// 模式
			air_module.setText("当前制冷模式");
			moduleview.setImageResource(R.drawable.aircondition_codemodel);
		} else if (module.equals("ah") || module.equals("h")) {
			air_module.setText("当前制热模式");
			moduleview.setImageResource(R.drawable.aircondition_heatmodel);
		} else if (module.equals("aa") || module.equals("a")) {
			air_module.setText("当前自动模式");
			moduleview.setImageResource(R.drawable.aircondition_automodel);
		} else if (module.equals("aw") || module.equals("w")) {
			air_module.setText("当前送风模式");
			moduleview.setImageResource(R.drawable.aircondition_sendwindmodel);
		} else if (module.equals("ad") || module.equals("d")) {
			air_module.setText("当前抽湿模式");
			moduleview.setImageResource(R.drawable.aircondition_wetmodel);
		}
	}
	
	/**
	 * Builds the IR code for type from the current fields, saves the state and sends the code. For
	 * version 03, a part that must be left out is sent as *; for example, type d on a special code
	 * becomes (d, *, *, *, s1). Any other version except 4 shows a toast, closes the activity and
	 * returns null without saving or sending.
	 */
	private String getirdata(String type) throws JSONException {
		// type:发送模式
		// 传入参数 module,temp,speed,leftright_wind,updown_wind,ison,sleep
		// 根据状态判断
		String data = null;
		if (Version.equals("01")) {
			// In version 01 only cooling and heating codes carry the temperature. Other modes, and
			// off, are looked up by type alone.
			if (type.equals("ar") || type.equals("ah")) {
				data = String.valueOf(mIrdata.getIrAirConditionTempdata_v1(type, temp));
			} else {
				data = String.valueOf(mIrdata.getIrAirConditiondata_v1(type));
			}
			Logger.i(TAG, "data:" + data);
		} else if (Version.equals("03")) {
			Logger.i(TAG, "data:" + type + "_" + speed + "_" + temp + "_" + updown_wind + "_" + leftright_wind + "_"
					+ sleep);
			if (type.equals("on") || type.equals("off")) {
				// Power codes ignore every other setting, so all the other parts are wildcards.
				data = mIrdata.getIrAirConditiondata_v3(type, "*", "*", "*", "*");
			} else if (type.equals("special_up")) {
				data = mIrdata.getIrAirConditiondata_v3("*", updown_wind, "*", "*", "*");
				// Clearing the value after sending puts special codes back in the empty state that
				// the swing handler reads, so the next click toggles through up_open again. The
				// empty value is also the one that gets saved.
				updown_wind = "";
			} else if (type.equals("special_l")) {
				data = mIrdata.getIrAirConditiondata_v3("*", "*", leftright_wind, "*", "*");
				// Same reset for the left-right swing, which is read back through left_open.
				leftright_wind = "";
			} else {
				if (Isspecial.equals("1")) {
					// Auto mode sends no temperature, and dehumidify always sends low speed s1.
					// The other modes send temperature and speed but never the swing values.
					if (type.equals("a")) {
						data = mIrdata.getIrAirConditiondata_v3(type, "*", "*", "*", speed);
					} else if (type.equals("d")) {
						data = mIrdata.getIrAirConditiondata_v3(type, "*", "*", "*", "s1");
					} else {
						data = mIrdata.getIrAirConditiondata_v3(type, "*", "*", String.valueOf(temp), speed);
					}
				} else if (Isspecial.equals("0")) {
					// Non-special codes always carry the full state, so any single change sends
					// every setting again.
					data = mIrdata.getIrAirConditiondata_v3(type, updown_wind, leftright_wind, String.valueOf(temp),
							speed);
				}
			}
			Logger.i(TAG, "data:" + type + "_" + speed + "_" + temp + "_" + updown_wind + "_" + leftright_wind + "_"
					+ sleep + ":" + data);
		} else if (!Version.equals("4")) {
			Toast.makeText(NewIrAircondition.this, "当前遥控码不支持，请重新选择", Toast.LENGTH_SHORT).show();
			finish();
			return data;
		}
		// Ison is set from ison just before saving, so the stored row matches the power state at
		// the time of sending, including after off.
		if (ison) {// 更新数据库
			Ison = "1";
		} else {
			Ison = "0";
		}
		updata_laststate(module, Integer.toString(temp), speed, updown_wind, leftright_wind, Ison);
		// The code is wrapped in a frame with its length and checksum, the hex text is turned into
		// bytes, and the bytes are sent to the hub.
		controlEair(parseStringToByte(senddata(Zip, data)));
		return data;
	}
	
	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		menuBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				rename();
			}
		});
		speed_addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
				} else if (Version.equals("01") || Version.equals("04")) {
					Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
				} else if (Version.equals("03")) {// V3可以在发送的时候进行app端的上下摆风或者左右摆风转换页面
					// In dehumidify mode the speed is left as it is, but the call below still
					// sends the current state.
					if (module.equals("d")) {// 当除湿模式下的时候不能切换风速
						Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
					} else {// 风速
						// Speed steps s0, s1, s2, s3 and back to s0. In fan mode s3 wraps to s1,
						// so auto is skipped.
						if (speed.equals("s0")) {
							speed = "s1";
							wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
						} else if (speed.equals("s1")) {
							speed = "s2";
							wind_speedview.setImageResource(R.drawable.aircondition_speed_middle);
						} else if (speed.equals("s2")) {
							speed = "s3";
							wind_speedview.setImageResource(R.drawable.aircondition_speed_high);
						} else if (speed.equals("s3")) {
							if (module.equals("w")) {
								speed = "s1";
								wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
							} else {
								speed = "s0";
								wind_speedview.setImageResource(R.drawable.aircondition_speed_auto);
							}
						}
					}
					try {
						getirdata(module);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		speed_enaddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
				} else if (Version.equals("01") || Version.equals("04")) {
					Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
				} else if (Version.equals("03")) {// V3可以在发送的时候进行app端的上下摆风或者左右摆风转换页面
					if (module.equals("d")) {// 当除湿模式下的时候不能切换风速
						Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
					} else {// 风速
						// Reverse of the plus button: s0 goes to s3, s3 to s2, s2 to s1, and s1 to
						// s0, or to s3 in fan mode.
						if (speed.equals("s0")) {
							speed = "s3";
							wind_speedview.setImageResource(R.drawable.aircondition_speed_high);
						} else if (speed.equals("s1")) {
							if (module.equals("w")) {
								speed = "s3";
								wind_speedview.setImageResource(R.drawable.aircondition_speed_high);
							} else {
								speed = "s0";
								wind_speedview.setImageResource(R.drawable.aircondition_speed_auto);
							}
						} else if (speed.equals("s2")) {
							speed = "s1";
							wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
						} else if (speed.equals("s3")) {
							speed = "s2";
							wind_speedview.setImageResource(R.drawable.aircondition_speed_middle);
						}
					}
					try {
						getirdata(module);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		windup_downBtn.setOnClickListener(new View.OnClickListener() {// 上下摆风
					@Override
					public void onClick(View v) {
						if (!ison) {
							Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
						} else if (Version.equals("01") || Version.equals("04")) {
							Toast.makeText(getApplicationContext(), "当前遥控码不支持上下摆风", Toast.LENGTH_SHORT).show();

						} else if (Version.equals("03")) {// V3可以在发送的时候进行app端的上下摆风或者左右摆风转换页面
							if (no_updown) {// 没有上下摆风，点击的时候给出提示
								Toast.makeText(getApplicationContext(), "当前遥控码不支持上下摆风", Toast.LENGTH_SHORT).show();
							} else {
								// For non-special codes the value toggles between u0 and u1. An
								// empty value matches neither branch and is left for the special
								// handling below.
								if (updown_wind.equals("u0")) {
									updown_wind = "u1";
									wind_updownview.setVisibility(View.VISIBLE); // 1:正常
								} else if (updown_wind.equals("u1")) {
									updown_wind = "u0";
									wind_updownview.setVisibility(View.INVISIBLE); // 0:不正常
								}
								if (Isspecial.equals("1")) {// 特殊处理，不定码需要修改
									// Example for a special code: updown_wind starts empty and
									// up_open is false. The first click sets u1 and up_open to
									// true, then getirdata sends u1 and clears the value. The next
									// click therefore sets u0.
									if (updown_wind.equals("") && up_open == true) {// 不定码，点击一次打开摆风，再点一次关闭摆风
										updown_wind = "u0";
										wind_updownview.setVisibility(View.INVISIBLE); // 0:不正常
										up_open = false;
									} else if (updown_wind.equals("") && up_open == false) {
										updown_wind = "u1";
										wind_updownview.setVisibility(View.VISIBLE); // 1:正常
										up_open = true;
									}
									try {
										getirdata("special_up");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (Isspecial.equals("0")) {
									try {
										getirdata(module);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
		windleft_rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
				} else if (Version.equals("01") || Version.equals("04")) {
					Toast.makeText(getApplicationContext(), "当前遥控码不支持左右摆风", Toast.LENGTH_SHORT).show();
				} else if (Version.equals("03")) {// V3可以在发送的时候进行app端的上下摆风或者左右摆风转换页面
					if (no_leftright) {// 没有左右摆风，点击的时候给出提示
						Toast.makeText(getApplicationContext(), "当前遥控码不支持左右摆风", Toast.LENGTH_SHORT).show();
					} else {
						// Same scheme as the up-down swing handler, using l0, l1 and left_open.
						if (leftright_wind.equals("l0")) {
							leftright_wind = "l1";
							wind_leftrightview.setVisibility(View.VISIBLE); // 1:正常
						} else if (leftright_wind.equals("l1")) {
							leftright_wind = "l0";
							wind_leftrightview.setVisibility(View.INVISIBLE); // 0:不正常
						}
						if (Isspecial.equals("1")) {// 特殊处理，不定码需要修改
							if (leftright_wind.equals("") && left_open == true) {// 不定码，点击一次打开摆风，再点一次关闭摆风
								leftright_wind = "l0";
								wind_leftrightview.setVisibility(View.INVISIBLE); // 0:不正常
								left_open = false;
							} else if (leftright_wind.equals("") && left_open == false) {
								leftright_wind = "l1";
								wind_leftrightview.setVisibility(View.VISIBLE); // 1:正常
								left_open = true;
							}
							try {
								getirdata("special_l");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (Isspecial.equals("0")) {
							try {
								getirdata(module);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		onoffBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning off sends the off code. Turning on sends the current mode code rather
				// than on, which for version 03 also restores mode, temperature and speed.
				if (ison) {
					ison = false;
					share_mask.setVisibility(View.VISIBLE);
					tempview.setText("--");
					try {
						getirdata("off");// 关电项下依然更新状态
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					share_mask.setVisibility(View.INVISIBLE);
					ison = true;
					tempview.setText(Integer.toString(temp));
					try {
						getirdata(module);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		temp_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
				} else if (module.equals("ar") || module.equals("ah") || module.equals("r") || module.equals("h")
						|| module.equals("w")) {
					// Capped at 30. A click at 30 still sends the same state again.
					if (temp >= 30) {// 温度最高为30
						temp = 30;
					} else {
						temp++;
					}
					try {
						getirdata(module);
						// The label changes only after getirdata returns. If getirdata throws
						// JSONException, the new temp is kept but not shown.
						tempview.setText(Integer.toString(temp));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "当前模式不支持温控", Toast.LENGTH_SHORT).show();
				}
			}
		});
		temp_enadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
				} else if (module.equals("ar") || module.equals("ah") || module.equals("r") || module.equals("h")
						|| module.equals("w")) {
					// Floor of 16, handled the same way as the cap on the plus button.
					if (temp <= 16) {// 如果当前温度小于16应该是不可以再真接再减了
						temp = 16;
					} else {
						temp--;
					}
					try {
						getirdata(module);
						tempview.setText(Integer.toString(temp));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "当前模式不支持温控", Toast.LENGTH_SHORT).show();
				}
			}
		});
		air_module.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
				} else {
					// The a-prefixed cycle is ar, ah, ad, aw, aa. Its results never match the
					// single-letter checks below, so each click moves one step in only one cycle.
					if (module.equals("ar")) {// 模式循环切换
						module = "ah";
						air_module.setText("当前制热模式");
						moduleview.setImageResource(R.drawable.aircondition_heatmodel);
					} else if (module.equals("ah")) {
						module = "ad";
						air_module.setText("当前抽湿模式");
						moduleview.setImageResource(R.drawable.aircondition_wetmodel);
					} else if (module.equals("ad")) {
						module = "aw";
						air_module.setText("当前送风模式");
						moduleview.setImageResource(R.drawable.aircondition_sendwindmodel);
					} else if (module.equals("aw")) {
						module = "aa";
						air_module.setText("当前自动模式");
						moduleview.setImageResource(R.drawable.aircondition_automodel);
					} else if (module.equals("aa")) {
						module = "ar";
						air_module.setText("当前制冷模式");
						moduleview.setImageResource(R.drawable.aircondition_codemodel);
					}
					// Single-letter cycle for version 03: r, h, d, w, a. Entering d forces s1, and
					// entering w from s0 forces s1, which keeps the same speed rules as the speed
					// buttons.
					if (module.equals("r")) {
						module = "h";
						air_module.setText("当前制热模式");
						moduleview.setImageResource(R.drawable.aircondition_heatmodel);
					} else if (module.equals("h")) {
						module = "d";
						speed = "s1";// 抽湿模式下的风速只能为低风
						wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
						air_module.setText("当前抽湿模式");
						moduleview.setImageResource(R.drawable.aircondition_wetmodel);
					} else if (module.equals("d")) {
						module = "w";
						if (speed.equals("s0")) {// wind这个模式下风速不能为自动，初始化的时候第一次为auto
							speed = "s1";
							wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
						}
						air_module.setText("当前送风模式");
						moduleview.setImageResource(R.drawable.aircondition_sendwindmodel);
					} else if (module.equals("w")) {
						module = "a";
						air_module.setText("当前自动模式");
						moduleview.setImageResource(R.drawable.aircondition_automodel);
					} else if (module.equals("a")) {
						module = "r";
						air_module.setText("当前制冷模式");
						moduleview.setImageResource(R.drawable.aircondition_codemodel);
					}
					// Auto, dehumidify and the version 01 fan mode show -- instead of a
					// temperature. Version 03 fan mode w keeps showing the temperature.
					if (module.equals("a") || module.equals("d") || module.equals("ad") || module.equals("aa")
							|| module.equals("aw")) {
						tempview.setText("--");
					} else {
						tempview.setText(Integer.toString(temp));
					}
					try {
						getirdata(module);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	private void rename() {
		// On confirm, the rows in both tables are renamed from the old Name, and then Name is
		// switched, so later updata_laststate calls use the new key. Name is reassigned even if
		// the update throws.
		BLAlert.showEditAlert(mContext, Name, new BLAlert.OnAlertClick() {
			
			@Override
			public void onClick(String value) {
				title.setText(value);
				ContentValues values = new ContentValues();
				values.put("Irname", value);
				try {
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.update("irdata", values, "Irname=?", new String[] { Name });
					db.update("irlaststate", values, "Irname=?", new String[] { Name });
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Name = value;
			}
		});
	}
	
	/**
	 * The parameters shadow the fields of the same names. Only an existing row for Name is
	 * updated; if no row matches, zero rows change and nothing is stored. isspecial is not written
	 * here.
	 */
	private void updata_laststate(String module, String temp, String speed, String updown_wind, String leftright_wind,
			String Ison) {
		ContentValues value = new ContentValues();
		value.put("module", module);
		value.put("temp", temp);
		value.put("speed", speed);
		value.put("updown_wind", updown_wind);
		value.put("leftright_wind", leftright_wind);
		value.put("ison", Ison);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.update("irlaststate", value, "Irname=?", new String[] { Name });
			value.clear();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the string as hex byte pairs, adds 0xbeaf and keeps the low four hex digits. For
	 * example, "0102" gives 1 + 2 + 0xbeaf = 0xbeb2, which becomes "beb2". The input must have an
	 * even number of hex digits.
	 */
	private String makeChecksum(String data) {// CRC
		int c = 0;
		int len = data.length();
		String s;
		// With odd-length input, the last substring runs past the end and throws.
		for (int num = 0; num < len; num = num + 2) {
			s = data.substring(num, num + 2);
			c = c + Integer.parseInt(s, 16);
		}
		c = c + Integer.parseInt("beaf", 16);
		// & 0xffff keeps the sum in 16 bits, so any carry past ffff is dropped. %04x pads small
		// sums with leading zeros.
		String hex = String.format("%04x", c & 0xffff);
		String s1 = hex.substring(0, 2);
		String s2 = hex.substring(2, 4);
		return s1 + s2;// short 类型 2 字节
	}
	
	/**
	 * Gives the byte count of a hex string as four hex digits. For example, 40 characters are 20
	 * bytes, which is "14" and becomes "0014". Larger counts are also given as four hex digits.
	 */
	private String checklength(String data) {
		String lenth1;
		int len = data.length();
		// len / 2 rounds down, so a trailing odd digit is not counted.
		String lenth = Integer.toHexString(len / 2);
		if (len / 2 <= 15) {
			// Pads the count to four digits: 4 bytes becomes 0004 and 200 bytes, c8, becomes 00c8.
			lenth1 = "000" + lenth;
		} else if (len / 2 <= 255) {
			lenth1 = "00" + lenth;
		} else {
			lenth1 = String.format("%04x", len / 2);
		}
		return lenth1;
	}

	/**
	 * The frame is 5a5aa5a5, a two-byte checksum, 0005, a four-digit byte count, then the payload:
	 * 01, the model number, 0002 and the code. The checksum is computed over the frame without the
	 * checksum field and is then placed after the first four bytes.
	 */
	public String senddata(String zip, String data_send) {
		// The count covers only the payload, not the header or the checksum.
		String data_middle = checklength("01" + Ir_info.getIr_model_number() + toHexString("2") + data_send);
		String send_data = "5a5aa5a50005" + data_middle + "01" + Ir_info.getIr_model_number() + toHexString("2")
				+ data_send;

		Logger.i(TAG, "data_send:" + send_data);

		String CRC = makeChecksum(send_data);

		// The parts are in a different order here, but the total length is the same, so the count
		// does not change.
		data_middle = checklength("01" + Ir_info.getIr_model_number() + data_send + toHexString("2"));
		String SendData = "5a5aa5a5" + CRC + "0005" + data_middle + "01" + Ir_info.getIr_model_number()
				+ toHexString("2") + data_send;
		return SendData;
	}
	
	/**
	 * Adds 000 in front, so 2 becomes 0002. It pads the text; it does not convert it.
	 */
	public String toHexString(String data) {
		return "000" + data;
	}
	
	/**
	 * Turns hex text into bytes two digits at a time; values above 7f wrap negative, so a5 becomes
	 * -91. An odd last digit is dropped. On a bad digit a toast is shown and the partly filled
	 * array is returned, with zeros after the failure point; a null string returns null.
	 */
	public byte[] parseStringToByte(String string) {
		byte[] returnData = null;
		int subPosition = 0;
		int byteLenght = 0;

		try {
			byteLenght = string.length() / 2;
			returnData = new byte[byteLenght];

			for (int i = 0; i < byteLenght; i++) {
				returnData[i] = (byte) Integer.parseInt(string.substring(subPosition, subPosition + 2), 16);
				subPosition += 2;
			}

		} catch (Exception e) {
			CommonUnit.toastShow(NewIrAircondition.this, "发送数据格式输入错误");
		}
		return returnData;
	}
	
	/**
	 * Wraps the bytes for the device with BLNetworkParser, creates the shared NetUnit on first
	 * use, and sends the data asynchronously.
	 */
	private void controlEair(byte[] data) {
		String sendData = BLNetworkParser.setData(mControlDevice, data);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog	mMyProgressDialog;
			
			@Override
			public void onPreExecute() {
				// The progress dialog is shown before sending and closed in onPostExecute whatever
				// the result.
				mMyProgressDialog = MyProgressDialog.createDialog(NewIrAircondition .this);
				mMyProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				// Code 0 means success, and any returned bytes are only logged. A nonzero code is
				// turned into a message by ErrCodeParseUnit, and a null result shows the network
				// error.
				if (result != null && result.getCode() == 0) {
					if (result.getData() != null)
						Logger.i(TAG, "return_fromsp:" + CommonUnit.byteToStr(result.getData()));
				} else if (result != null) {
					CommonUnit.toastShow(NewIrAircondition .this, ErrCodeParseUnit .parser(NewIrAircondition .this, result.getCode()));
				} else {
					CommonUnit.toastShow(NewIrAircondition .this, R.string.err_network);
				}
			}
		});
	}
}
