/*
 * Drives an air conditioner by sending infrared codes over the network. onCreate reads the code
 * data, compression flag, name and version from the Intent, binds the views, restores saved state
 * from irlaststate and wires the buttons. Each press edits shared state fields, redraws the
 * affected widgets and calls getirdata. getirdata gets the code string for the version from
 * IrJsonParse, saves the state back, frames the code with senddata, converts it with
 * parseStringToByte and passes the bytes to controlEair for an asynchronous send. Codes are built
 * for versions "1" and "3"; version "4" saves state without sending, and other versions return to
 * SP16AIRControlActivity.
 */
package com.calvirio.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.SP16AIRControlActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.calvirio.sdk.utils.Logger;

import org.json.JSONException;

/**
 * Holds one remote's live state in fields that the click handlers change and getirdata reads.
 * initview loads those fields from the irlaststate row named by Name, and every getirdata call
 * writes them back to it.
 */
public class AirConditionControl extends FragmentActivity {
	private String TAG = "AirConditionControl";
	protected RmtApplaction mApplication;
	/**
	 * Device the frames are addressed to, read once from RmtApplaction in onCreate.
	 */
	private ManageDevice mControlDevice;

	private IrJsonParse Irjsonparse;
	private IrDatabaseHelper dbHelper;
	private TextView tempview;

	private Context mContext;
	private Button air_module, temp_add, temp_enadd, speed_addBtn, speed_enaddBtn;
	private ImageButton onoffBtn, windup_downBtn, windleft_rightBtn, backBtn, menuBtn;
	private ImageView wind_speedview, wind_updownview, wind_leftrightview, moduleview;
	private TextView title;
	private LinearLayout share_mask;

	/**
	 * Passed unchanged to every IrJsonParse call as the source of the codes.
	 */
	private String RemotecontrolData; // 遥控码数据
	/**
	 * Compression flag: toHexString turns "1" or "2" into the frame's compression byte and
	 * anything else into 00.
	 */
	private String Zip;
	/**
	 * Name keys the database rows and is replaced by rename. Version picks the code format: "1",
	 * "3" or "4".
	 */
	private String Name, Version;

	/**
	 * Set point in degrees. The plus and minus buttons keep it between 16 and 30, but a value
	 * loaded from irlaststate is used as stored.
	 */
	private int temp = 26;
	/**
	 * Mode code: version 1 uses ar, ah, ad, aw and aa, and version 3 uses r, h, d, w and a. The
	 * two sets share no value, so only one of the mode button's two cycles can match. It stays
	 * empty only if Version is neither 1 nor 3.
	 */
	private String module = "";
	/**
	 * Fan speed from s0 (shown with the auto icon) to s3 (shown as high); fan mode w never keeps
	 * s0.
	 */
	private String speed = "s0";
	/**
	 * Swing codes u0/u1 and l0/l1 stand for off and on. They are empty when the remote lacks that
	 * swing or uses single-key swing.
	 */
	private String updown_wind = "u1";
	/**
	 * On/off flags for single-key remotes (Isspecial "1"), whose swing codes stay empty between
	 * presses.
	 */
	private boolean up_open = false;
	private String leftright_wind = "l1";
	private boolean left_open = false;
	/**
	 * Sleep code, sent as p0 with every version 3 full-state code; no handler changes it.
	 */
	private String sleep = "p0";

	/**
	 * Ison and Isspecial are the "0"/"1" strings stored in irlaststate. ison is the live power
	 * flag, copied back into Ison before each save.
	 */
	private String Ison = "0";
	private String Isspecial = "0";
	private boolean ison = false;
	// 是否不支持上下，左右扫风功能,默认不支持
	private boolean no_updown = true;
	private boolean no_leftright = true;

