/*
 * Snapshots the app's ORMLite tables into JSON array files and restores those tables from such
 * files. The create methods each query one table through its DAO, turn every row into one
 * JSONObject and write the array under Settings.SHARED_PATH; creatAllJsonFile runs all of them.
 * The parse methods read the same file names from a SharedData folder under Settings.CACHE_PATH,
 * empty the matching table and insert the rows; resetDB runs them and then copies that folder to
 * Settings.BASE_PATH on a background thread. All methods share one static DatabaseHelper, taken by
 * the constructor and released by closeDataBaseHelper. resetApplactionData then rebuilds the
 * in-memory device list and re-registers devices with the network unit.
 */
package com.norvidor.honyar.datashare;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.DeviceRadiusDao;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.OutHomeDataDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.DeviceRadiusData;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.BLNetworkParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each create and parse method catches its own exceptions and only prints them, so one bad table
 * or file never stops the others and callers get no sign that a step failed.
 */
public class JsonAndDBUnit {
	/**
	 * Kept only so the constructor can obtain the database helper.
	 */
	private Context mContext;
	/**
	 * Folder name wrapped in separators on both sides, so the import paths are built as CACHE_PATH
	 * + "/SharedData/" + file name.
	 */
	private final static String SHARE_FILE_NAME = File.separator + "SharedData" + File.separator;
	/**
	 * Static, so every instance uses the same helper; it stays open until closeDataBaseHelper is
	 * called.
	 */
	private static DatabaseHelper mDatabaseHelper;

