/*
 * Walks the user from a device type to a brand to a candidate remote and lets them test candidates
 * on the real appliance. It then saves the chosen remote's codes in a local SQLite database and
 * downloads them to the controlled device in frames. Each SDK query runs on a DownloadThread,
 * which writes the result into a table and passes the rows it built to the main-thread handler in
 * the message. The handler's what code picks the next step: refresh a list, open the test dialog,
 * or start the download through createirController. The download is driven by replies: controlEair
 * sends a frame, begn_send turns the device's reply into an EventBus message, and onEvent sends
 * the next key pair, the finish frame, or the last frame again.
 */
package com.calvirio.sdk;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.EventMessage;
import com.norvidor.honyar.data.IrData;
import com.norvidor.honyar.data.ProgressEvent;
import com.norvidor.honyar.db.data.LightSceneData;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Description: 针对某个设备添加红外遥控器
 *
 */
public class NewIrAddActivity extends FragmentActivity {
	protected RmtApplaction mApplication;
	private TextView title;
	private ImageButton backBtn;
	private LinearLayout maddview;
	private ListView lv;
	private ListView lv_type;
	private ListView lv_brand;
	private Vibrator vibrator;	//震动

	private ManageDevice mControlDevice;
	private String  deviceId;
    private YkanIRInterface ykanInterface;
    private ProgressDialogUtils dialogUtils;
    /**
     * Raw command text of the last remote fetched in DownloadThread case 5; for version 3 remotes
     * it is searched for substrings to choose how the remote is stored.
     */
    private String RCresult;
    /**
     * Bid column of the chosen brand row, kept as text; Bid below is the same value parsed for
     * getRemoteMatched, while the fast match in case 6 parses this string again.
     */
    private String bid;
    private int Bid;
    /**
     * Id of the candidate remote to download; set by the model spinner, by get_testsrc for the
     * candidate being tested, and by a single fast match, then read by DownloadThread case 5.
     */
    private String Rid;
    private String Tid;
    /**
     * Compression value of the candidate or saved remote: get_testsrc copies the Irzip column
     * here, and case 5 stores "0" plus the SDK value; both send_IrTest and send_IrBeforeLearn take
     * it.
     */
    private String Zip;
    /**
     * Tid parsed to an int; only 7 and 2 are ever set here, and it chooses the brand query, the
     * test keys stored per candidate and whether saving needs one or three test steps.
     */
    private int type;
    /**
     * Sum is the candidate count reported by the SDK; sum is the 1-based position of the candidate
     * under test, kept in 1..Sum by the dialog buttons and read by get_testsrc as
     * Select.get(sum-1).
     */
    private int Sum;
    private int sum;
    private String Typename;
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    private List<String> brand_list;
    private ArrayAdapter<String> arr_adapter_brand;
    private List<String> rc_list;
    private ArrayAdapter<String> arr_adapter_rcid;
    /**
     * Candidate index to model name, replaced from the thread's picks by the handler; cleared when
     * the test dialog is saved or cancelled.
     */
    private HashMap<Integer,String> Select;
    private HashMap<Integer,String> list_brand;
    private String show_name;
	private String just_name;
	private IrData mIrdata;
	private IrDatabaseHelper dbHelper;
	private ArrayList<HashMap<String, Object>> listItem;
	private ArrayList<HashMap<String, Object>> type_listItem;
	private ArrayList<HashMap<String, Object>> brand_listItem;
	private MyAdapter mAdapter;
	private MyAdapter mAdapter_type;
	private MyAdapter mAdapter_brand;
	private LightSceneData Ir_info;
    private Spinner spinner_type;
    private Spinner spinner_brand;
    private Spinner spinner_rc;
    private String key_num;
    /**
     * Passed in by the caller; case 5 turns it into a TV's model_num, and createirController adds
     * one after each created remote.
     */
    private int next_num;
    private String findsRc;		//找到遥控器后需要发送的指令
    private boolean has_aircondition;		//是否已添加空调
    private Timer mCheckDelayTimer;
    private String model_num;			//设备编号
    private String model_type;			//设备类型
    private String model_ver;			//数据版本
    private String IRversion;
    private int learn = 1;				//开始学习
    private int learn_canl = 0;			//取消学习
    /**
     * Poll code for send_data; with learn and learn_canl above, send_data maps 1, 0 and 2 to the
     * ops "02", "04" and "03".
     */
    private int get_learn_result = 2;
    private String irname;
    private String model_cal;			//校验码
    private ProgressDialog progressDialog = null;
    private String ir_data;				//快速匹配的红外码
    private String appID = "";
    /**
     * Result of the last case 5 download; createirController only sends the create frame when it
     * is true.
     */
    private boolean add_success = false;
    /**
     * Index into mIrdata.just_array() of the next key to send; onEvent moves it on by two per
     * frame and resets it to 0 once the finish frame goes out.
     */
    private int now_key_num =0;
	private String TAG = "NewIrAddActivity";
    private IrTestdialog ir_dialog;
    /**
     * Exactly one of the three flags is true at any time; the TV test walks power, then vol+, then
     * ch+, and saving from the third step starts the download.
     */
    private boolean first_src = true,second_src = false,third_src = false;	//查找的是第几个红外码
    /** The frame controlEair sent last, sent again when it gets no reply; null for a test frame. */
    private byte[] last_send;
	/**
	 * Built as a field while the activity is constructed on the main thread, so every message from
	 * a DownloadThread is handled there and may touch views and adapters.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Only DownloadThread sends to this handler; obj is null for case 5, for a failed fast
			// match and for any case that failed before setting it, so those messages skip the
			// list updates.
			DownloadThread got = (DownloadThread) msg.obj;
			// The rows a download built off the main thread go into the shown lists here, before the
			// adapters are told: the spinners' adapters right here, the lists' below.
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
			// The what code comes from the thread's case: 1 after a remote download, 2 and 3 after
			// type and brand lists, 4 after candidates, 5 when no fast match was found, 6 after a
			// single fast match.
			if (what == 1) {
				createirController(add_success);
			} else if (what == 2) {
				mAdapter_type.notifyDataSetChanged();
			} else if (what == 3) {
				mAdapter_brand.notifyDataSetChanged();
			} else if (what == 4) {		//弹出测试弹出框
				// The test dialog opens only on the list path; when candidates were fetched
				// through the spinners, lv is hidden and only the model spinner is refilled.
				if (lv.getVisibility() == View.VISIBLE) {
					// Called first so that show_name, Rid and Zip describe the candidate at sum
					// before the dialog is built with show_name.
					get_testsrc("TestSrccode");
					ir_dialog = new IrTestdialog(NewIrAddActivity.this,sum,show_name,new IrTestdialog.LeaveMyDialogListener() {
						
						@Override
						public void onClick(View v) {
							TextView findtext = (TextView)ir_dialog.findViewById(R.id.findtext);
							switch (v.getId()) {
							case R.id.test:
								if (first_src) {
									findsRc ="TestSrccode";
								}else if (second_src) {
									findsRc ="vol+";
								} else if (third_src) {
									findsRc ="ch+";
								}
								// A test code is sent only when get_testsrc has found a Zip and a
								// code for the current candidate and key; get_testsrc runs twice
								// here, once to check and once to send.
								if (Zip != null) {
									if (get_testsrc(findsRc) != null) {
										controlEair(mIrdata.send_IrTest(Zip,get_testsrc(findsRc)));
									}
								}
								vibrator.vibrate(100);
								break;
							// Moves toward Sum and stops there; for example, with Sum 5 and sum 5
							// the value stays 5. It then reloads the power code for that candidate
							// and restarts the TV test at the power key.
							case R.id.last:	//0-Sum
								if (sum >= Sum) {
									sum = Sum;
								}else {
									sum++;
								}
								get_testsrc("TestSrccode");
								findtext.setText("请按下方测试按键，测试电源键");
								first_src = true;
								second_src = false;
								third_src = false;
								break;
							// Moves toward 1 and stops there; with sum 1 it stays 1.
							case R.id.next:	//sum-0
								if (sum <= 1) {
									sum = 1;
								}else {
									sum--;
								}
								findtext.setText("请按下方测试按键，测试电源键");
								first_src = true;
								second_src = false;
								third_src = false;
								get_testsrc("TestSrccode");
								break;
								
							case R.id.mysave:
								// The download of key frames starts again from the first key.
								now_key_num = 0;
								// An air conditioner is confirmed in one step and downloaded at
								// once; a TV needs the three test steps below.
								if (type == 7) {	//type==7的保存
									new DownloadThread(5).start();		//此处为发送码数据
									Select.clear();
									ir_dialog.dismiss();
								}else if (type == 2) {		//当type==2时的保存
									if (first_src) {
										first_src = false;
										second_src = true;
										third_src = false;
										findtext.setText("请继续按下方测试按键，测试音量+键");
									} else if (second_src) {
										first_src = false;
										second_src = false;
										third_src = true;
										findtext.setText("请继续按下方测试按键，测试频道+键");
									} else if (third_src) {
										first_src = true;
										second_src = false;
										third_src = false;
										new DownloadThread(5).start();		//此处为发送码数据
										Select.clear();
										ir_dialog.dismiss();
									}
								}
								
								break;
							case R.id.mycancle:
								// Cancelling drops the candidates, so a later test dialog needs a
								// new candidate fetch.
								Select.clear();
								ir_dialog.dismiss();
								break;

							default:
								break;
							}
							// Runs after every button, including save and cancel, to show the
							// remaining count and the model under test.
							TextView text = (TextView)ir_dialog.findViewById(R.id.miaosu);
							text.setText("还剩"+Integer.toString(sum )+"待筛选，当前遥控编号："+show_name);
						}
					});
					ir_dialog.show();
				}
			}else if (what == 5) {
				Toast.makeText(NewIrAddActivity.this, "未找到匹配遥控器", Toast.LENGTH_SHORT).show();
			} else if (what == 6) {
				new DownloadThread(5).start();		//此处为发送码数据
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_add_activity);
		// The device every frame is addressed to, taken from a static on RmtApplaction;
		// BLNetworkParser.setData wraps each frame for it.
		mControlDevice = RmtApplaction.mControlDevice;
		deviceId = getIntent().getStringExtra("deviceId");
		appID = getIntent().getStringExtra("appId");
		next_num = getIntent().getIntExtra("next_num", 0);
		has_aircondition = getIntent().getBooleanExtra("has_aircondition", false);
		mIrdata = new IrData();
		Ir_info = new LightSceneData();
		findview();
		// The lists must exist before initview, because initview adds the match entry to listItem.
		listItem = new ArrayList<HashMap<String, Object>>();
		type_listItem = new ArrayList<HashMap<String, Object>>();
		brand_listItem = new ArrayList<HashMap<String, Object>>();
		initview();
		mAdapter = new MyAdapter(this, listItem);
		mAdapter_type = new MyAdapter(this,type_listItem);
		mAdapter_brand = new MyAdapter(this,brand_listItem);
		lv.setAdapter(mAdapter);
		lv_type.setAdapter(mAdapter_type);
		lv_brand.setAdapter(mAdapter_brand);
		// Opens or creates IrData.db now; it must exist before any DownloadThread is built,
		// because each thread takes the writable database in its field initializer.
		dbHelper = new IrDatabaseHelper(this, "IrData.db", null, 3);
		dbHelper.getWritableDatabase();
		setListener();
		// Registered so that onEvent receives the reply events posted by begn_send; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		// First load of device types; the handler fills both the type list and the type spinner
		// from it.
		new DownloadThread(2).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches the type list's adapter and redraws it when the screen comes back into view.
		lv_type.setAdapter(mAdapter_type);
		mAdapter_type.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A screen left while learning stops polling the device.
		timer_pause();
	}

	/**
	 * find the view id
	 */
	private void  findview() {
		lv = (ListView)findViewById(R.id.lv1);
		lv_type = (ListView)findViewById(R.id.lv_type);
		lv_brand = (ListView)findViewById(R.id.lv_brand);
		title = (TextView) findViewById(R.id.text_title2);
		backBtn = (ImageButton) findViewById(R.id.btn_back2);
		maddview = (LinearLayout)findViewById(R.id.yaoxi);
		spinner_rc = (Spinner)findViewById(R.id.rcid);
		// Each spinner list starts with a prompt string; the first load of that list clears it and
		// puts "请选择:" first. The adapters wrap these same list objects, so the handler must change
		// them in place rather than replace them.
		rc_list = new ArrayList<String>();
		rc_list.add("类型：");
		spinner_brand = (Spinner)findViewById(R.id.brand);
		brand_list = new ArrayList<String>();
		brand_list.add("品牌：");
		spinner_type = (Spinner)findViewById(R.id.type);
		data_list = new ArrayList<String>();
		data_list.add("型号：");
		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arr_adapter_brand = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brand_list);
		arr_adapter_brand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arr_adapter_rcid = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, rc_list);
		arr_adapter_rcid.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(arr_adapter);
        spinner_brand.setAdapter(arr_adapter_brand);
        spinner_rc.setAdapter(arr_adapter_rcid);
	}
	
	
	private void  initview() {		
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The match list holds a single entry; just_name keeps the same text so the type list
		// click can recognise it.
		add_view("遥控器匹配", R.drawable.other,listItem);
		just_name = "遥控器匹配";
		Select = new HashMap<Integer, String>();
        list_brand = new HashMap<Integer, String>();
        // The SDK is set up with the appId and deviceId from the intent before the interface
        // object is made; DownloadThread(2), started at the end of onCreate, calls that interface.
        YkanSDKManager.init(this, appID, deviceId);
        YkanSDKManager.getInstance().setLogger(true);
        ykanInterface = new YkanIRInterfaceImpl();
        dialogUtils = new ProgressDialogUtils(this);
	}

	/**
	 * 控制的ListView添加view
	 * @param name
	 * @param imgId
	 * @param type
	 */
	private void  add_view(String name,int imgId,ArrayList<HashMap<String, Object>> type) {
		// Each row is a map with the keys ItemTitle and image; the thread builds its rows with
		// this same method.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle", name);
		map.put("image", imgId);
		type.add(map);
	}
	
	/**
	 * dialog消失逻辑
	 * @param dialogInterface
	 * @param b
	 */
    private void canCloseDialog(DialogInterface dialogInterface, boolean b){
        try {
            // Writes b into the field named mShowing declared on the dialog class's direct
            // superclass; if that field is not there, the exception is printed and nothing
            // changes.
            Field field = dialogInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过反射设置mShowing变量
            field.set(dialogInterface, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    
	private void setListener() {

		
		// Position 0 fetches candidates for the chosen brand and type, and the handler then opens
		// the test dialog; position 1 only shows a toast.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Logger.i(TAG, "db:"+arg2);
				if (arg2 == 1) {
					Toast.makeText(NewIrAddActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
				} else if (arg2 == 0) {
					new DownloadThread(4).start();
				}
			}

		});
		
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Logger.i(TAG, "db:"+mAdapter_type.getItem(arg2));
				//这块判断是哪种遥控器
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from type where Name=?", new String[]{String.valueOf(mAdapter_type.getItem(arg2))});
				Typename = (String) mAdapter_type.getItem(arg2);
				if (cursor.moveToFirst()) {
					do {
						Tid = cursor.getString(cursor.getColumnIndex("Tid"));
					} while (cursor.moveToNext());
				}
				cursor.close();
				// A null Tid reloads the types, the match entry shows or hides maddview, and only
				// air conditioner (7) and TV (2) go on to the brand list.
				if (Tid == null&&!mAdapter_type.getItem(arg2).equals(just_name)) {
					new DownloadThread(2).start();
				} else if(mAdapter_type.getItem(arg2).equals(just_name)) {
					if (maddview.getVisibility()==View.VISIBLE) {
						maddview.setVisibility(View.GONE);
					}else {
						maddview.setVisibility(View.VISIBLE);
					}
					
				}else if (Tid.equals("7")) {
					type = Integer.parseInt(Tid);
				 	new DownloadThread(3).start();
				 	lv_type.setVisibility(View.GONE);
				 	lv_brand.setVisibility(View.VISIBLE);
				}else if (Tid.equals("2")) {
					type = Integer.parseInt(Tid);
				 	new DownloadThread(3).start();
				 	lv_type.setVisibility(View.GONE);
				 	lv_brand.setVisibility(View.VISIBLE);
				}else {
					Toast.makeText(NewIrAddActivity.this, "当前仅支持空调和电视设备，其他设备待开发中", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Logger.i(TAG, "db:"+arg2);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// As with types, bid keeps its earlier value when no brand row matches the name.
				Cursor cursor = db.rawQuery("select * from brand where Name=?", new String[]{String.valueOf(mAdapter_brand.getItem(arg2))});
				if (cursor.moveToFirst()) {
					do {
						bid = cursor.getString(cursor.getColumnIndex("Bid"));
						
					} while (cursor.moveToNext());
				}
				cursor.close();
					// An empty Bid reloads the brands; otherwise the brand is kept as Bid and the
					// match list is shown.
					if (bid.equals("")) {
						new DownloadThread(3).start();
				}else {
					Bid = Integer.parseInt(bid);
					lv_brand.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				Logger.i(TAG, "您选择的是111："+mAdapter_brand.getItem(arg2));
			}
		});

		// Goes back one level, from brands to types and from the match list to brands; on the type
		// list it closes the screen.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (lv_brand.getVisibility() == View.VISIBLE) {
					lv_brand.setVisibility(View.GONE);
					lv_type.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}else if (lv.getVisibility() == View.VISIBLE) {
					lv_brand.setVisibility(View.VISIBLE);
					lv_type.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
				}else if (lv_type.getVisibility() == View.VISIBLE) {
					finish();
				}
				
			}
		});
		// Sets the prompt entry before the listener is attached.
		spinner_type.setSelection(0, true);
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				//这块判断是哪种遥控器
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from type where Name=?", new String[]{String.valueOf(arr_adapter.getItem(arg2))});
				Typename = arr_adapter.getItem(arg2);
				if (cursor.moveToFirst()) {
					do {
						Tid = cursor.getString(cursor.getColumnIndex("Tid"));
					} while (cursor.moveToNext());
				}
				cursor.close();
					// Only this spinner path checks has_aircondition; the type list click on
					// lv_type goes on to brands for type 7 without it.
					if (Tid.equals("")) {
						new DownloadThread(2).start();
				}else if (Tid.equals("7")) {
					if (has_aircondition) {
						Toast.makeText(NewIrAddActivity.this, "当前设备只能支持添加一个空调，请先删除原来的空调再重新添加", Toast.LENGTH_SHORT).show();
					}else {
						type = Integer.parseInt(Tid);
					 	new DownloadThread(3).start();
					 	spinner_brand.setVisibility(View.VISIBLE);
					}
				}else if (Tid.equals("2")) {
					type = Integer.parseInt(Tid);
				 	new DownloadThread(3).start();
				 	spinner_brand.setVisibility(View.VISIBLE);
				}else {
					Toast.makeText(NewIrAddActivity.this, "当前仅支持空调和电视设备，其他设备待开发中", Toast.LENGTH_SHORT).show();
				}
				Logger.i(TAG, "您选择的是："+Tid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Logger.i(TAG, "您选择的是：nothing");
			}
		});
		
		spinner_brand.setSelection(0, true);
		spinner_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from brand where Name=?", new String[]{String.valueOf(arr_adapter_brand.getItem(arg2))});
				if (cursor.moveToFirst()) {
					do {
						bid = cursor.getString(cursor.getColumnIndex("Bid"));
						
					} while (cursor.moveToNext());
				}
				cursor.close();
					// An empty Bid reloads brands; otherwise the candidates for this brand are
					// fetched and the model spinner is shown.
					if (bid.equals("")) {
						new DownloadThread(3).start();
				}else {
					Bid = Integer.parseInt(bid);
					new DownloadThread(4).start();
					spinner_rc.setVisibility(View.VISIBLE);
				}
				Logger.i(TAG, "您选择的是111："+Bid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				Logger.i(TAG, "您选择的是：nothing");
			}
		});

		
		spinner_rc.setSelection(0, true);
		spinner_rc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from rmodel where Rmodel=?", new String[]{String.valueOf(arr_adapter_rcid.getItem(arg2))});
				if (cursor.moveToFirst()) {
					do {
						Rid = cursor.getString(cursor.getColumnIndex("Rid"));
						
					} while (cursor.moveToNext());
				}
				cursor.close();
					// Choosing a model from the spinner downloads it directly with no test dialog;
					// an empty Rid fetches the candidates again instead.
					if (Rid.equals("")) {
						new DownloadThread(4).start();
				}else {
					new DownloadThread(5).start();
				}
				Logger.i(TAG, "您选择的是："+Rid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				Logger.i(TAG, "您选择的是：nothing");
			}
		});

	}

	/**
	 * 获取需要发送的码
	 * @param findsrc 找到需要发送指令的码
	 * @return
	 */
	private String  get_testsrc(String findsrc) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// sum is 1-based, so with sum 3 the third candidate, Select.get(2), is read. If that key
		// is missing, the query looks for the text "null", finds no row and returns null.
		String name = Select.get(sum-1);
		String src = null;
		String find = null;
		// Maps the key names used by the dialog to rmodel columns: power to TestSrccode, vol+ to
		// TestSrccodevoladd and ch+ to TestSrccodechadd.
		if (findsrc.equals("TestSrccode")) {
			find = "TestSrccode";
		}else if (findsrc.equals("vol+")) {
			find = "TestSrccodevoladd";
		}else if (findsrc.equals("ch+")) {
			find = "TestSrccodechadd";
		}
		// Besides returning the code, each matched row overwrites Rid, Zip and show_name, which
		// the test send and the later download then use.
		Cursor cursor = db.rawQuery("select * from rmodel where Rmodel=?", new String[]{String.valueOf(name)});
		if (cursor.moveToFirst()) {
			do {
				src =  cursor.getString(cursor.getColumnIndex(find));
				Rid  = cursor.getString(cursor.getColumnIndex("Rid"));
				Zip  = cursor.getString(cursor.getColumnIndex("Irzip"));
				show_name  = cursor.getString(cursor.getColumnIndex("Rmodel"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		Logger.i(TAG, "select:" + findsrc + ":" + src);
		return src;
		
	}
	/**
	 * 计算校验和
	 * @param data
	 * @return
	 */
	private String  makeChecksum(String data) {
		// Sums the data as hex byte pairs, so the length must be even. The fixed 0xbeaf is then
		// added and the low four hex digits of the sum are kept. Example: "0102" gives
		// 1+2+0xbeaf = 0xbeb2, so the result is "beb2".
		int total = 0;
		int len = data.length();
		int num = 0;
		while (num < len) {
			String s = data.substring(num, num + 2);
			total += Integer.parseInt(s, 16);
			num = num + 2;
		}
		String crc = String.format("%04x", (total+Integer.parseInt("beaf", 16)) & 0xffff);
		// The two halves are joined again in the same order, so the return equals crc.
		String crc1 = crc.substring(0, 2);
		String crc2 = crc.substring(2, 4);
		return crc1+crc2;
	}
	
	/**
	 * 获得数据长度，不包括字头，字尾，命令格式
	 * @param data 不包括字头，字尾和命令格式，只含data内容
	 * @return
	 */
	private String  checklength(String data) {
		// Returns the byte count (half the hex length) as four hex digits. For example, 5 bytes
		// gives "0005" and 20 bytes gives "0014".
		int len = data.length();
		String last_len = Integer.toHexString(len/2);
		// For 300 bytes the hex is "12c" and the third branch gives "012c"; beyond 0xffff bytes
		// the result is longer than four digits.
		if (len/2 <= 15) {
			data = "000"+last_len;
		}else if (len/2 <= 255) {
			data ="00"+last_len;
		}else {
			data = String.format("%04x", len/2);
		}
		return data;
	}
	
	/**
	 * typ 类型，src 发送的数据
	 */
	public String  senddata(String typ,String src) {
		// The checksum is taken over the frame without the checksum field; the returned frame then
		// puts the checksum right after the four-byte prefix.
		String senddata = "5a5aa5a50005"+checklength(typ+Ir_info.getIr_model_number()+toHexString("2")+src)+typ+Ir_info.getIr_model_number()+toHexString("2")+src;
		Logger.i(TAG, "data_send:" + senddata);
        String CRC = makeChecksum(senddata);
		// The parts are passed to checklength in a different order, but the length and so the
		// length field are the same.
		String SendData = "5a5aa5a5"+CRC+"0005"+checklength(typ+Ir_info.getIr_model_number()+src+toHexString("2"))+typ+Ir_info.getIr_model_number()+toHexString("2")+src;
		return SendData;
	}
	
	/**
	 * 前面补"000"
	 * @param val
	 * @return
	 */
	public String  toHexString(String val) {
		// Adds "000" whatever the input length, so "2" gives "0002" and "12" gives "00012".
		return "000"+val;
	}
	
	
	private void  timer_start() {
		// Only one timer runs at a time; the first status poll goes out at once and then every
		// 5000 ms on the timer's own thread.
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
	private void  timer_pause() {
		// Nulled after cancelling so that timer_start can create a fresh timer, since a cancelled
		// Timer cannot be scheduled again.
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	private String  send_data(int type) {
		String send_type = "";
		switch (type) {
		case 0:		//退出学习模式
			send_type = "04";
			break;
		case 1:		//进入学习模式
			send_type = "02";
			break;
		case 2:		//查询学习模式的状态
			send_type = "03";
			break;
		default:
			break;
		}
		// Poll example: op "03" gives "a5a55a5a0500000103"; its bytes sum to 519, or 0x207, and
		// adding 0xbeaf gives the checksum "c0b6", so the frame sent is "a5a55a5ac0b60500000103".
		String senddata = "a5a55a5a0500"+checklength(send_type)+send_type;
        String CRC = makeChecksum(senddata);
		// checklength("02") is "0001", the same as checklength(send_type) for any two-digit op.
		String SendData = "a5a55a5a"+CRC+"0500"+checklength("02")+send_type;
		Logger.i(TAG, "data_send:" + SendData);
		return SendData;
	}

	public byte[] parseStringToByte(String data) {

		byte[] sendbyte = null;
		try {
			int subPosition = 0;
			// Integer division drops a trailing odd character, and pairs above 7f become negative
			// bytes; "a5f" gives a single byte 0xa5, which is -91.
			int byteLenght = data.length() / 2;

			sendbyte = new byte[byteLenght];

			for (int i = 0; i < byteLenght; i++) {
				sendbyte[i] =(byte) Integer.parseInt(data.substring(subPosition, subPosition + 2), 16);
				subPosition += 2;
			}
		} catch (Exception e) {
			CommonUnit.toastShow(NewIrAddActivity.this,"发送数据格式输入错误");

		}
		return sendbyte;
	}

	
	private void  controlEair(byte[] send) {
		// Byte 10 is the frame's op: a test send (02) is not repeated, a download frame (start 03,
		// keys 04, finish 05) is.
		last_send = send[10] == 0x02 ? null : send;
		// The raw frame is wrapped for mControlDevice before sending.
		String sendData = BLNetworkParser.setData(mControlDevice, send);
        // The network unit is created once and reused by every later send.
        if (mApplication.mNetUnit == null) {
        	mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            
            @Override
            public void onPreExecute() {

            }
            
            @Override
            public void onPostExecute(String returnMSG) {
                // Reply code 0 with data is the only success path; every other reply leads to
                // begn_send("06") and a resend.
                ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
                if (result != null && result.getCode()==0) {
                	if (result.getData()!= null) {	//返回有数据
                		Logger.i(TAG, "return_fromsp:" + CommonUnit.byteToStr(result.getData()) );
                		// Hex characters 20 to 23 are the reply's bytes 10 and 11, the op and
                		// status the chain branches on.
                		String type = CommonUnit.byteToStr(result.getData()).substring(20, 24);
                		if (type.equals("0301")) {	//进入学习模式
                			begn_send("03");
                			dialogUtils.sendMessage(1);
						} else if (type.equals("0101")) {
							Toast.makeText(NewIrAddActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						}else if (type.equals("0401")) {//获取状态
							begn_send("04");
						}else if (type.equals("0501")) {//学习到的数据
							begn_send("05");
						}
					}else { //返回没有数据，重新发码
						begn_send("06");
					}
                }else {
                	if (result != null) {
                		begn_send("06");
                	}else {
                		begn_send("06");
                	}
                }
            }
        });
		
	}

	
	private void begn_send(String num) {
		// Maps reply steps to EventBus codes: "03" and "04" become 1 (send the next frame), "05"
		// becomes 0 (done), and "06" becomes 2 (send again).
		if (num.equals("03")||num.equals("04")) {
			EventBus.getDefault().post(new EventMessage(1));
		}else if (num.equals("05")) {
			EventBus.getDefault().post(new EventMessage(0));
		} else if (num.equals("06")) {
			EventBus.getDefault().post(new EventMessage(2));
		}
	}

	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage message) {
		int messageCode = message.getMessage();
		// Chain of the download: the create frame's "0301" reply and each key frame's "0401" reply
		// post code 1 here, which sends the next pair or, past the end, the finish frame, whose
		// "0501" reply posts code 0.
		if (messageCode == 1) {//可以发码
			if ((now_key_num)<mIrdata.just_array().length()) {
				try {
					// Progress is the share of keys already sent; with 5 keys it reads 0, 40 and
					// 80 before the pairs starting at 0, 2 and 4.
					EventBus.getDefault().post(new ProgressEvent((int)(100*((float)now_key_num/mIrdata.just_array().length()))));
					JSONObject Ir_newsend1 = mIrdata.just_array().getJSONObject(now_key_num);
					// Two keys go in one frame when a second key exists; the last odd key goes
					// alone with "00", "00" and an empty code in the second slot. With 5 keys, key
					// 4 is sent alone.
					if ((now_key_num+1)<mIrdata.just_array().length() && Ir_newsend1.getString("src") != null) {
						JSONObject Ir_newsend2 = mIrdata.just_array().getJSONObject(now_key_num+1);
						controlEair(mIrdata.send_Irdata(Ir_newsend1.getString("key"),mIrdata.change_1byte(Ir_newsend1.getString("src").length()/2),Ir_newsend1.getString("src"),Ir_newsend2.getString("key"),mIrdata.change_1byte(Ir_newsend2.getString("src").length()/2),Ir_newsend2.getString("src")));
					}else {
						controlEair(mIrdata.send_Irdata(Ir_newsend1.getString("key"),mIrdata.change_1byte(Ir_newsend1.getString("src").length()/2),Ir_newsend1.getString("src"),"00","00",""));
					}
					// This advances by one pair; a retry below sends the same frame again without
					// moving the index.
					now_key_num = now_key_num +2;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				// Reset first, so a later download starts from the first key.
				now_key_num = 0;
				controlEair(mIrdata.send_Irfinish());
			}
		} else if (messageCode == 2) {//发码没有收到返回
			// The download frame sent last (the start frame, a key pair or the finish frame) is sent
			// again unchanged; now_key_num already points past it. A test frame is not repeated.
			if (last_send != null) {
				controlEair(last_send);
			}
		}else if (messageCode == 0) {//下载成功
			dialogUtils.sendMessage(0);
			// Button 0 closes the screen.
			BLAlert.showAlert(NewIrAddActivity.this, "下载成功", new BLAlert.OnAlertSelectId() {
				
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						finish();
						break;

					default:
						break;
					}
				}
			});
		}
	}
	
	
	/**
	 * 格式化学习到的数据并进行快速匹配
	 */
	private void  change_irdata(String Irdata) {
		// The first 24 hex characters, the reply's first 12 bytes, are dropped before the timings
		// are converted.
		String Ir_data = Irdata.substring(24);
		String result = no_encrypt(Ir_data);
		ir_data = result;
		// Polling stops before the fast match starts, so no further status frames are sent.
		timer_pause();
		// Needs progressDialog to have been built by ir_learndialog.
		progressDialog.cancel();
		Toast.makeText(NewIrAddActivity.this, "识别成功", Toast.LENGTH_SHORT).show();
		new DownloadThread(6).start();
	}
	


	/**
	 * 转换非加密数据为逗号分隔的十进制值
	 */
	private String  no_encrypt(String irdata) {
		String data = irdata;
		String[] Source = new String[data.length()];
		String[] output = new String[data.length()];
		
		int len = 0;
		int n = 0;
		int m = 0;
		// A "00" byte joins itself with the next two bytes into one value; any other byte is a
		// value alone. For example, "0a1400012c1e" gives 10, 20, 300 and 30, and the output below
		// is "1,20000,300,30".
		while (n < data.length()/2) {
			Source[n] = data.substring(n * 2 , n * 2 +2);
			if (Source[n].equals("00")) {
				if (data.substring((n + 2) * 2 , (n + 2) * 2 +2) != null && data.substring((n + 1) * 2, (n + 1) * 2 +2)!= null) {
					output[m] = data.substring(n * 2, n * 2 +2) + data.substring((n + 1) * 2, (n + 1) * 2 +2) + data.substring((n + 2) * 2, (n + 2) * 2 +2);
					n += 2;
				}else {
					Logger.e(TAG, "data error");
				}
			}else{
				output[m] = Source[n];
			}
			len = m + 1;
			n += 1;
			m += 1;
		}
		String[] outdata = new String[len];
		for (int i = 0; i < len; i++) {
			outdata[i] = Integer.valueOf(output[i],16).toString();
		}
		StringBuffer out_data = new StringBuffer();
		// 第一个值不输出
		for (int l = 1; l < outdata.length; l++) {
			if (l == 1) {
				out_data.append(outdata[l] + "000,");
			}else if (l == outdata.length -1) {
				out_data.append(outdata[l]);
			}else {
				out_data.append(outdata[l] + ",");
			}
		}
		String result = "1," + out_data.toString();
		Logger.i(TAG, "final:" + result);
		return result;
	}
	
	
	
	
	/**
	 * 学习红外数据取消按钮
	 *
	 */
    private class SureButtonListener implements
    android.content.DialogInterface.OnClickListener
    {
    	
    	@Override
    	public void onClick(DialogInterface arg0, int arg1)
    	{
    		// Polling stops before the exit-learning frame is sent, so no status poll follows it.
    		timer_pause();
    		controlEair(parseStringToByte(send_data(learn_canl)));
    		arg0.cancel();
    	}
    }
    
	
	private void  ir_learndialog() {		//进度条
		progressDialog = new ProgressDialog(this);  
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		progressDialog.setTitle("提示");
		progressDialog.setMessage("红外遥控插座学习中，请将空调遥控器对准插座并按任意按键");
		progressDialog.setIndeterminate(false);  
		// The cancel button stops polling and also tells the device to leave learning mode.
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
	 * 创建遥控器之后后面的逻辑
	 * @param success
	 */
	private void  createirController(boolean success) {
		// When add_success is false, nothing is sent and the user is told, as on AddIrActivity. For
		// a TV, model_num was already built from next_num before this increment.
		if (success) {
            Log.i(TAG, "cal:"+mIrdata.just_array().length());
			next_num += 1;
			// The key count goes as two bytes; the device's "0301" reply to this frame starts the
			// key download in onEvent.
			controlEair(mIrdata.send_IrBeforeLearn(model_num, model_type, model_ver, model_cal,Zip,mIrdata.change_2byte(mIrdata.just_array().length())));
		} else {
			BLAlert.showAlert(this, "当前遥控码不支持，请选择其他版本", null);
		}
	}
	

	/**
	 * Each instance runs one case, picked by viewId, on its own thread, and reports back to the
	 * handler once when it ends.
	 */
	public class DownloadThread extends Thread {
		private int viewId = 0;
		/**
		 * Taken on the constructing thread, so dbHelper must exist before any thread is built.
		 */
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		/** Rows built in run(); the handler puts them into the lists on the main thread. */
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		private List<String> names = new ArrayList<String>();
		private HashMap<Integer,String> picks = new HashMap<Integer, String>();
        public DownloadThread(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void run() {
        	// Network calls run here, off the main thread. The new rows are built here too and
        	// sent with the message (msg.obj), and the handler puts them into the lists.
        	dialogUtils.sendMessage(1);
            // Sent in every case, even after an exception, with whatever what and obj were set
            // before the failure.
            Message msg = Message.obtain();

    		try {
				String result = "";
                switch (viewId) {
				case 1:
					String registerResult = ykanInterface.registerDevice();
					SharedPreferences setting = getSharedPreferences("SHARE_APP_TAG",Context.MODE_PRIVATE);
					// The result decides the FIRST flag in the SHARE_APP_TAG preferences: "1" and
					// "10011" store false, and anything else stores true.
					if (registerResult.equals("1")||registerResult.equals("10011")) {
						setting.edit().putBoolean("FIRST", false).commit();
					}else {
						setting.edit().putBoolean("FIRST", true).commit();
					}
					Logger.i(TAG, " registerDevice result::"+ registerResult);
					break;
				case 2:

					// what and obj are set before the loop, so an exception partway through still
					// delivers the rows built so far.
					msg.what = 2;
					DeviceTypeResult result_type = ykanInterface.getDeviceType();
					// The table is emptied first, so it holds only the latest list and the name
					// lookups in the click handlers see only current rows.
					db.execSQL("DELETE FROM type;");
					msg.obj = this;
					names.add("请选择:");
					List<DeviceType>Lists = result_type.getRs();
					Logger.i(TAG, " getDeviceType result:"+ Lists);
					for (int i = 0; i < Lists.size(); i++) {
						DeviceType devicetype = Lists.get(i);
						ContentValues values = new  ContentValues();
						values.put("Name", devicetype.getName());
						values.put("Tid", devicetype.getTid());
						db.insert("type", null, values);
						values.clear();
						String name = devicetype.getName();
						// The icon is chosen by Tid; types without their own icon use the generic
						// one.
						if (devicetype.getTid() == 7) {
							add_view(name, R.drawable.aircondition,rows);
						} else if (devicetype.getTid() == 1) {
							add_view(name, R.drawable.tv_box,rows);
						} else if (devicetype.getTid() == 2) {
							add_view(name, R.drawable.tv,rows);
						} else if (devicetype.getTid() == 6) {
							add_view(name, R.drawable.fans,rows);
						} else if (devicetype.getTid() == 5) {
							add_view(name, R.drawable.projector,rows);
						} else {
							add_view(name, R.drawable.other,rows);
						}
						names.add(name);
						
					}

					break;
				case 3:
					BrandResult result_brand = ykanInterface.getBrandsByType(type);	//type要根据遥控器的种类设定
					msg.what = 3;
					// As with types, the brand table holds only the latest result.
					db.execSQL("DELETE FROM brand;");
					msg.obj = this;
					names.add("请选择:");
					List<Brand>brandlist = result_brand.getRs();
					if (type == 7) {
						
					}

					for (int i = 0; i < brandlist.size(); i++) {
						Brand brandList = brandlist.get(i);
						ContentValues values = new  ContentValues();
						values.put("Name", brandList.getName());
						values.put("Bid", brandList.getBid());
						db.insert("brand", null, values);
						values.clear();
						String name = brandList.getName();
						// picks uses the brand's index from 0, while names has the prompt first,
						// so brand i is at spinner position i+1.
						picks.put(i, name);
						if (type == 7) {
							add_view(name, R.drawable.aircondition,rows);
						} else if (type == 1) {
							add_view(name, R.drawable.tv_box,rows);
						} else if (type == 2) {
							add_view(name, R.drawable.tv,rows);
						} else if (type == 6) {
							add_view(name, R.drawable.fans,rows);
						} else if (type == 5) {
							add_view(name, R.drawable.projector,rows);
						} else {
							add_view(name, R.drawable.other,rows);
						} 
						names.add(name);
					}
					Logger.i(TAG, " getBrandByType result:"+ result_brand);
				
					break;
				case 4:
					MatchRemoteControlResult rcmatchreult = ykanInterface.getRemoteMatched(Bid, type,4,1);
					msg.what = 4;
					db.execSQL("DELETE FROM rmodel;");
					msg.obj = this;
					names.add("请选择:");
					Logger.i(TAG,"result:"+rcmatchreult);
					// The count comes from the result's getSm, not the list size, and the test
					// starts at the last candidate; with Sum 3 the dialog first reads
					// Select.get(2).
					Sum  = rcmatchreult.getSm();
					sum = Sum;
					List<MatchRemoteControl>rclist = rcmatchreult.getRs();
					if (type == 7) {
						
						for (int i = 0; i < rclist.size(); i++) {
							MatchRemoteControl remotecoltrols = rclist.get(i);
							HashMap<String ,KeyCode>Rccommand = remotecoltrols.getRcCommand();
							// For an air conditioner only the "on" key is stored as the test code.
							KeyCode rcCommand = Rccommand.get("on");	//type ==7时候，测试的键值
							ContentValues values = new  ContentValues();
							values.put("Irzip", remotecoltrols.getZip());
							values.put("Rmodel", remotecoltrols.getrmodel());
							values.put("TestSrccode",rcCommand.getSrcCode());
							values.put("Rid", remotecoltrols.getrid());
							db.insert("rmodel", null, values);
							values.clear();
							String name = remotecoltrols.getrmodel();
							picks.put(i, name);
							names.add(name);
						}
					}else if (type == 2) {	//type==2,获取开关机、音量+、频道+键值
						
						for (int i = 0; i < rclist.size(); i++) {
							MatchRemoteControl remotecoltrols = rclist.get(i);
							HashMap<String ,KeyCode>Rccommand = remotecoltrols.getRcCommand();
							// A TV stores three test codes, for power, vol+ and ch+, which the
							// dialog tests in that order.
							KeyCode rcCommand = Rccommand.get("power");
							KeyCode rcCommandvol = Rccommand.get("vol+");
							KeyCode rcCommandch = Rccommand.get("ch+");
							ContentValues values = new  ContentValues();
							values.put("Irzip", remotecoltrols.getZip());
							values.put("Rmodel", remotecoltrols.getrmodel());
							values.put("TestSrccode", rcCommand.getSrcCode());
							values.put("TestSrccodevoladd", rcCommandvol.getSrcCode());
							values.put("TestSrccodechadd", rcCommandch.getSrcCode());
							values.put("Rid", remotecoltrols.getrid());
							db.insert("rmodel", null, values);
							values.clear();
							String name = remotecoltrols.getrmodel();
							picks.put(i, name);
							names.add(name);
						}
					}
					break;
				//发送码数据
                case 5:
                	// what is 1 whatever happens, so the handler always calls createirController,
                	// which tells the user when add_success is still false.
                	msg.what = 1;
					// Cleared first, so a failed request or an unsaved version is reported as a
					// failure instead of downloading the remote of an earlier success.
					add_success = false;
					RemoteControl remoteControl = ykanInterface.getRemoteDetails(Rid, 1);	//此处Rid为需要修改的Rid
					RCresult = remoteControl.getRcCommand();
					Logger.i(TAG,"rcresult:"+ RCresult);
					// Only command versions 1 and 3 are saved; any other version leaves add_success
					// false.
					if (remoteControl.getVersion() == 1) {
						ContentValues values = new  ContentValues();
						values.put("Irtype", Tid);
						// An air conditioner always gets model number "01"; a TV's number comes
						// from next_num.
						if (Tid.equals("7" )) {
							values.put("Irdata", mIrdata.json_add_keyv1(remoteControl.getRcCommand()));
							model_num = "01";
							model_type = "07";
							model_cal = "01";
						}else if (Tid.equals("5")||Tid.equals("6")||Tid.equals("1")) {
							
						}else if (Tid.equals("2")) {
							values.put("Irdata", mIrdata.json_add_keytv(remoteControl.getRcCommand()));
							model_num = mIrdata.change_1byte(next_num);
							model_type = "02";
							model_cal = "04";		//校验码
						}
						values.put("Irversion", remoteControl.getVersion());
						model_ver = mIrdata.change_1byte(remoteControl.getVersion());
						// The stored name joins the remote's name, the chosen type name and the
						// model; the irlaststate row below uses the same name.
						values.put("Irname", remoteControl.getName()+Typename+remoteControl.getRmodel());
						values.put("Irzip", remoteControl.getZip());
						// Zip gets a leading "0" here before it goes into the create frame.
						Zip = "0"+String.valueOf(remoteControl.getZip());
						values.put("mac", deviceId);
						db.insert("irdata", null, values);
						values.clear();
						values.put("Irname", remoteControl.getName()+Typename+remoteControl.getRmodel());
						values.put("temp", "26");
						values.put("module", "ar");
						values.put("ison", "0");
						db.insert("irlaststate", null, values);
						values.clear();
						add_success = true;
					}else if(remoteControl.getVersion() ==3 ){
						// A version 3 remote is saved only if its commands contain one of these
						// key patterns; this branch stores isspecial "0" and check code "02" for
						// an air conditioner.
						if (RCresult.indexOf("r_s0_26_u1_l1") != -1 ||RCresult.indexOf("r_s0_26__l1") != -1 || RCresult.indexOf("r_s0_26_u1_") != -1) {
							ContentValues values = new  ContentValues();
							values.put("Irtype", Tid);
							if (Tid.equals("7" )) {
								values.put("Irdata", mIrdata.json_add_keyv3(remoteControl.getRcCommand(),"02"));
								model_num = "01";
								model_type = "07";
								model_cal = "02";
							}else if (Tid.equals("5")||Tid.equals("6")||Tid.equals("1")) {
								
							}else if (Tid.equals("2")) {
								values.put("Irdata", mIrdata.json_add_keytv(remoteControl.getRcCommand()));
								model_num = mIrdata.change_1byte(next_num);
								model_type = "02";
								model_cal = "04";		//校验码
							}
							values.put("Irversion", remoteControl.getVersion());
							values.put("Irname", remoteControl.getName()+Typename+remoteControl.getRmodel());
							values.put("Irzip", remoteControl.getZip());
							model_ver = mIrdata.change_1byte(remoteControl.getVersion());
							Zip = "0"+String.valueOf(remoteControl.getZip());
							values.put("isspecial", "0");
							values.put("mac", deviceId);
							db.insert("irdata", null, values);
							values.clear();
							values.put("Irname", remoteControl.getName()+Typename+remoteControl.getRmodel());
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
						}else if (RCresult.indexOf("*_*_*_*_l0_*") != -1 && RCresult.indexOf("r_s0_26__") != -1) {
							ContentValues values = new  ContentValues();
							values.put("Irtype", Tid);
							 //测试发码的方式
							if (Tid.equals("7" )) {
								values.put("Irdata", mIrdata.json_add_keyv3(remoteControl.getRcCommand(),"03"));
								model_num = "01";
								model_type = "07";
								model_cal = "03";
							}else if (Tid.equals("5")||Tid.equals("6")||Tid.equals("1")) {
								
							}else if (Tid.equals("2")) {
								values.put("Irdata", mIrdata.json_add_keytv(remoteControl.getRcCommand()));
								model_num = mIrdata.change_1byte(next_num);
								model_type = "02";
								model_cal = "04";		//校验码
							}
							values.put("Irversion", remoteControl.getVersion());
							model_ver = mIrdata.change_1byte(remoteControl.getVersion());
							values.put("Irname", remoteControl.getName()+Typename+remoteControl.getRmodel());
							values.put("Irzip", remoteControl.getZip());
							Zip = "0"+String.valueOf(remoteControl.getZip());
							values.put("isspecial", "1");
							values.put("mac", deviceId);
							db.insert("irdata", null, values);
							values.clear();
							values.put("Irname", remoteControl.getName()+Typename+remoteControl.getRmodel());
							values.put("temp", "26");
							values.put("module", "r");
							values.put("speed", "s0");
							values.put("updown_wind", "u1");
							values.put("leftright_wind", "l1");
							values.put("ison", "0");
							values.put("isspecial", "1");	//加密的发码，加密需要改为1
							db.insert("irlaststate", null, values);
							values.clear();
							add_success = true;
						}else {
							add_success = false;
						}
						
					}

                	break;
                case 6:
                	// Fast match of the learned code against the brand chosen by bid, with type
                	// fixed at 7; a null result reaches the handler as what 5 and a toast.
                	MatchRemoteControlResult Matched_result = ykanInterface.getFastMatched(Integer.parseInt(bid), 7, ir_data,1);
					 if (Matched_result == null){
						msg.what = 5; 
					}else {
						result = Matched_result.toString();
						db.execSQL("DELETE FROM rmodel;");
						msg.obj = this;
						Sum = Matched_result.getSm();
						sum = Sum;
						List<MatchRemoteControl> matchRemoteControls = Matched_result.getRs();
						// A single match is downloaded at once through what 6; the handler first
						// clears Select, because picks stays empty.
						if (Sum <= 1) {
							MatchRemoteControl matchlist = matchRemoteControls.get(0);
							Rid = matchlist.getrid();
							msg.what = 6;
						}else if (Sum>1) {
							// Several matches are stored like air conditioner candidates and open
							// the test dialog; names stays empty, so the model spinner is not
							// refilled.
							msg.what = 4;
							for (int i = 0; i < matchRemoteControls.size(); i++) {
								MatchRemoteControl remotecoltrols = matchRemoteControls.get(i);
								HashMap<String ,KeyCode>Rccommand = remotecoltrols.getRcCommand();
								KeyCode rcCommand = Rccommand.get("on");
								ContentValues values = new  ContentValues();
								values.put("Irzip", remotecoltrols.getZip());
								values.put("Rmodel", remotecoltrols.getrmodel());
								values.put("TestSrccode", rcCommand.getSrcCode());
								values.put("Rid", remotecoltrols.getrid());
								db.insert("rmodel", null, values);
								values.clear();
								String name = remotecoltrols.getrmodel();
								picks.put(i, name);
							}
						}
					} 
					Logger.i(TAG, " getFastMatched result:"+ result);
					break;
				default:

					break;
				}
    		} catch (Exception e) {
				Logger.e(TAG, "error:"+e.getMessage());
			}

            handler.sendMessage(msg);
            // The same ProgressDialogUtils calls, 1 before and 0 after, bracket each thread run,
            // as they do the download chain.
            dialogUtils.sendMessage(0);
        }
    }
}