	/**
	 * Reads the Intent extras, then runs findview before initview and setListener, because both of
	 * those use the bound views. A missing Ir_name or Ir_version extra makes initview throw a
	 * NullPointerException.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircondition_control_layout);

		mContext = this;

		// The same static device is read again in controlEair's reply handler.
		mControlDevice = RmtApplaction.mControlDevice;

		RemotecontrolData = getIntent().getStringExtra("Ir_ControlData");
		Zip = getIntent().getStringExtra("Ir_zip");
		Name = getIntent().getStringExtra("Ir_name");
		Version = getIntent().getStringExtra("Ir_version");

		Irjsonparse = new IrJsonParse();
		dbHelper = new IrDatabaseHelper(this, "IrData.db", null, 3);
		dbHelper.getWritableDatabase();

		findview();
		initview();
		setListener();
	}

	/**
	 * Binds every widget field; all later methods use these references.
	 */
	private void findview() {
		title = (TextView) findViewById(R.id.text_title1);
		backBtn = (ImageButton) findViewById(R.id.btn_back1);

		menuBtn = (ImageButton) findViewById(R.id.btn_more1);
		onoffBtn = (ImageButton) findViewById(R.id.aircondition_onoff); // 开关
		windleft_rightBtn = (ImageButton) findViewById(R.id.aircondition_speed_leftright);// 左右扫风
		windup_downBtn = (ImageButton) findViewById(R.id.aircondition_speed_updown);// 上下
		tempview = (TextView) findViewById(R.id.aircondition_temp); // 温度
		temp_add = (Button) findViewById(R.id.aircondition_temp_add);
		temp_enadd = (Button) findViewById(R.id.aircondition_temp_enadd);
		air_module = (Button) findViewById(R.id.aircondition_model);// 模式 文字显示
		speed_addBtn = (Button) findViewById(R.id.aircondition_speed_add);
		speed_enaddBtn = (Button) findViewById(R.id.aircondition_speed_enadd);
		moduleview = (ImageView) findViewById(R.id.model_view);// 模式 图形显示
		wind_leftrightview = (ImageView) findViewById(R.id.speed_leftright);
		wind_updownview = (ImageView) findViewById(R.id.speed_updown);
		wind_speedview = (ImageView) findViewById(R.id.speed_select);
		share_mask = (LinearLayout) findViewById(R.id.share_mask);
	}