	/**
	 * Obtains the helper only when none is held, so building many instances takes one helper
	 * reference, and a later instance gets a new one after closeDataBaseHelper has cleared the
	 * field.
	 */
	public JsonAndDBUnit(Context context) {
		mContext = context;
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		}
	}

	/**
	 * Releases the single helper reference and nulls the field, so the next constructor call
	 * acquires a fresh helper; calling it twice does nothing the second time.
	 */
	public static void closeDataBaseHelper() {
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}

	/**
	 * Writes twelve files in turn: phone_dpi, jsonDevice, jsonRadius, jsonScene, jsonSceneContent,
	 * jsonShortcut, jsonButton, jsonSubIr, jsonIrCode, jsonCloudAc, jsonAutoAway and jsonAutoHome.
	 * A failure in one method leaves the others unaffected.
	 */
	public void creatAllJsonFile() {
		creatPhoneDPI();
		createDeviceJsonFile();
		createDeviceRadiusFile();
		createSceneJson();
		createSceneContentJson();
		createShortcutJson();
		createButtonJson();
		createSubIrJson();
		createCodeJson();
		createCloudCodeJson();
		createAutoAwayJson();
		createAutoHomeJson();
	}

	/**
	 * Records this screen's height and width as a one-element array, so that on import
	 * parseButtonJsonToDB can rescale button positions saved on a screen of another size.
	 */
	public void creatPhoneDPI() {
		JsonArray jsonArray = new JsonArray();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("window_h", Settings.P_HEIGHT);
		jsonObject.addProperty("window_w", Settings.P_WIDTH);
		jsonArray.add(jsonObject);
		FileUtils.saveStringToFile(jsonArray.toString(), Settings.SHARED_PATH + File.separator + "phone_dpi");

	}

	/**
	 * Stores each device id with its radius. parseDeviceRadiusJsonToDB reads the radius back with
	 * getDouble and narrows it to float.
	 */
	public void createDeviceRadiusFile() {
		try {
			DeviceRadiusDao deviceRadiusDao = new DeviceRadiusDao(mDatabaseHelper);
			ArrayList<DeviceRadiusData> radiusDatas = new ArrayList<DeviceRadiusData>();
			radiusDatas.addAll(deviceRadiusDao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < radiusDatas.size(); i++) {
				DeviceRadiusData device = radiusDatas.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, device.getDeviceId());
				jsonObject.put("radius", device.getRadius());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			// Logs the full JSON text only when the application's INFO flag is set. The same
			// pattern follows in every create method.
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			// saveStringToFile replaces the whole file with this array. An empty table yields
			// "[]", and importing that still empties the target table.
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonRadius");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one object per ManageDevice row with the keys that parseDeviceJsonToDB reads back
	 * with getters that fail on a missing key. A field left out here makes that import throw, and
	 * the device table is then left unchanged.
	 */
	public void createDeviceJsonFile() {
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			ArrayList<ManageDevice> deviceList = new ArrayList<ManageDevice>();
			deviceList.addAll(manageDeviceDao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < deviceList.size(); i++) {
				ManageDevice device = deviceList.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, device.getId());
				jsonObject.put(JsonFileUnit.MAC, device.getDeviceMac());
				jsonObject.put(JsonFileUnit.TYPE, device.getDeviceType());
				jsonObject.put(JsonFileUnit.NAME, device.getDeviceName());
				jsonObject.put(JsonFileUnit.PASSWORD, device.getDevicePassword());
				jsonObject.put(JsonFileUnit.LOCK, device.getDeviceLock());
				// The boolean is stored as 1 or 0, and the import turns only 1 back into true.
				jsonObject.put(JsonFileUnit.NEW, device.isNews() == true ? 1 : 0);
				jsonObject.put(JsonFileUnit.LONGITUDE, device.getLongitude());
				jsonObject.put(JsonFileUnit.LATITUDE, device.getLatitude());
				jsonObject.put(JsonFileUnit.SUB_DEDICE, device.getSubDevice());
				jsonObject.put(JsonFileUnit.TERMIANAL_ID, device.getTerminalId());
				jsonObject.put(JsonFileUnit.MAC, device.getDeviceMac());
				// Each key byte goes in as a signed int from -128 to 127, for example 0xF0 as -16.
				// If getPublicKey returns null, the for-each throws, the catch below runs and
				// jsonDevice is not rewritten.
				JSONArray publicks = new JSONArray();
				for (byte item : device.getPublicKey()) {
					publicks.put(item);
				}
				jsonObject.put(JsonFileUnit.PUBLIC_KEY, publicks);
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonDevice");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Exports id, name, order, background and folder id for each scene. org.json drops a key that
	 * is put with a null value, and parseSceneJsonToDB reads every key with getString or getLong,
	 * so a scene with a null name or background makes that import stop at that row.
	 */
	public void createSceneJson() {
		try {
			SceneDataDao dao = new SceneDataDao(mDatabaseHelper);
			List<SceneData> sceneList = new ArrayList<SceneData>();
			sceneList.addAll(dao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < sceneList.size(); i++) {
				SceneData sceneData = sceneList.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, sceneData.getId());
				jsonObject.put(JsonFileUnit.NAME, sceneData.getName());
				jsonObject.put(JsonFileUnit.ORDER, sceneData.getOrder());
				jsonObject.put(JsonFileUnit.BACK_GROUND, sceneData.getBackground());
				jsonObject.put(JsonFileUnit.FOLDER_ID, sceneData.getFolderId());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonScene");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports each scene step: which scene and device it belongs to, its action, delay, order,
	 * MAC, sub-device and four light parameters. parseSceneContentJsonToDB reads all of these keys
	 * back as required.
	 */
	public void createSceneContentJson() {
		try {
			SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(mDatabaseHelper);
			ArrayList<SceneContentData> list = new ArrayList<SceneContentData>();
			list.addAll(sceneContentDataDao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.SCENE_ID, list.get(i).getSceneId());
				jsonObject.put(JsonFileUnit.DEVICE_ID, list.get(i).getDeviceId());
				jsonObject.put(JsonFileUnit.ACTION, list.get(i).getAction());
				jsonObject.put(JsonFileUnit.NAME, list.get(i).getName());
				jsonObject.put(JsonFileUnit.DELAY, list.get(i).getDelay());
				jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
				jsonObject.put(JsonFileUnit.MAC, list.get(i).getDeviceMac());
				jsonObject.put(JsonFileUnit.SUB_DEDICE, list.get(i).getSubDevId());
				jsonObject.put(JsonFileUnit.HONYAR_SL_PARAM_COLOR, list.get(i).getHonyar_sl_param_color());
				jsonObject.put(JsonFileUnit.HONYAR_SL_PARAM_LIGHT, list.get(i).getHonyar_sl_param_light());
				jsonObject.put(JsonFileUnit.HONYAR_SL_PARAM_SATURATION, list.get(i).getHonyar_sl_param_saturation());
				jsonObject.put(JsonFileUnit.HONYAR_SL_PARAM_TEM, list.get(i).getHonyar_sl_param_tem());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonSceneContent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports each shortcut. The image path may be missing in the file because the import reads it
	 * with optString.
	 */
	public void createShortcutJson() {
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(mDatabaseHelper);
			List<ShortcutData> list = new ArrayList<ShortcutData>();
			list.addAll(shortcutDataDao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.DEVICE_ID, list.get(i).getDeviceId());
				jsonObject.put(JsonFileUnit.FOLDER_ID, list.get(i).getFolderId());
				jsonObject.put(JsonFileUnit.ACTION, list.get(i).getAction());
				jsonObject.put(JsonFileUnit.NAME, list.get(i).getName());
				jsonObject.put(JsonFileUnit.IMGPATH, list.get(i).getImgPath());
				jsonObject.put(JsonFileUnit.MAC, list.get(i).getDeviceMac());
				jsonObject.put(JsonFileUnit.DEVICETYPE, list.get(i).getDeviceType());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonShortcut");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports each sub-IR entry with its device id, name, type, icon, order and MAC. These are the
	 * keys that parseSubIrJsonToDB requires.
	 */
	public void createSubIrJson() {
		try {
			SubIRTableDataDao dao = new SubIRTableDataDao(mDatabaseHelper);
			List<SubIRTableData> list = new ArrayList<SubIRTableData>();
			list.addAll(dao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.DEVICE_ID, list.get(i).getDeviceId());
				jsonObject.put(JsonFileUnit.NAME, list.get(i).getName());
				jsonObject.put(JsonFileUnit.TYPE, list.get(i).getType());
				jsonObject.put(JsonFileUnit.ICON, list.get(i).getIcon());
				jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
				jsonObject.put(JsonFileUnit.MAC, list.get(i).getDeviceMac());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonSubIr");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports the buttons with raw X and Y positions in this screen's coordinates. The phone_dpi
	 * file lets the importer scale them.
	 */
	public void createButtonJson() {
		try {
			ButtonDataDao dao = new ButtonDataDao(mDatabaseHelper);
			List<ButtonData> list = new ArrayList<ButtonData>();
			list.addAll(dao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.SUB_IR_ID, list.get(i).getSubIRId());
				// A null name becomes an empty string so the key stays in the object, because
				// org.json removes a key that is put with a null value and the importer's
				// getString would then throw. Background is handled the same way below.
				jsonObject.put(JsonFileUnit.NAME, list.get(i).getName() == null ? "" : list.get(i).getName());
				jsonObject.put(JsonFileUnit.INDEX, list.get(i).getIndex());
				jsonObject.put(JsonFileUnit.X, list.get(i).getX());
				jsonObject.put(JsonFileUnit.Y, list.get(i).getY());
				jsonObject.put(JsonFileUnit.TYPE, list.get(i).getType());
				jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
				jsonObject.put(JsonFileUnit.BACK_GROUND, list.get(i).getBackground() == null ? "" : list.get(i).getBackground());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonButton");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Exports IR codes, each linked to a button by its button id and carrying its raw code bytes.
	 */
	public void createCodeJson() {
		try {
			CodeDataDao dao = new CodeDataDao(mDatabaseHelper);
			List<CodeData> list = new ArrayList<CodeData>();
			list.addAll(dao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.BUTTON_ID, list.get(i).getButtonId());
				jsonObject.put(JsonFileUnit.NAME, list.get(i).getName() == null ? "" : list.get(i).getName());
				jsonObject.put(JsonFileUnit.ORDER, list.get(i).getOrder());
				jsonObject.put(JsonFileUnit.DELAY, list.get(i).getDelay());
				// The code bytes are written as signed ints in the same way as the device public
				// key, and parseIrCodeJsonToDB reverses this with Integer.parseInt and a cast to
				// byte.
				JSONArray codes = new JSONArray();
				for (byte item : list.get(i).getIrCode()) {
					codes.put(item);
				}
				jsonObject.put(JsonFileUnit.CODE, codes);
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonIrCode");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Exports only id and scene id for each away entry. parseAutoAwayJsonToDB restores exactly
	 * these two fields.
	 */
	public void createAutoAwayJson() {
		try {
			OutHomeDataDao dao = new OutHomeDataDao(mDatabaseHelper);
			List<OutHomeData> list = new ArrayList<OutHomeData>();
			list.addAll(dao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.SCENE_ID, list.get(i).getSceneId());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonAutoAway");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same two-field layout as the away file, taken from the GoHome table.
	 */
	public void createAutoHomeJson() {
		try {
			GoHomeDataDao dao = new GoHomeDataDao(mDatabaseHelper);
			List<GoHomeData> list = new ArrayList<GoHomeData>();
			list.addAll(dao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.SCENE_ID, list.get(i).getSceneId());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonAutoHome");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports each cloud code with its sub-IR id, status, mode, temperature, wind settings and
	 * code name. The parse method reads all nine keys back as required values.
	 */
	public void createCloudCodeJson() {
		try {
			CloudCodeDataDao dao = new CloudCodeDataDao(mDatabaseHelper);
			List<CloudCodeData> list = new ArrayList<CloudCodeData>();
			list.addAll(dao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JsonFileUnit.ID, list.get(i).getId());
				jsonObject.put(JsonFileUnit.SUB_IR_ID, list.get(i).getSubIRId());
				jsonObject.put(JsonFileUnit.STATUS, list.get(i).getStatus());
				jsonObject.put(JsonFileUnit.MODE, list.get(i).getMode());
				jsonObject.put(JsonFileUnit.TEM, list.get(i).getTem());
				jsonObject.put(JsonFileUnit.WIND_IRECT, list.get(i).getWindIrect());
				jsonObject.put(JsonFileUnit.WIND_SPEED, list.get(i).getWindSpeed());
				jsonObject.put(JsonFileUnit.WIND_SWEEPER, list.get(i).getWindSweeper());
				jsonObject.put(JsonFileUnit.CODE_NAME, list.get(i).getCodeName());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			if (RmtApplaction.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "jsonCloudAc");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the whole file into a list before touching the table, so malformed JSON or a missing
	 * key throws before clearTable and the existing devices stay in place. Only the database write
	 * phase can leave the table partly filled.
	 */
	public void parseDeviceJsonToDB() {
		// A null result means the file could not be read, and the method then returns without
		// changing the table.
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonDevice");
		if (joson != null) {
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
				List<ManageDevice> devices = new ArrayList<ManageDevice>();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ManageDevice manageDevice = new ManageDevice();
					manageDevice.setId(jsonObject.getLong(JsonFileUnit.ID));
					manageDevice.setDeviceMac(jsonObject.getString(JsonFileUnit.MAC));
					// getString returns the number's text, and parseShort turns it back into a
					// short. A value outside -32768..32767 throws and aborts the whole import.
					manageDevice.setDeviceType(Short.parseShort(jsonObject.getString(JsonFileUnit.TYPE)));
					manageDevice.setDeviceName(jsonObject.getString(JsonFileUnit.NAME));
					manageDevice.setDevicePassword(jsonObject.getInt(JsonFileUnit.PASSWORD));
					manageDevice.setDeviceLock(jsonObject.getInt(JsonFileUnit.LOCK));
					manageDevice.setNews(jsonObject.getInt(JsonFileUnit.NEW) == 1 ? true : false);
					manageDevice.setLatitude(jsonObject.getDouble(JsonFileUnit.LATITUDE));
					manageDevice.setLongitude(jsonObject.getDouble(JsonFileUnit.LONGITUDE));
					manageDevice.setSubDevice(jsonObject.getInt(JsonFileUnit.SUB_DEDICE));
					manageDevice.setTerminalId(jsonObject.getInt(JsonFileUnit.TERMIANAL_ID));
					JSONArray jsonArray = jsonObject.getJSONArray(JsonFileUnit.PUBLIC_KEY);
					byte[] publicKey = new byte[jsonArray.length()];
					for (int j = 0; j < jsonArray.length(); j++) {
						// Each element is an Integer in the file; its text is parsed and cast, so
						// -16 becomes the byte 0xF0 again. Values outside the byte range wrap, for
						// example 200 becomes -56.
						publicKey[j] = (byte) Integer.parseInt(jsonArray.get(j).toString());
					}
					manageDevice.setPublicKey(publicKey);
					devices.add(manageDevice);
				}
				// The table is emptied only after every row has parsed. createOrUpdate then keeps
				// the ids from the file, and a duplicate id in the file overwrites the earlier
				// row.
				manageDeviceDao.clearTable();
				for (ManageDevice device : devices) {
					manageDeviceDao.createOrUpdate(device);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The table is cleared before the JSON is parsed, so a syntax error or a missing key leaves
	 * the scene table empty or holding only the rows inserted before the failure.
	 */
	public void parseSceneJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonScene");
		if (joson != null) {
			try {
				SceneDataDao dao = new SceneDataDao(mDatabaseHelper);
				dao.clearTable();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					SceneData sceneData = new SceneData();
					sceneData.setId(jsonObject.getLong(JsonFileUnit.ID));
					sceneData.setName(jsonObject.getString(JsonFileUnit.NAME));
					sceneData.setBackground(jsonObject.getString(JsonFileUnit.BACK_GROUND));
					sceneData.setOrder(jsonObject.getLong(JsonFileUnit.ORDER));
					sceneData.setFolderId(jsonObject.getLong(JsonFileUnit.FOLDER_ID));
					dao.createOrUpdate(sceneData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Same clear-then-insert order as parseSceneJsonToDB; all thirteen keys are required for each
	 * row.
	 */
	public void parseSceneContentJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonSceneContent");
		if (joson != null) {
			try {
				SceneContentDataDao dao = new SceneContentDataDao(mDatabaseHelper);
				dao.clearTable();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					SceneContentData data = new SceneContentData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setSceneId(jsonObject.getLong(JsonFileUnit.SCENE_ID));
					data.setDeviceId(jsonObject.getLong(JsonFileUnit.DEVICE_ID));
					data.setAction(jsonObject.getLong(JsonFileUnit.ACTION));
					data.setName(jsonObject.getString(JsonFileUnit.NAME));
					data.setDelay(jsonObject.getInt(JsonFileUnit.DELAY));
					data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
					data.setDeviceMac(jsonObject.getString(JsonFileUnit.MAC));
					data.setSubDevId(jsonObject.getInt(JsonFileUnit.SUB_DEDICE));
					data.setHonyar_sl_param_color(jsonObject.getInt(JsonFileUnit.HONYAR_SL_PARAM_COLOR));
					data.setHonyar_sl_param_light(jsonObject.getInt(JsonFileUnit.HONYAR_SL_PARAM_LIGHT));
					data.setHonyar_sl_param_saturation(jsonObject.getInt(JsonFileUnit.HONYAR_SL_PARAM_SATURATION));
					data.setHonyar_sl_param_tem(jsonObject.getInt(JsonFileUnit.HONYAR_SL_PARAM_TEM));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Restores shortcuts with every field required except the image path.
	 */
	public void parseShortcutJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonShortcut");
		if (joson != null) {
			try {
				ShortcutDataDao dao = new ShortcutDataDao(mDatabaseHelper);
				dao.clearTable();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ShortcutData data = new ShortcutData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setDeviceId(jsonObject.getLong(JsonFileUnit.DEVICE_ID));
					data.setAction(jsonObject.getLong(JsonFileUnit.ACTION));
					data.setFolderId(jsonObject.getLong(JsonFileUnit.FOLDER_ID));
					data.setDeviceMac(jsonObject.getString(JsonFileUnit.MAC));
					data.setName(jsonObject.getString(JsonFileUnit.NAME));
					// A missing image path becomes null instead of throwing, so shortcut files
					// without that key still import.
					data.setImgPath(jsonObject.optString(JsonFileUnit.IMGPATH, null));
					data.setDeviceType((short) jsonObject.getInt(JsonFileUnit.DEVICETYPE));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the sub-IR table from jsonSubIr with the ids from the file.
	 */
	public void parseSubIrJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonSubIr");
		if (joson != null) {
			try {
				SubIRTableDataDao dao = new SubIRTableDataDao(mDatabaseHelper);
				// A DeleteBuilder with no where clause removes every row of the table before the
				// insert loop.
				dao.delete(dao.deleteBuilder().prepare());
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					SubIRTableData data = new SubIRTableData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setDeviceId(jsonObject.getLong(JsonFileUnit.DEVICE_ID));
					data.setName(jsonObject.getString(JsonFileUnit.NAME));
					data.setType(jsonObject.getInt(JsonFileUnit.TYPE));
					data.setIcon(jsonObject.getString(JsonFileUnit.ICON));
					data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
					data.setDeviceMac(jsonObject.getString(JsonFileUnit.MAC));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the exporting phone's screen size first, then restores buttons, scaling their
	 * coordinates to this screen.
	 */
	public void parseButtonJsonToDB() {
		// Zero means "size unknown", which later selects a scale factor of 1.
		int dpi_height = 0;
		int dpi_width = 0;
		try {
			String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + File.separator + "phone_dpi");
			// A missing phone_dpi file parses as an empty array, so the loop does not run and both
			// sizes stay 0. When several entries exist, the last one wins.
			JSONArray jsonArray = new JSONArray(joson == null ? "[]" : joson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				dpi_height = jsonObject.getInt("window_h");
				dpi_width = jsonObject.getInt("window_w");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Read from SHARE_FILE_NAME directly, unlike the phone_dpi path above, which adds another
		// separator.
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonButton");
		if (joson != null) {
			try {
				ButtonDataDao dao = new ButtonDataDao(mDatabaseHelper);
				dao.delete(dao.deleteBuilder().prepare());
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ButtonData data = new ButtonData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setSubIRId(jsonObject.getLong(JsonFileUnit.SUB_IR_ID));
					data.setIndex(jsonObject.getInt(JsonFileUnit.INDEX));
					data.setName(jsonObject.getString(JsonFileUnit.NAME));
					// X scales by this width over the source width. For example, a file from a
					// 1080-wide screen imported on a 720-wide one gives 720/1080 ≈ 0.667, so x =
					// 540 becomes 360. With an unknown width the factor is 1, and Y below uses the
					// heights the same way.
					data.setX(Float.parseFloat(jsonObject.getString(JsonFileUnit.X)) * (dpi_width > 0 ? (float) Settings.P_WIDTH / dpi_width : 1f));
					data.setY(Float.parseFloat(jsonObject.getString(JsonFileUnit.Y)) * (dpi_height > 0 ? (float) Settings.P_HEIGHT / dpi_height : 1f));
					data.setType(jsonObject.getInt(JsonFileUnit.TYPE));
					data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
					data.setBackground(jsonObject.getString(JsonFileUnit.BACK_GROUND));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Restores IR codes, rebuilding each code byte array from its int list.
	 */
	public void parseIrCodeJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonIrCode");
		if (joson != null) {
			try {
				CodeDataDao dao = new CodeDataDao(mDatabaseHelper);
				dao.delete(dao.deleteBuilder().prepare());
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					CodeData data = new CodeData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setName(jsonObject.getString(JsonFileUnit.NAME));
					data.setOrder(jsonObject.getInt(JsonFileUnit.ORDER));
					data.setDelay(jsonObject.getInt(JsonFileUnit.DELAY));
					data.setButtonId(jsonObject.getLong(JsonFileUnit.BUTTON_ID));
					JSONArray jsonArray = jsonObject.getJSONArray(JsonFileUnit.CODE);
					byte[] codes = new byte[jsonArray.length()];
					for (int j = 0; j < jsonArray.length(); j++) {
						// Same signed-int-to-byte conversion as the device public key, so exported
						// bytes round-trip unchanged.
						codes[j] = (byte) Integer.parseInt(jsonArray.get(j).toString());
					}
					data.setIrCode(codes);
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Clears the OutHome table and inserts each id and scene id pair from jsonAutoAway.
	 */
	public void parseAutoAwayJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonAutoAway");
		if (joson != null) {
			try {
				OutHomeDataDao dao = new OutHomeDataDao(mDatabaseHelper);
				dao.clearTable();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					OutHomeData data = new OutHomeData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setSceneId(jsonObject.getLong(JsonFileUnit.SCENE_ID));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the GoHome table and inserts each id and scene id pair from jsonAutoHome.
	 */
	public void parseAutoHomeJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonAutoHome");
		if (joson != null) {
			try {
				GoHomeDataDao dao = new GoHomeDataDao(mDatabaseHelper);
				dao.clearTable();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					GoHomeData data = new GoHomeData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setSceneId(jsonObject.getLong(JsonFileUnit.SCENE_ID));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores cloud codes; every one of the nine keys must be present, or the rows after the
	 * failing one are not inserted.
	 */
	public void parseCloudCodeJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonCloudAc");
		if (joson != null) {
			try {
				CloudCodeDataDao dao = new CloudCodeDataDao(mDatabaseHelper);
				dao.clearTable();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					CloudCodeData data = new CloudCodeData();
					data.setId(jsonObject.getLong(JsonFileUnit.ID));
					data.setSubIRId(jsonObject.getLong(JsonFileUnit.SUB_IR_ID));
					data.setStatus(jsonObject.getInt(JsonFileUnit.STATUS));
					data.setMode(jsonObject.getInt(JsonFileUnit.MODE));
					data.setTem(jsonObject.getInt(JsonFileUnit.TEM));
					data.setWindIrect(jsonObject.getInt(JsonFileUnit.WIND_IRECT));
					data.setWindSpeed(jsonObject.getInt(JsonFileUnit.WIND_SPEED));
					data.setWindSweeper(jsonObject.getInt(JsonFileUnit.WIND_SWEEPER));
					data.setCodeName(jsonObject.getString(JsonFileUnit.CODE_NAME));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The file's id key holds the device id, which is written back as the row's device id rather
	 * than as a separate row id.
	 */
	public void parseDeviceRadiusJsonToDB() {
		String joson = FileUtils.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME + "jsonRadius");
		if (joson != null) {
			try {
				DeviceRadiusDao dao = new DeviceRadiusDao(mDatabaseHelper);
				dao.clearTable();
				JSONArray array = new JSONArray(joson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					DeviceRadiusData data = new DeviceRadiusData();
					data.setDeviceId(jsonObject.getLong(JsonFileUnit.ID));
					// JSON keeps the radius as a double, and it is narrowed to float here.
					data.setRadius((float) jsonObject.getDouble("radius"));
					dao.createOrUpdate(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Runs each import in a fixed order; each import catches its own errors, so a broken file
	 * affects only its own table.
	 */
	public void resetDB() {
		parseDeviceJsonToDB();
		parseDeviceRadiusJsonToDB();
		parseSubIrJsonToDB();
		parseSceneJsonToDB();
		parseSceneContentJsonToDB();
		parseButtonJsonToDB();
		parseCloudCodeJsonToDB();
		parseIrCodeJsonToDB();
		parseAutoAwayJsonToDB();
		parseAutoHomeJsonToDB();
		parseShortcutJsonToDB();
		// The copy runs on a new thread, so resetDB returns before the SharedData folder has been
		// duplicated under BASE_PATH. An IOException is only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					FileUtils.copyDirectiory(Settings.CACHE_PATH + File.separator + "SharedData", Settings.BASE_PATH + File.separator + "SharedData");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Sends a delete request for every device in the current in-memory list, then reloads that
	 * list from the device table and registers each device again with the network unit.
	 */
	public void resetApplactionData() {
		// The deletes have to run before the clear below, because they read MACs from the old
		// list.
		for (int i = 0; i < RmtApplaction.allDeviceList.size(); i++) {
			RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.deleteDevice(RmtApplaction.allDeviceList.get(i).getDeviceMac()));
		}
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			// The list is replaced in place rather than reassigned, so code that holds this list
			// object sees the reloaded devices.
			RmtApplaction.allDeviceList.clear();
			RmtApplaction.allDeviceList.addAll(manageDeviceDao.queryForAll());
			for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
				ScanDevice scanDevice = new ScanDevice();
				scanDevice.deviceName = manageDevice.getDeviceName();
				scanDevice.deviceType = manageDevice.getDeviceType();
				scanDevice.id = manageDevice.getTerminalId();
				scanDevice.lock = manageDevice.getDeviceLock();
				scanDevice.mac = manageDevice.getDeviceMac();
				scanDevice.password = manageDevice.getDevicePassword();
				scanDevice.publicKey = manageDevice.getPublicKey();
				// The sub-device value is cast to short, so values outside the short range wrap.
				scanDevice.subDevice=(short) manageDevice.getSubDevice();
				// Devices with an empty or null name stay in allDeviceList but are not registered
				// with the network unit.
				if (TextUtils.isEmpty(scanDevice.deviceName) == false) {
					RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a colon after every two characters except the last pair, for example "a1b2c3d4e5f6"
	 * gives "a1:b2:c3:d4:e5:f6". The loop runs length/2 times, so an odd final character is
	 * dropped ("abc" gives "ab"). An empty string returns "", and a null argument throws.
	 */
	public String toMacFormat(String hex) {
		String re = "";
		for (int i = 0; i < hex.length() / 2; i++) {
			// The index of the last pair is length/2 - 1, and only that pair is appended without a
			// trailing colon.
			if (i == (hex.length() / 2 - 1)) {
				re = re + hex.substring(i * 2, i * 2 + 2);
			} else {
				re = re + hex.substring(i * 2, i * 2 + 2) + ":";
			}
		}
		return re;
	}
}
