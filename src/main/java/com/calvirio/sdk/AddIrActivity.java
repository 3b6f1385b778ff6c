/*
 * Adds an infrared remote for device type 7, the only type the listeners let through, to the
 * controlled socket device and stores it in the local IrData database. The user picks a type and a
 * brand. The user then either has the socket learn a key from a real remote, and that key is
 * fast-matched against the brand, or steps through the brand's candidate remotes and sends each
 * one's power code to test it. Each network lookup runs in a DownloadThread, which rewrites a
 * cache table and passes its rows to the main-thread handler; the handler's message code decides
 * the next step. Selection state such as Tid, Bid, bid, Rid, sum and Zip lives in fields shared by
 * the listeners, the handler and these threads.
 */
package com.calvirio.sdk;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.norvidor.honyar.view.BLAlert;
import com.calvirio.sdk.api.YkanSDKManager;
import com.calvirio.sdk.ir.YkanIRInterface;
import com.calvirio.sdk.ir.YkanIRInterfaceImpl;
import com.calvirio.sdk.ir.model.Brand;
import com.calvirio.sdk.ir.model.BrandResult;
import com.calvirio.sdk.ir.model.DeviceType;
import com.calvirio.sdk.ir.model.DeviceTypeResult;
import com.calvirio.sdk.ir.model.KeyCode;
import com.calvirio.sdk.ir.model.MatchRemoteControl;
import com.calvirio.sdk.ir.model.MatchRemoteControlResult;
import com.calvirio.sdk.ir.model.RemoteControl;
import com.calvirio.sdk.utils.Logger;
import com.calvirio.sdk.utils.ProgressDialogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddIrActivity extends FragmentActivity {

	private IrDatabaseHelper dbHelper;
	private String deviceId;
	private ListView lv;
	private ListView lv_type;
	private ListView lv_brand;
	private TextView title;

	private ImageButton backBtn;
	private LinearLayout maddview;
	private Spinner spinner_type;
	private ArrayAdapter<String> arr_adapter;
	private List<String> data_list;
	private List<String> brand_list;
	private Spinner spinner_brand;
	private ArrayAdapter<String> arr_adapter_brand;
	private ArrayAdapter<String> arr_adapter_rcid;

	private ArrayList<HashMap<String, Object>> listItem;
	private ArrayList<HashMap<String, Object>> type_listItem;
	private ArrayList<HashMap<String, Object>> brand_listItem;
	private MyAdapter mAdapter;
	private MyAdapter mAdapter_type;
	private MyAdapter mAdapter_brand;

	private String IRversion;
	/**
	 * Device type id parsed from Tid. The listeners only ever set it to 7, and DownloadThread
	 * cases 3 and 4 send it to the service.
	 */
	private int type;
	/**
	 * Brand id as a number, used by the candidate lookup in case 4. bid holds the same selection
	 * as text and is used by the fast match in case 6.
	 */
	private int Bid;
	/**
	 * Id of the remote that case 5 downloads and saves. It is set by the model spinner, by
	 * get_testsrc for the candidate on show, or by case 6 when a single match is found.
	 */
	private String Rid;

	private String bid;
	/**
	 * Type id as text, read from the type table by name. It is also stored as Irtype with a saved
	 * remote.
	 */
	private String Tid;
	/**
	 * Name of the selected type; it sits between the remote's name and its model in the saved
	 * Irname.
	 */
	private String Typename;
	private Timer mCheckDelayTimer;
	/**
	 * Learned signal in the comma form made by no_encrypt, sent to the fast match in case 6.
	 */
	private String ir_data;

	private String RCresult;
	private String just_name;
	private String irname;
	/**
	 * Selectors for send_data: 1 starts learning, learn_canl (0) cancels it, and get_learn_result
	 * (2) asks for the learned code.
	 */
	private int learn = 1;
	private String show_name;
	/**
	 * Maps a 0-based candidate index to its model name; filled by the handler from DownloadThread
	 * cases 4 and 6.
	 */
	private HashMap<Integer, String> Select;
	/**
	 * Brand index (0-based, without the placeholder row) mapped to brand name, filled from case 3.
	 */
	private HashMap<Integer, String> list_brand;
	private int learn_canl = 0;
	private int get_learn_result = 2;
	/**
	 * 1-based number of the candidate under test. The dialog buttons keep it between 1 and Sum,
	 * the match count the service reports.
	 */
	private int sum;
	/**
	 * Zip value of the candidate under test, set by get_testsrc and placed in that candidate's
	 * test frame.
	 */
	private String Zip;
	private int Sum;
	private Vibrator vibrator;
	private ProgressDialog progressDialog = null;
	private String appID = "";
	/**
	 * Outcome of the last save in case 5; the handler's case 1 reads it to choose the alert text.
	 */
	private boolean add_success = false;
	private YkanIRInterface ykanInterface;
	
	/**
	 * Runs on the main thread and is where DownloadThread results reach the views. msg.what picks
	 * the action: 1 shows the save alert, 2 and 3 refresh the type and brand lists, 4 opens the
	 * candidate test dialog, 5 reports no match, and 6 saves a single fast match at once.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// obj is the sending DownloadThread only when its step got as far as setting it, which
			// cases 2, 3, 4 and 6 do; in every other case it is null.
			DownloadThread got = (DownloadThread) msg.obj;
			// The rows a download built off the main thread go into the shown lists here, before the
			// adapters are told: the spinners' adapters right here, the lists' in the switch below.
			if (got != null && got.viewId == 2) {
				type_listItem.clear();
				type_listItem.addAll(got.rows);
				data_list.clear();
				data_list.addAll(got.names);
				arr_adapter.notifyDataSetChanged();
			} else if (got != null && got.viewId == 3) {
				brand_listItem.clear();
				brand_listItem.addAll(got.rows);
				list_brand.clear();
				list_brand.putAll(got.picks);
				brand_list.clear();
				brand_list.addAll(got.names);
				arr_adapter_brand.notifyDataSetChanged();
			} else if (got != null) {
				// Candidates (4) and a fast match (6); only 4 also fills the model spinner.
				Select.clear();
				Select.putAll(got.picks);
				if (got.viewId == 4) {
					rc_list.clear();
					rc_list.addAll(got.names);
					arr_adapter_rcid.notifyDataSetChanged();
				}
			}
			switch (msg.what) {
			case 1:

				createirController(add_success);
				break;

			case 2:
				mAdapter_type.notifyDataSetChanged();

				break;
			case 3:
				mAdapter_brand.notifyDataSetChanged();

				break;

			case 4:
				if (lv.getVisibility() == View.VISIBLE) {
					// Called before the dialog is built so that show_name, Rid and Zip belong to
					// candidate sum, which starts at Sum, the last candidate.
					get_testsrc();

					ir_dialog = new IrTestdialog(AddIrActivity.this, sum,
							show_name, new IrTestdialog.LeaveMyDialogListener() {
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.test:
										// Sends the candidate's power code inside a senddata
										// frame. With no Zip, or no cached row for the candidate,
										// nothing is sent, but the phone still vibrates.
										if (Zip != null && get_testsrc() != null) {

											controlEair(parseStringToByte(senddata(
															Zip, get_testsrc())));
										}
										vibrator.vibrate(100);
										break;
									case R.id.last:
										// The last and next buttons move sum by one within 1..Sum
										// and reload that candidate. With Sum 3 and sum 3, last
										// keeps 3 and next gives 2.
										if (sum >= Sum) {
											sum = Sum;
										} else {
											sum = sum + 1;
										}
										get_testsrc();
										break;
									case R.id.next:

										if (sum <= 1) {
											sum = 1;
										} else {
											sum = sum - 1;
										}

										get_testsrc();
										break;

									case R.id.mysave:

										// Case 5 saves the remote whose Rid get_testsrc set for
										// the candidate on show.
										new DownloadThread(5).start();
										Select.clear();
										ir_dialog.dismiss();
										break;

									case R.id.mycancle:
										Select.clear();
										ir_dialog.dismiss();
										break;
									}
									// Runs after every button, so the remaining count and the
									// model name on screen follow the new sum.
									TextView text = (TextView) ir_dialog
											.findViewById(R.id.miaosu);
									text.setText("还剩"
											+ Integer.toString(sum)
											+ "待筛选，当前遥控编号："
											+ show_name);
								}
							});
					ir_dialog.show();
				}
				break;

			case 5:
				Toast.makeText(AddIrActivity.this, "未找到匹配遥控器",
						Toast.LENGTH_SHORT).show();

				break;

			case 6:
				// A single fast match: case 6 has already put its id in Rid, so the save starts
				// without a test dialog.
				new DownloadThread(5).start();
				break;
			}
		}
	};
	private String TAG = "AddIrActivity";
	protected RmtApplaction mApplication;
	private IrTestdialog ir_dialog;
	private ManageDevice mControlDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_add_activity);
		// Every command frame is wrapped for this device in controlEair, so it must be set before
		// anything is sent.
		mControlDevice =  RmtApplaction.mControlDevice;
		deviceId = getIntent().getStringExtra("deviceId");
		 appID = getIntent().getStringExtra("appId");
		findview();
		// The three row lists must exist before initview adds the two choice rows and before the
		// adapters wrap them.
		listItem = new ArrayList<HashMap<String, Object>>();
		type_listItem = new ArrayList<HashMap<String, Object>>();
		brand_listItem = new ArrayList<HashMap<String, Object>>();
		initview();

		mAdapter = new MyAdapter(this, listItem);
		mAdapter_type = new MyAdapter(this, type_listItem);
		mAdapter_brand = new MyAdapter(this, brand_listItem);
		lv.setAdapter(mAdapter);
		lv_type.setAdapter(mAdapter_type);
		lv_brand.setAdapter(mAdapter_brand);
		// The helper is created before setListener and before the first DownloadThread, because
		// that thread's db field opens the database when the thread object is constructed.
		dbHelper = new IrDatabaseHelper(this, "IrData.db", null, 3);
		dbHelper.getWritableDatabase();
		setListener();
		// The first load fills the type list, and its rows reach lv_type through handler case 2.
		new DownloadThread(2).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-attaching the type adapter redraws lv_type with the rows the last type load left.
		lv_type.setAdapter(mAdapter_type);
		mAdapter_type.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left while learning stops polling the device.
		timer_pause();
	}



	private void findview() {
		lv = (ListView) findViewById(R.id.lv1);
		lv_type = (ListView) findViewById(R.id.lv_type);
		lv_brand = (ListView) findViewById(R.id.lv_brand);
		title = (TextView) findViewById(R.id.text_title2);
		backBtn = (ImageButton) findViewById(R.id.btn_back2);
		maddview = (LinearLayout) findViewById(R.id.yaoxi);

		// Each spinner list starts with a single label entry, which the first load of that list
		// replaces with its own placeholder and names.
		spinner_rc = (Spinner) findViewById(R.id.rcid);
		rc_list = new ArrayList<String>();
		rc_list.add("类型：");

		spinner_brand = (Spinner) findViewById(R.id.brand);
		brand_list = new ArrayList<String>();
		brand_list.add("品牌：");

		spinner_type = (Spinner) findViewById(R.id.type);
		data_list = new ArrayList<String>();
		data_list.add("型号：");

		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		arr_adapter_brand = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, brand_list);
		arr_adapter_brand
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arr_adapter_rcid = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, rc_list);
		arr_adapter_rcid
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type.setAdapter(arr_adapter);
		spinner_brand.setAdapter(arr_adapter_brand);
		spinner_rc.setAdapter(arr_adapter_rcid);
	}

	private void initview() {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The two rows of lv: position 0 starts learning from a real remote and position 1 opens
		// the candidate test. just_name holds the second row's text so the type listener can tell
		// it apart.
		add_view("我有空调遥控器", R.drawable.aircondition, listItem);
		add_view("空调遥控器丢失", R.drawable.other, listItem);
		just_name = "空调遥控器丢失";
		Select = new HashMap<Integer, String>();
		list_brand = new HashMap<Integer, String>();
		// The SDK must be initialized with appID and deviceId before the interface object that
		// every DownloadThread uses is created.
		YkanSDKManager.init(AddIrActivity.this,appID, deviceId);
		YkanSDKManager.getInstance().setLogger(true);
		ykanInterface = new YkanIRInterfaceImpl();



		// dialogUtils receives the 1 and 0 messages that each DownloadThread sends around its
		// work.
		dialogUtils = new ProgressDialogUtils(this);
	}

	private void add_view(String name, int id,
			ArrayList<HashMap<String, Object>> type) {

		// Each row is a map with the keys ItemTitle and image. The same helper builds the choice
		// rows here and the rows made in DownloadThread.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle", name);
		map.put("image", id);
		type.add(map);

	}

	/**
	 * Writes isClose into the private mShowing field declared in the dialog's superclass, found by
	 * reflection. Any lookup or access failure is printed and ignored.
	 */
	private void canCloseDialog(DialogInterface dialogInterface,
			boolean isClose) {
		try {
			Field field = dialogInterface.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialogInterface, isClose);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				Logger.i(TAG, "db:" + position);
				// Position 0 shows the progress dialog and sends the learn command, send_data(1).
				// It then polls for the result every 5 s until a learned code arrives or learning
				// is cancelled.
				if (position == 0) {
					ir_learndialog();
					controlEair(parseStringToByte(send_data(learn)));
					timer_start();
				} else if (position == 1) {
					// Position 1 loads the brand's candidates, and handler case 4 then opens the
					// test dialog.
					new DownloadThread(4).start();
				}
			}
		});

		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				Logger.i(TAG, "db:" + mAdapter_type.getItem(position));
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// When several rows share the name, the last one's Tid wins. With no matching row,
				// Tid keeps its earlier value.
				Cursor cursor = db.rawQuery("select * from type where Name=?",
						new String[] { String.valueOf(mAdapter_type.getItem(position)) });
				Typename = (String) mAdapter_type.getItem(position);
				if (cursor.moveToFirst()) {
					do {
						Tid = cursor.getString(cursor.getColumnIndex("Tid"));

					} while (cursor.moveToNext());
				}
				cursor.close();
				// A null Tid means no type row has ever matched, so the type list is reloaded. The
				// exception is the just_name entry, which instead toggles maddview.
				if (Tid == null
						&& !(mAdapter_type.getItem(position).equals(just_name))) {
					new DownloadThread(2).start();
				} else {
					if (mAdapter_type.getItem(position).equals(just_name)) {
						if (maddview.getVisibility() == View.VISIBLE) {
							maddview.setVisibility(View.GONE);
						} else {
							maddview.setVisibility(View.VISIBLE);
						}

					} else {
						// Only type 7 moves on: its brands are loaded and lv_brand replaces
						// lv_type.
						if (Tid.equals("7")) {
							type = Integer.parseInt(Tid);
							new DownloadThread(3).start();
							lv_type.setVisibility(View.GONE);
							lv_brand.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(AddIrActivity.this,
									"当前仅支持空调设备，其他设备待开发中", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

			}
		});

		lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				Logger.i(TAG, "db:" + position);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from brand where Name=?",
						new String[] { String.valueOf(mAdapter_brand.getItem(position)) });
				// bid keeps the value of the last matching row. An empty bid reloads the brand
				// list; otherwise bid is parsed into Bid and the two choice rows in lv are shown.
				if (cursor.moveToFirst()) {
					do {
						bid = cursor.getString(cursor.getColumnIndex("Bid"));

					} while (cursor.moveToNext());
				}
				cursor.close();
				if (bid.equals("")) {
					new DownloadThread(3).start();
				} else {
					Bid = Integer.parseInt(bid);
					lv_brand.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				Logger.i(TAG, "您选择的是111：" + mAdapter_brand.getItem(position));

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back steps through the three lists: from brands to types, from the choice rows
				// to brands, and from types it leaves for SP16AIRControlActivity and closes this
				// screen.
				if (lv_brand.getVisibility() == View.VISIBLE) {

					lv_brand.setVisibility(View.GONE);
					lv_type.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);

				} else if (lv.getVisibility() == View.VISIBLE) {
					lv_brand.setVisibility(View.VISIBLE);
					lv_type.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
				} else if (lv_type.getVisibility() == View.VISIBLE) {
					Intent intent = new Intent();
					intent.setClass(AddIrActivity.this,
							SP16AIRControlActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		spinner_type.setSelection(0, true);
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Same lookup as lv_type, except that an empty Tid reloads the types and type 7
				// reveals the brand spinner.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from type where Name=?",
						new String[] { String.valueOf(arr_adapter.getItem(position)) });
				Typename = arr_adapter.getItem(position);
				if (cursor.moveToFirst()) {
					do {
						Tid = cursor.getString(cursor.getColumnIndex("Tid"));

					} while (cursor.moveToNext());
				}
				cursor.close();
				if (Tid.equals("")) {
					new DownloadThread(2).start();
				} else {
					if (Tid.equals("7")) {
						type = Integer.parseInt(Tid);
						new DownloadThread(3).start();

						spinner_brand.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(AddIrActivity.this,
								"当前仅支持空调设备，其他设备待开发中", Toast.LENGTH_SHORT)
								.show();
					}
				}
				Logger.i(TAG, "您选择的是：" + Tid);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.i(TAG, "您选择的是：" + "nothing");

			}

		});

		spinner_brand.setSelection(0, true);
		spinner_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// A brand with an id loads its candidates in case 4 and reveals the model spinner.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from brand where Name=?",
						new String[] { String.valueOf(arr_adapter_brand.getItem(position)) });
				if (cursor.moveToFirst()) {
					do {
						bid = cursor.getString(cursor.getColumnIndex("Bid"));

					} while (cursor.moveToNext());
				}
				cursor.close();
				if (bid.equals("")) {
					new DownloadThread(3).start();
				} else {
					Bid = Integer.parseInt(bid);
					new DownloadThread(4).start();
					spinner_rc.setVisibility(View.VISIBLE);

				}
				Logger.i(TAG, "您选择的是111：" + Bid);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.i(TAG, "您选择的是：" + "nothing");

			}

		});

		spinner_rc.setSelection(0, true);
		spinner_rc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A model with a known Rid is saved at once through case 5. An empty Rid reloads
				// the candidates.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db
						.rawQuery(
								"select * from rmodel where Rmodel=?",
								new String[] { String.valueOf(arr_adapter_rcid.getItem(position)) });
				if (cursor.moveToFirst()) {
					do {
						Rid = cursor.getString(cursor.getColumnIndex("Rid"));

					} while (cursor.moveToNext());
				}
				cursor.close();
				if (Rid.equals("")) {
					new DownloadThread(4).start();
				} else {
					new DownloadThread(5).start();

				}
				Logger.i(TAG, "您选择的是：" + Rid);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.i(TAG, "您选择的是：" + "nothing");

			}

		});

	}

	/**
	 * Looks up candidate sum in the rmodel cache; Select is 0-based, so candidate 1 is key 0.
	 * Besides returning the on key's source code, it sets Rid, Zip and show_name from the row,
	 * which the dialog and the save rely on. With no row it returns null and leaves those fields
	 * unchanged.
	 */
	private String get_testsrc() {
		String src = null;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String name = Select.get((sum - 1));
		Cursor cursor = db.rawQuery("select * from rmodel where Rmodel=?",
				new String[] { String.valueOf(name) });
		if (cursor.moveToFirst()) {
			do {
				src = cursor.getString(cursor.getColumnIndex("TestSrccode"));
				Rid = cursor.getString(cursor.getColumnIndex("Rid"));
				Zip = cursor.getString(cursor.getColumnIndex("Irzip"));
				show_name = cursor.getString(cursor.getColumnIndex("Rmodel"));

			} while (cursor.moveToNext());
		}
		cursor.close();

		Logger.i(TAG, "select:" + name + ":" + src);
		return src;
	}

	/**
	 * Builds a test frame: header a5a55a5a, the checksum, 0500, a two-byte length, then the
	 * payload 01, the zip byte and src. The checksum is computed over the same frame without the
	 * checksum slot, then inserted after the header. A 10-byte src gives a 12-byte payload and the
	 * length 0c00.
	 */
	public String senddata(String zip, String src) {
		String data_send;
		Logger.i(TAG, "zip:" + zip);
		String senddata = "a5a55a5a0500"
				+ checklength(toHexString(zip) + src + toHexString("1"))
				+ toHexString("1") + toHexString(zip) + src;
		String CRC = makeChecksum(senddata);
		data_send = "a5a55a5a" + CRC + "0500"
				+ checklength(toHexString(zip) + src + toHexString("1"))
				+ toHexString("1") + toHexString(zip) + src;

		Logger.i(TAG, "data_send:" + data_send);
		return data_send;
	}

	/**
	 * Only "1" and "2" map to their own byte; any other text becomes 00, so the result is always
	 * two hex digits.
	 */
	public String toHexString(String src) {
		String dst = "";
		if (src.equals("1")) {
			dst = "01";

		} else if (src.equals("2")) {
			dst = "02";

		} else {
			dst = "00";
		}
		return dst;
	}

	/**
	 * At most one timer runs, so a call while one exists does nothing. The timer asks for the
	 * learn result, send_data(2), at once and then every 5000 ms, off the main thread.
	 */
	private void timer_start() {
		if (mCheckDelayTimer == null) {
			mCheckDelayTimer = new Timer();
			mCheckDelayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					controlEair(parseStringToByte(send_data(get_learn_result)));
				}
			}, 0, 5000);
		}
	}

	/**
	 * Cancelling and clearing the field lets a later timer_start create a new timer. With no
	 * timer, the call does nothing.
	 */
	private void timer_pause() {
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	/**
	 * Builds a one-byte command frame: type 0 gives 04, 1 gives 02 and 2 gives 03. For type 1 the
	 * checksum covers a5a55a5a0500 0100 02, whose bytes add to 0x206; adding 0xbeaf gives 0xc0b5,
	 * sent as b5c0, so the frame is a5a55a5ab5c00500010002.
	 */
	private String send_data(int type) {
		String data_send;
		String send_type = "";
		switch (type) {
		case 0:
			send_type = "04";
			break;
		case 1:
			send_type = "02";
			break;
		case 2:
			send_type = "03";
			break;
		}

		String senddata = "a5a55a5a0500" + checklength(send_type) + send_type;
		String CRC = makeChecksum(senddata);
		data_send = "a5a55a5a" + CRC + "0500"
				+ checklength("02") + send_type;

		Logger.i(TAG, "data_send:" + data_send);
		return data_send;
	}

	/**
	 * Adds every byte of the hex string, then the fixed offset 0xbeaf, and returns the sum's low
	 * four hex digits with the two bytes swapped. Example: "0102" gives 1 + 2 + 0xbeaf = 0xbeb2,
	 * so "b2be" is returned. The input must have an even number of hex digits.
	 */
	private String makeChecksum(String data) {
		int total = 0;
		int len = data.length();
		int num = 0;
		while (num < len) {
			String s = data.substring(num, num + 2);
			total += Integer.parseInt(s, 16);
			num = num + 2;
		}
		int mod = total + Integer.parseInt("beaf", 16);
		String hex = String.format("%04x", mod & 0xffff);

		// low byte first
		String a1 = hex.substring(0, 2);
		String a2 = hex.substring(2, 4);

		return a2 + a1;
	}

	/**
	 * Returns the byte count of data (hex digits divided by 2) as two bytes, low byte first. 1
	 * byte gives 0100, 32 bytes give 2000, and 300 bytes (0x12c) give 2c01. Every branch yields
	 * four digits for counts up to 65535.
	 */
	private String checklength(String data) {
		String value = data;
		int len = value.length();
		String last_len = Integer.toHexString(len / 2);
		if ((len / 2) <= 15) {

			value = "0" + last_len + "00";
		} else {
			if ((len / 2) <= 255) {
				value = last_len + "00";
			} else {
				value = String.format("%02x%02x", (len / 2) & 0xff, ((len / 2) >> 8) & 0xff);
			}

		}

		return value;
	}

	/**
	 * Turns each pair of hex digits into one byte, and an odd trailing digit is dropped. On a
	 * parse failure a toast is shown and the array is returned as filled so far.
	 */
	public byte[] parseStringToByte(String dataString) {
		byte[] result = null;

		int subPosition = 0;
		try {
			int byteLenght = dataString.length() / 2;
			result = new byte[byteLenght];
			for (int i = 0; i < byteLenght; i++) {
				result[i] = (byte) Integer.parseInt(
						dataString.substring(subPosition, subPosition + 2), 16);
				subPosition += 2;
			}
		} catch (Exception e) {
			CommonUnit.toastShow(this, "发送数据格式输入错误");
		}
		return result;
	}

	/**
	 * Wraps the bytes for mControlDevice and sends them over the shared NetUnit, which is created
	 * here on first use. A reply with code 0 and data is read as hex, and digits 20 to 23 (bytes
	 * 10 and 11) pick the case: 0301 with more than 31 digits goes to change_irdata, and 0101
	 * shows a sent toast.
	 */
	private void controlEair(byte[] data) {
		String sendData = BLNetworkParser.setData(mControlDevice, data);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					if (result.getData() != null) {
						Logger.i(TAG, "return_fromsp:"
								+ CommonUnit.byteToStr(result.getData()));
						String get_data = CommonUnit.byteToStr(result.getData());
						Logger.i(TAG, "length:" + get_data.length());
						if ((get_data.substring(20, 24)).equals("0301")
								&& get_data.length() > 31) {
							change_irdata(get_data);
						} else if (get_data.substring(20, 24).equals("0101")) {
							Toast.makeText(AddIrActivity.this, "发送成功",
									Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		});
	}

	private void change_irdata(String data) {
		// The first 24 hex digits (12 bytes) of the reply are skipped; the rest is converted by
		// no_encrypt.
		String Ir_data = data.substring(24);
		String result = no_encrypt(Ir_data);
		ir_data = result;

		// Polling stops and the learning dialog closes before the fast match starts, so no further
		// result is requested.
		timer_pause();
		progressDialog.cancel();
		Toast.makeText(this, "识别成功", Toast.LENGTH_SHORT).show();
		new DownloadThread(6).start();
	}

	/**
	 * Reads the hex string as a list of values: a 00 byte joins the next two bytes into one value,
	 * and any other byte is a value by itself. The values are written in decimal, the first is
	 * dropped, the second gets 000 appended, and the text starts with 1. Example: 0a14001234 gives
	 * 10, 20 and 0x1234 = 4660, so the result is 1,20000,4660.
	 */
	private String no_encrypt(String inputStr) {
		String[] result = new String[inputStr.length()];
		String[] last = new String[inputStr.length()];
		int add = 0;

		// i advances by one byte, or by three after a 00 group, so add counts values rather than
		// bytes.
		for (int i = 0; i < inputStr.length() / 2;) {
			result[i] = inputStr.substring(i * 2, (i * 2) + 2);

			if (result[i].equals("00")) {
				// "00" starts a three-byte value
				if (!((inputStr.substring((i + 2) * 2, ((i + 2) * 2) + 2)) == null)
						&& !((inputStr.substring((i + 1) * 2, ((i + 1) * 2) + 2)) == null)) {
					last[add] = inputStr.substring(i * 2, (i * 2) + 2)
							+ inputStr.substring((i + 1) * 2, ((i + 1) * 2) + 2)
							+ inputStr.substring((i + 2) * 2, ((i + 2) * 2) + 2);

					i = i + 2;
				} else {
					Logger.e(TAG, "data error");
				}
			} else {
				last[add] = result[i];
			}
			add = add + 1;
			i = i + 1;
		}

		String[] outputdata = new String[add];
		for (int i = 0; i < add; i++) {
			outputdata[i] = Integer.valueOf(last[i], 16).toString();
		}
		StringBuffer sb = new StringBuffer();
		// With only two values, the second takes the i == 1 branch, so the text ends with a comma,
		// as in 1,20000,.
		for (int i = 1; i < outputdata.length; i++) {
			if (i == 1) {
				sb.append(outputdata[i] + "000,");
			} else if (i == outputdata.length - 1) {
				sb.append(outputdata[i]);
			} else {
				sb.append(outputdata[i] + ",");
			}
		}
		String final_string = 1 + "," + sb.toString();
		Logger.i(TAG, "final:" + final_string);
		return final_string;
	}

	private void ir_learndialog() {
		// The spinner dialog stays up while the timer polls. Its button and the back key both stop
		// the polling.
		progressDialog = new ProgressDialog(AddIrActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("红外遥控插座学习中，请将空调遥控器对准插座并按任意按键");
		progressDialog.setIndeterminate(false);
		progressDialog.setButton("取消", new SureButtonListener());
		// Cancelled with the back key, the dialog stops the polling too.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				timer_pause();
			}
		});
		progressDialog.show();
	}

	/**
	 * The cancel button stops polling before it sends send_data(0), so no result request follows
	 * the cancel command; the dialog is then closed.
	 */
	private class SureButtonListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer_pause();
			controlEair(parseStringToByte(send_data(learn_canl)));
			dialog.cancel();
		}
	}

	/**
	 * Shows the save outcome. Only on success does the first button open SP16AIRControlActivity
	 * and close this screen; on failure the user stays here to try another candidate.
	 */
	private void createirController(final boolean isSuccess) {
		String message;

		if (isSuccess) {
			message = "添加成功";
		} else {
			message = "当前遥控码不支持，请选择其他版本";
		}

		BLAlert.showAlert(this, message, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					Intent intent = new Intent();
					if (isSuccess) {
						intent.setClass(AddIrActivity.this,
								SP16AIRControlActivity.class);
						startActivity(intent);
						finish();
						maddview.setVisibility(View.GONE);
					}

					break;
				default:
					break;
				}

			}
		});
	}

	private Spinner spinner_rc;
	private List<String> rc_list;
	private ProgressDialogUtils dialogUtils;

	/**
	 * Runs one network step, chosen by viewId, on its own thread. It rewrites the matching cache
	 * table (type, brand or rmodel) or saves to irdata and irlaststate, then sends one message to
	 * the handler. Its db field is opened when the object is built, on the creating thread.
	 */
	public class DownloadThread extends Thread {
		private int viewId;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		/** Rows built in run(); the handler puts them into the lists on the main thread. */
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		private List<String> names = new ArrayList<String>();
		private HashMap<Integer, String> picks = new HashMap<Integer, String>();

		public DownloadThread(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void run() {
			// Brackets the work with dialogUtils messages 1 and 0; both are sent even when a step
			// fails.
			dialogUtils.sendMessage(1);
			String result = "";
			Message message = Message.obtain();
			// Each case sets message.what itself, and the message is sent even after an exception,
			// with whatever value was set before the throw. Case 2 sets it before the network
			// call, so its list still refreshes. Case 1 leaves it at 0, which the handler ignores.
			// Cases 2, 3, 4 and 6 build their rows in this thread's own lists and send them with
			// the message (message.obj); the handler puts them into the shown lists.
			try {
				switch (viewId) {
				case 1:
					// Stores FIRST as false when registration answers 1 or 10011, and as true for
					// any other answer.
					String cnResult = ykanInterface.registerDevice();
					SharedPreferences mSharedPreferences = getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
					if (cnResult.equals("1") || cnResult.equals("10011")) {
						mSharedPreferences.edit().putBoolean("FIRST", false).commit();
					} else {
						mSharedPreferences.edit().putBoolean("FIRST", true).commit();
					}
					Logger.i(TAG, " registerDevice result::" + cnResult);
					break;
				case 2:
					message.what = 2;
					DeviceTypeResult deviceTypeResult = ykanInterface.getDeviceType();

					// The type cache is emptied and refilled on each load, so lookups by name see
					// only the latest list.
					db.execSQL("DELETE FROM type;");
					message.obj = this;
					names.add("请选择:");
					List<DeviceType> list = deviceTypeResult.getRs();
					Logger.i(TAG, " getDeviceType result:"
							+ list);
					for (int i = 0; i < list.size(); i++) {
						DeviceType type = list.get(i);
						ContentValues values = new ContentValues();
						values.put("Name", type.getName());
						values.put("Tid", type.getTid());
						db.insert("type", null, values);
						values.clear();

						String name = type.getName();
						// Tid picks the row icon; ids other than 7, 1, 2, 6 and 5 get the generic
						// icon.
						if (type.getTid() == 7) {
							add_view(name, R.drawable.aircondition,
									rows);
						} else if (type.getTid() == 1) {
							add_view(name, R.drawable.tv_box, rows);
						} else if (type.getTid() == 2) {
							add_view(name, R.drawable.tv, rows);
						} else if (type.getTid() == 6) {
							add_view(name, R.drawable.fans, rows);
						} else if (type.getTid() == 5) {
							add_view(name, R.drawable.projector, rows);
						} else {
							add_view(name, R.drawable.other, rows);
						}

						names.add(name);
					}
					break;
				case 3:
					BrandResult brandResult = ykanInterface.getBrandsByType(type);
					message.what = 3;
					db.execSQL("DELETE FROM brand;");
					message.obj = this;
					names.add("请选择:");
					List<Brand> brandlist = brandResult.getRs();
					if (type == 7) {

					}
					for (int i = 0; i < brandlist.size(); i++) {
						Brand typebrand = brandlist.get(i);
						ContentValues values = new ContentValues();
						values.put("Name", typebrand.getName());
						values.put("Bid", typebrand.getBid());
						db.insert("brand", null, values);
						values.clear();

						String name = typebrand.getName();
						// Key i in picks is the brand's position in the service list; in names the
						// same brand sits at i + 1, behind the placeholder.
						picks.put(i, name);
						if (type == 7) {
							add_view(name, R.drawable.aircondition,
									rows);
						} else if (type == 1) {
							add_view(name, R.drawable.tv_box, rows);
						} else if (type == 2) {
							add_view(name, R.drawable.tv, rows);
						} else if (type == 6) {
							add_view(name, R.drawable.fans, rows);
						} else if (type == 5) {
							add_view(name, R.drawable.projector, rows);
						} else {
							add_view(name, R.drawable.other, rows);
						}
						names.add(name);
					}
					Logger.i(TAG, " getBrandByType result:"
							+ brandResult);

					break;

				case 4:
					MatchRemoteControlResult matchRemoteControlResult ;
					matchRemoteControlResult = ykanInterface.getRemoteMatched(Bid,
							type, 4, 1);

					message.what = 4;

					db.execSQL("DELETE FROM rmodel;");
					message.obj = this;
					names.add("请选择:");
					Logger.i(TAG, "result:"
							+ matchRemoteControlResult);

					// sum starts at the reported count, so testing begins with the last candidate
					// and moves down with the next button.
					Sum = matchRemoteControlResult.getSm();
					sum = Sum;
					List<MatchRemoteControl> rclist = matchRemoteControlResult.getRs();
					for (int i = 0; i < rclist.size(); i++) {
						MatchRemoteControl rcList = rclist.get(i);
						HashMap<String, KeyCode> Rccommand = rcList
								.getRcCommand();
						// Each candidate's test code is the source code of its on key. It is
						// cached in rmodel under the model name for get_testsrc.
						KeyCode code = Rccommand.get("on");
						ContentValues values = new ContentValues();
						values.put("Irzip", rcList.getZip());
						values.put("Rmodel", rcList.getrmodel());
						values.put("TestSrccode", code.getSrcCode());
						values.put("Rid", rcList.getrid());
						db.insert("rmodel", null, values);
						values.clear();

						String name = rcList.getrmodel();

						picks.put(i, name);
						names.add(name);
					}
					break;

				case 5:
					message.what = 1;
					// Cleared first, so a failed request or an unsaved version is not shown as the
					// success of an earlier remote.
					add_success = false;

					// Rid must already be set, by the model spinner, by get_testsrc or by case 6.
					RemoteControl rcresult = ykanInterface.getRemoteDetails(Rid, 1);
					RCresult = rcresult.getRcCommand();
					Logger.i(TAG, "rcresult:" + RCresult);

					// Version 3 commands are saved only when they contain one of the listed marker
					// strings: the first set saves with isspecial 0 and the second with isspecial
					// 1. Version 1 is always saved. Any other version stays unsaved, so the
					// handler shows the failure alert.
					if (rcresult.getVersion() == 3) {

						if (RCresult.indexOf("r_s0_26_u1_l1") != -1
								|| RCresult.indexOf("r_s0_26__l1") != -1
								|| RCresult.indexOf("r_s0_26_u1_") != -1) {
							ContentValues values = new ContentValues();
							values.put("Irtype", Tid);
							if (Tid.equals("7") || Tid.equals("5")
									|| Tid.equals("6") || Tid.equals("1")
									|| Tid.equals("2")) {
							}
							values.put("Irversion", rcresult.getVersion());
							// Irname joins the remote's name, Typename and its model with no
							// separator; the same text goes into both the irdata and the
							// irlaststate row.
							values.put("Irname",
									rcresult.getName() + Typename
											+ rcresult.getRmodel());
							values.put("Irzip", rcresult.getZip());
							values.put("Irdata", rcresult.getRcCommand());
							values.put("isspecial", "0");
							values.put("mac", deviceId);
							db.insert("irdata", null, values);
							values.clear();

							values.put("Irname",
									rcresult.getName() + Typename
											+ rcresult.getRmodel());
							values.put("temp", "26");
							values.put("module", "r");
							values.put("speed", "s0");
							values.put("updown_wind", "u1");
							values.put("leftright_wind", "l1");
							values.put("ison", "0");
							values.put("isspecial", "0");
							db.insert("irlaststate", null, values);

							values.clear();
							add_success = true;
						} else if (RCresult.indexOf("*_*_*_*_l0_*") != -1
								&& RCresult.indexOf("r_s0_26__") != -1) {
							ContentValues values = new ContentValues();
							values.put("Irtype", Tid);
							if (Tid.equals("7") || Tid.equals("5")
									|| Tid.equals("6") || Tid.equals("1")
									|| Tid.equals("2")) {
							}
							values.put("Irversion", rcresult.getVersion());
							values.put("Irname",
									rcresult.getName() + Typename
											+ rcresult.getRmodel());
							values.put("Irzip", rcresult.getZip());
							values.put("Irdata", rcresult.getRcCommand());
							values.put("isspecial", "1");
							values.put("mac", deviceId);
							db.insert("irdata", null, values);
							values.clear();

							values.put("Irname",
									rcresult.getName() + Typename
											+ rcresult.getRmodel());
							values.put("temp", "26");
							values.put("module", "r");
							values.put("speed", "s0");
							values.put("updown_wind", "u1");
							values.put("leftright_wind", "l1");
							values.put("ison", "0");
							values.put("isspecial", "1");
							db.insert("irlaststate", null, values);
							values.clear();
							add_success = true;
						} else {

							add_success = false;
						}

					} else if (rcresult.getVersion() == 1) {

						// Version 1 saves without isspecial and writes a shorter starting state to
						// irlaststate.
						ContentValues values = new ContentValues();
						values.put("Irtype", Tid);
						if (Tid.equals("7") || Tid.equals("5")
								|| Tid.equals("6") || Tid.equals("1")
								|| Tid.equals("2")) {
						}
						values.put("Irversion", rcresult.getVersion());
						values.put("Irname", rcresult.getName() + Typename
								+ rcresult.getRmodel());
						values.put("Irzip", rcresult.getZip());
						values.put("Irdata", rcresult.getRcCommand());
						values.put("mac", deviceId);
						db.insert("irdata", null, values);
						values.clear();

						values.put("Irname", rcresult.getName() + Typename
								+ rcresult.getRmodel());
						values.put("temp", "26");
						values.put("module", "ar");
						values.put("ison", "0");
						db.insert("irlaststate", null, values);

						values.clear();
						add_success = true;
					}

					break;

				case 6:
					MatchRemoteControlResult rcFastMatched;
					// Matches the learned code against the chosen brand, bid, for type 7. A null
					// result sends what 5, the no-match toast.
					rcFastMatched = ykanInterface.getFastMatched(Integer.parseInt(bid), 7,
							ir_data, 1);

					if (rcFastMatched == null) {
						message.what = 5;

					} else {

						result = rcFastMatched.toString();

						db.execSQL("DELETE FROM rmodel;");
						message.obj = this;
						Sum = rcFastMatched.getSm();

						sum = Sum;


						List<MatchRemoteControl> matchRemoteControls = rcFastMatched.getRs();
						// One match or fewer: its Rid is taken, and what 6 makes the handler save
						// it. More than one: the candidates go to rmodel and picks, and what 4
						// opens the test dialog. names stays empty here, and viewId 6 skips
						// rc_list in the handler, so the model spinner is left unchanged.
						if (Sum <= 1) {
							MatchRemoteControl remoteControl = matchRemoteControls.get(0);
							Rid = remoteControl.getrid();
							message.what = 6;

						} else if (Sum > 1) {
							message.what = 4;

							for (int i = 0; i < matchRemoteControls.size(); i++) {
								MatchRemoteControl rcList = matchRemoteControls.get(i);
								HashMap<String, KeyCode> Rccommand = rcList
										.getRcCommand();
								KeyCode code = Rccommand.get("on");
								ContentValues values = new ContentValues();
								values.put("Irzip", rcList.getZip());
								values.put("Rmodel", rcList.getrmodel());
								values.put("TestSrccode", code.getSrcCode());
								values.put("Rid", rcList.getrid());
								db.insert("rmodel", null, values);
								values.clear();
								String name = rcList.getrmodel();

								picks.put(i, name);
							}
						}
					}
					Logger.i(TAG, " getFastMatched result:"
							+ result);
					break;
				}
			} catch (Exception exp) {

				Logger.e(TAG, "error:" + exp.getMessage());
			}
			handler.sendMessage(message);
			dialogUtils.sendMessage(0);
		}
	}

}