	/**
	 * Shows the title and picks the default mode for the version. It then overwrites the state
	 * with the saved irlaststate row and redraws every indicator from it.
	 */
	private void initview() {
		// Names longer than 12 characters are cut: a 15-character name shows its first 12
		// characters followed by "...".
		if (Name.length() > 12) {
			title.setText(Name.substring(0, 12) + "...");
		} else {
			title.setText(Name);
		}
		// Cooling (ar or r) is the default if no saved row exists.
		if (Version.equals("1")) {
			module = "ar";
		} else if (Version.equals("3")) {
			module = "r";
		}
		/* 读取上次的温度，模式，风速 */
		if (Version.equals("1")) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// If several rows share the name, the loop leaves the last row's values in place. temp
			// is parsed as a decimal integer, so a non-numeric stored value throws.
			Cursor cursor = db.rawQuery("select * from irlaststate where Irname=?", new String[] { Name });
			if (cursor.moveToFirst()) {
				do {
					temp = Integer.parseInt(cursor.getString(cursor.getColumnIndex("temp")));
					module = cursor.getString(cursor.getColumnIndex("module"));
					Ison = cursor.getString(cursor.getColumnIndex("ison"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else if (Version.equals("3")) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from irlaststate where Irname=?", new String[] { Name });
			if (cursor.moveToFirst()) {
				do {
					temp = Integer.parseInt(cursor.getString(cursor.getColumnIndex("temp")));
					module = cursor.getString(cursor.getColumnIndex("module"));
					speed = cursor.getString(cursor.getColumnIndex("speed"));
					updown_wind = cursor.getString(cursor.getColumnIndex("updown_wind"));
					leftright_wind = cursor.getString(cursor.getColumnIndex("leftright_wind"));
					Ison = cursor.getString(cursor.getColumnIndex("ison"));
					Isspecial = cursor.getString(cursor.getColumnIndex("isspecial"));
				} while (cursor.moveToNext());
			}
			cursor.close();
			/* 是否有扫风选项*/
			if (Isspecial.equals("0")) {
				SQLiteDatabase db_s = dbHelper.getWritableDatabase();
				// Counts the stored codes for this remote that contain a u or an l. A nonzero
				// count enables that swing button, and a zero count sets its code to empty.
				Cursor cursor_s = db_s.rawQuery("select * from irdata where Irname=? and Irdata like '%u%'",
						new String[] { Name });
				int updownCount = cursor_s.getCount();
				cursor_s.close();

				SQLiteDatabase db_s1 = dbHelper.getWritableDatabase();
				Cursor cursor_s1 = db_s1.rawQuery("select * from irdata where Irname=? and Irdata like '%l%'",
						new String[] { Name });
				int leftrightCount = cursor_s1.getCount();
				cursor_s1.close();
				Logger.i(TAG, "get_s:" + updownCount);
				// Example: 4 codes containing u and none containing l enable only up-down swing
				// and blank leftright_wind.
				if (updownCount != 0 && leftrightCount != 0) {
					no_updown = false;
					no_leftright = false;
				} else if (updownCount != 0 && leftrightCount == 0) {
					no_updown = false;
					no_leftright = true;
					leftright_wind = "";
				} else if (updownCount == 0 && leftrightCount != 0) {
					no_updown = true;
					no_leftright = false;
					updown_wind = "";
				} else if (updownCount == 0 && leftrightCount == 0) {
					no_updown = true;
					no_leftright = true;
					updown_wind = "";
					leftright_wind = "";
				}
			} else if (Isspecial.equals("1")) {
				// Single-key remotes toggle swing with one code, so both buttons are enabled and
				// both codes start empty; up_open and left_open then carry the on/off state.
				no_updown = false;
				no_leftright = false;
				updown_wind = "";
				leftright_wind = "";
			}
			// 风速选择
			if (speed.equals("s1")) {
				wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
			} else if (speed.equals("s2")) {
				wind_speedview.setImageResource(R.drawable.aircondition_speed_middle);
			} else if (speed.equals("s3")) {
				wind_speedview.setImageResource(R.drawable.aircondition_speed_high);
			} else if (speed.equals("s0")) {
				// Fan mode has no auto speed, so a saved s0 is shown as low.
				if (module.equals("w")) {
					wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
				} else {
					wind_speedview.setImageResource(R.drawable.aircondition_speed_auto);
				}
			}
			// 上下扫风
			if (updown_wind.equals("u1")) {
				wind_updownview.setVisibility(View.VISIBLE);
			} else if (updown_wind.equals("u0") || updown_wind.equals("")) {
				wind_updownview.setVisibility(View.INVISIBLE);
			}
			// 左右扫风
			if (leftright_wind.equals("l1")) {
				wind_leftrightview.setVisibility(View.VISIBLE);
			} else if (leftright_wind.equals("l0") || leftright_wind.equals("")) {
				wind_leftrightview.setVisibility(View.INVISIBLE);
			}
		}
		/* 本次开关 */
		if (Ison.equals("0")) {
			ison = false;
		} else if (Ison.equals("1")) {
			ison = true;
		}
		/* 温度 */
		if (!ison) {
			tempview.setText("--");
			share_mask.setVisibility(View.VISIBLE);
		} else {
			share_mask.setVisibility(View.INVISIBLE);
			tempview.setText(Integer.toString(temp));
		}
		/* 模式 */
		if (module.equals("ar") || module.equals("r")) {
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
	 * Builds the code string for Ir_Moudle from the current state fields, saves the state and
	 * sends the framed code. It returns the code string, or null when nothing was sent. Ir_Moudle
	 * is a mode code or one of on, off, special_up and special_l.
	 */
	private String getirdata(String Ir_Moudle) throws JSONException {
		String data = null;
		if (Version.equals("1")) {
			// Version 1 puts the temperature only into cool and heat codes; other modes and off
			// use a code without it.
			if (Ir_Moudle.equals("ar") || Ir_Moudle.equals("ah")) {
				data = Irjsonparse.getIrAirConditionTempdata_v1(RemotecontrolData, Ir_Moudle, temp).toString();
			} else {
				data = Irjsonparse.getIrAirConditiondata_v1(RemotecontrolData, Ir_Moudle).toString();
			}
			Logger.i(TAG, "data:" + Ir_Moudle + temp + ":" + data);
		} else if (Version.equals("3")) {
			Logger.i(TAG, "data:" + RemotecontrolData);
			Logger.i(TAG, "data:" + Ir_Moudle + "_" + speed + "_" + temp + "_" + updown_wind + "_" + leftright_wind +"_"+ sleep);
			// Power codes carry no other state.
			if (Ir_Moudle.equals("on") || Ir_Moudle.equals("off")) {
				data = Irjsonparse.getIrAirConditiondata_v3(RemotecontrolData, Ir_Moudle).toString();
			}else if (Ir_Moudle.equals("special_up")) {
				// Single-key swing sends only the new up-down code, with * for every other field.
				// It then empties updown_wind again, so the saved state and the next full-state
				// code get an empty value.
				data = Irjsonparse.getIrAirConditionTempdata_v3_special(RemotecontrolData, "*", "*", "*", updown_wind, "*","*").toString();
				updown_wind = "";
			} else if (Ir_Moudle.equals("special_l")) {
				data = Irjsonparse
						.getIrAirConditionTempdata_v3_special(RemotecontrolData, "*", "*", "*", "*", leftright_wind,"*").toString();
				leftright_wind = "";
			} else {
				// Full-state code made of mode, speed, temperature, both swings and sleep, for
				// example r, s1, 26, u1, l0, p0.
				data = Irjsonparse.getIrAirConditionTempdata_v3(RemotecontrolData, Ir_Moudle, speed, temp, updown_wind,
						leftright_wind,sleep).toString();
				
			}
			Logger.i(TAG, "data:" + Ir_Moudle + "_" + speed + "_" + temp + "_" + updown_wind + "_" + leftright_wind +"_"+ sleep+ ":" + data);
		} else if (!Version.equals("4")) {
			Toast.makeText(this, "当前遥控码不支持，请重新选择", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(this, SP16AIRControlActivity.class);
			startActivity(intent);
			finish();
		}
		// State is saved before the send, so it is stored even when data is null or the send later
		// reports an error.
		if (ison) {
			Ison = "1";
		} else {
			Ison = "0";
		}
		updata_laststate(module, Integer.toString(temp), speed, updown_wind, leftright_wind, Ison);
		if (data == null) {
			return data;
		}
		// Frames the code, converts the hex to bytes and sends them asynchronously; the value
		// returned is the unframed code.
		controlEair(parseStringToByte(senddata(Zip, data)));
		return data;
	}

	/**
	 * Every handler except back, menu and power first refuses while the unit is off. Each then
	 * changes state and redraws before calling getirdata, so the sent code and the saved row
	 * reflect the new state.
	 */
	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back starts SP16AIRControlActivity and finishes this screen.
				Intent intent = new Intent();
				intent.setClass(AirConditionControl.this, SP16AIRControlActivity.class);
				startActivity(intent);
				finish();
			}
		});
		menuBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				rename();
			}
		});
		// 风速 加
		speed_addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
					return;
				}
				// Speed steps s0→s1→s2→s3, then wraps to s0, or to s1 in fan mode w.
				if (Version.equals("1") || Version.equals("4")) {
					Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
					return;
				} else if (Version.equals("3")) {
					// In dehumidify mode d the speed is left as is, but the try below still runs
					// and sends the current state.
					if (module.equals("d")) {
						Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
					} else {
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
		// 风速 减
		speed_enaddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Version.equals("1") || Version.equals("4")) {
					Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
					return;
				} else if (Version.equals("3")) {
					if (module.equals("d")) {
						Toast.makeText(getApplicationContext(), "当前遥控码不支持风速切换", Toast.LENGTH_SHORT).show();
					} else {
						// Reverse order is s3→s2→s1→s0→s3; in fan mode w, s0 is skipped so that s1
						// wraps to s3.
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
		// 上下扫风
		windup_downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Version.equals("1") || Version.equals("4")) {
					Toast.makeText(getApplicationContext(), "当前遥控码不支持上下摆风", Toast.LENGTH_SHORT).show();
					return;
				} else if (Version.equals("3")) {
					if (no_updown) {
						Toast.makeText(getApplicationContext(), "当前遥控码不支持上下摆风", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// For ordinary remotes this flips between u0 and u1. For single-key
						// remotes the code is empty, so neither branch matches and the up_open
						// block below does the toggling.
						if (updown_wind.equals("u0")) {
							updown_wind = "u1";
							wind_updownview.setVisibility(View.VISIBLE);
						} else if (updown_wind.equals("u1")) {
							updown_wind = "u0";
							wind_updownview.setVisibility(View.INVISIBLE);
						}
						/* 是否支持单键扫风功能 */
						if (Isspecial.equals("1")) {
							// Example: a first press with up_open false sets u1 and up_open true
							// and sends the code through special_up. getirdata then empties the
							// code again for the next press.
							if (updown_wind.equals("") && up_open == true) {
								updown_wind = "u0";
								wind_updownview.setVisibility(View.INVISIBLE);
								up_open = false;
							} else if (updown_wind.equals("") && up_open == false) {
								updown_wind = "u1";
								wind_updownview.setVisibility(View.VISIBLE);
								up_open = true;
							}
							try {
								getirdata("special_up");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (Isspecial.equals("0")) {
							// Ordinary remotes resend the full state with the new swing code.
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
		// 左右扫风
		windleft_rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Version.equals("1") || Version.equals("4")) {
					Toast.makeText(getApplicationContext(), "当前遥控码不支持左右摆风", Toast.LENGTH_SHORT).show();
					return;
				} else if (Version.equals("3")) {
					if (no_leftright) {
						Toast.makeText(getApplicationContext(), "当前遥控码不支持左右摆风", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Same scheme as up-down swing, using l0/l1, left_open and special_l.
						if (leftright_wind.equals("l0")) {
							leftright_wind = "l1";
							wind_leftrightview.setVisibility(View.VISIBLE);
						} else if (leftright_wind.equals("l1")) {
							leftright_wind = "l0";
							wind_leftrightview.setVisibility(View.INVISIBLE);
						}
						/* 是否支持单键扫风功能 */
						if (Isspecial.equals("1")) {
							if (leftright_wind.equals("") && left_open == true) {
								leftright_wind = "l0";
								wind_leftrightview.setVisibility(View.INVISIBLE);
								left_open = false;
							} else if (leftright_wind.equals("") && left_open == false) {
								leftright_wind = "l1";
								wind_leftrightview.setVisibility(View.VISIBLE);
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
		// 空调开关
		onoffBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ison is flipped before getirdata, so the saved Ison matches the new power state.
				// Turning off sends the off code; turning on sends the full state for the current
				// mode rather than the on code.
				if (ison) {
					ison = false;
					share_mask.setVisibility(View.VISIBLE);
					tempview.setText("--");
					try {
						getirdata("off");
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
		// 温度 加
		temp_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only cool, heat and fan modes adjust temperature: version 1 ar and ah, and
				// version 3 r, h and w. The value stops at 30, so a press at 30 resends 30.
				if (module.equals("ar") || module.equals("ah") || module.equals("r") || module.equals("h")
						|| module.equals("w")) {
					if (temp >= 30) {
						temp = 30;
					} else {
						temp = temp + 1;
					}
				} else {
					Toast.makeText(getApplicationContext(), "当前模式不支持温控", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					getirdata(module);
					// The display changes only if building the code did not throw JSONException.
					tempview.setText(Integer.toString(temp));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 温度 减
		temp_enadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
					return;
				}
				if (module.equals("ar") || module.equals("ah") || module.equals("r") || module.equals("h")
						|| module.equals("w")) {
					// Lower bound is 16, handled the same way as the upper bound.
					if (temp <= 16) {
						temp = 16;
					} else {
						temp = temp - 1;
					}
				} else {
					Toast.makeText(getApplicationContext(), "当前模式不支持温控", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					getirdata(module);
					tempview.setText(Integer.toString(temp));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 空调模式 按钮
		air_module.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ison) {
					Toast.makeText(getApplicationContext(), "请先打开空调，再控制", Toast.LENGTH_SHORT).show();
					return;
				}
				// Version 1 cycle: ar→ah→ad→aw→aa→ar.
				if (module.equals("ar")) {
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

				// Version 3 cycle: r→h→d→w→a→r. Entering d forces low speed, and entering w turns
				// auto speed into low. This matches the speed buttons, which do not change speed
				// in d and skip s0 in w.
				if (module.equals("r")) {
					module = "h";
					air_module.setText("当前制热模式");
					moduleview.setImageResource(R.drawable.aircondition_heatmodel);
				} else if (module.equals("h")) {
					module = "d";
					speed = "s1";
					wind_speedview.setImageResource(R.drawable.aircondition_speed_low);
					air_module.setText("当前抽湿模式");
					moduleview.setImageResource(R.drawable.aircondition_wetmodel);
				} else if (module.equals("d")) {
					module = "w";
					if (speed.equals("s0")) {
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
				// 以下模式不显示温度
				if ((module.equals("a")) || (module.equals("d")) || (module.equals("ad")) || (module.equals("aa"))
						|| (module.equals("aw"))) {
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
		});
	}

	/**
	 * Shows an edit dialog prefilled with the name. On confirm the title shows the new name
	 * untruncated, and both tables are re-keyed from the old name to the new one. Name is then
	 * switched so that later saves use the new name; it changes even if an update throws
	 * SQLException.
	 */
	private void rename() {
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

	/* 保存上次操作的数据到数据库表irlaststate */
	private void updata_laststate(String module, String temp, String speed, String updown_wind, String leftright_wind,
			String ison) {
		// The parameters shadow the fields of the same names. Only the row keyed by the current
		// Name is updated, so a remote with no irlaststate row gets nothing saved. isspecial is
		// not written and keeps its stored value.
		ContentValues value = new ContentValues();
		value.put("module", module);
		value.put("temp", temp);
		value.put("speed", speed);
		value.put("updown_wind", updown_wind);
		value.put("leftright_wind", leftright_wind);
		value.put("ison", ison);

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.update("irlaststate", value, "Irname=?", new String[] { Name });
			value.clear();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 计算校验码
	private String makeChecksum(String data) {
		// Adds each two-digit hex pair as a byte value. data must hold an even number of hex
		// digits: a lone final digit makes substring throw, and a non-hex pair makes parseInt
		// throw.
		int total = 0;
		int len = data.length();
		int num = 0;
		while (num < len) {
			String s = data.substring(num, num + 2);
			total += Integer.parseInt(s, 16);
			num = num + 2;
		}
		// The sum plus 0xbeaf is kept to its low 16 bits as exactly four hex digits, so both
		// substrings below are in range even for an empty frame. The two bytes are then swapped to put the low
		// byte first: a byte sum of 0x0150 gives 0xbfff, i.e. "bfff", which becomes "ffbf".
		String hex = Integer.toHexString(((total + Integer.parseInt("beaf", 16)) & 0xffff) | 0x10000).substring(1);
		String ascii = "";
		String hex1 = hex.substring(0, 2);
		String hex2 = hex.substring(2, 4);
		ascii = hex2 + hex1;
		return ascii;
	}

	// 确定lengthcode是多少字节
	private String checklength(String data) {
		// Returns the byte count of data as a two-byte, low-byte-first hex field.
		String value = data;
		int len = value.length();
		String data_len = Integer.toHexString(len / 2);
		Logger.i(TAG, "data_len:" + data_len);
		// Examples: 10 bytes give "0a00", 200 give "c800", 300 (0x012c) give "2c01", and an empty
		// string gives "0000".
		if (len / 2 <= 15) {
			value = "0" + data_len + "00";
		} else if (len / 2 <= 255) {
			value = data_len + "00";
		} else {
			String hex = Integer.toHexString((len / 2) | 0x10000).substring(1);
			value = hex.substring(2, 4) + hex.substring(0, 2);
		}
		Logger.i(TAG, "data_len:" + value);
		return value;
	}

	// 组帧：帧头 + 校验码 + 05 00 + 长度 + 指令 + 压缩类型 + 数据
	public String senddata(String zip, String scr_data) {
		// The length counts the compression byte, the code and the command byte, which is
		// everything after the length field. The checksum covers the whole frame except the
		// checksum itself.
		String tlv = "05";
		String cmd = "1";
		String s = "a5a5";
		String e = "5a5a";
		Logger.i(TAG, "zip:" + zip);
		String length;
		String senddata;

		senddata = s + e + tlv + "00";
		length = checklength(toHexString(zip) + scr_data + toHexString(cmd));

		senddata = senddata + length + toHexString(cmd) + toHexString(zip) + scr_data;
		// Example: zip "1" and an empty code give length "0200", a byte sum of 0x207 and checksum
		// "b6c0", so the frame is a5a55a5ab6c0050002000101.
		String CRC = makeChecksum(senddata);

		String SendData;
		SendData = s + e + CRC + tlv + "00" + length + toHexString(cmd) + toHexString(zip) + scr_data;

		Logger.i(TAG, "data_send:" + SendData);
		return SendData;
	}

	public String toHexString(String src) {

		// Only "1" and "2" map to their own byte; every other string becomes "00".
		if (src.equals("1")) {
			return "01";
		} else if (src.equals("2")) {
			return "02";
		} else {
			return "00";
		}

	}

	/**
	 * 方法描述：16进制String 转byte[]
	 * 
	 * @param dataString
	 *            要转的　16进制表示字符
	 * @return byte[] 返回十进制byte数组
	 */
	public byte[] parseStringToByte(String dataString) {
		// An odd-length string drops its last digit, and pairs above 7f become negative bytes, so
		// "ff" becomes -1. On a bad pair it shows a toast and returns the array filled up to that
		// point, with zeros after; a null string yields null.
		byte[] result = null;
		try {
			int byteLenght = dataString.length() / 2;
			result = new byte[byteLenght];
			int subPosition = 0;
			int dataPosition = 0;
			for (int i = 0; i < byteLenght; i++) {
				String subString = dataString.substring(subPosition, subPosition + 2);
				result[dataPosition] = (byte) Integer.parseInt(subString, 16);
				subPosition = subPosition + 2;
				dataPosition++;
			}
		} catch (Exception e) {
			CommonUnit.toastShow(this, "发送数据格式输入错误");
		}
		return result;
	}

	private void controlEair(byte[] data) {

		// Wraps the bytes for the device with BLNetworkParser and creates the shared NetUnit on
		// first use before sending. A progress dialog is shown while the request runs.
		String sendData = BLNetworkParser.setData(mControlDevice, data);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(AirConditionControl.this);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();

				// The reply is parsed against the static RmtApplaction.mControlDevice. Code 0 is
				// only logged, a nonzero code is shown as parsed by ErrCodeParseUnit, and a null
				// result shows the network error.
				ByteResult mResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (mResult != null && mResult.getCode() == 0) {
					if (mResult.getData() != null) {
						Logger.i(TAG, "return_fromsp:" + CommonUnit.byteToStr(mResult.getData()));
					}
				} else if (mResult != null) {
					CommonUnit.toastShow(AirConditionControl.this,
							ErrCodeParseUnit.parser(AirConditionControl.this, mResult.getCode()));
				} else {
					CommonUnit.toastShow(AirConditionControl.this, R.string.err_network);
				}
			}
		});

	}

}
