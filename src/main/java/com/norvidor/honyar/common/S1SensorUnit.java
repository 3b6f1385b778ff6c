/*
 * Fetches sensor descriptions from the cloud sensor service and turns sensor readings into display
 * text. Sensor params come from QR or barcode strings through splitQrcodeInfo and
 * splitBarcodeInfo, and getParamString flattens them into a query string. That string is posted
 * through BLAesHttpAccessor, either synchronously with downloadSensorInfo or on an AsyncTask with
 * downLoadSingleSensor. getS1CloudSensorInfo puts a per-sensor file cache in front of that
 * download; it writes the file with fastjson and reads it back with Gson. The remaining helpers
 * look up a sensor's name, index and state text in lists the caller supplies.
 */
package com.norvidor.honyar.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.alibaba.fastjson.JSON;
import com.norvidor.honyar.net.BLAesHttpAccessor;
import com.norvidor.honyar.net.DataParseUtils;
import com.norvidor.honyar.net.data.S1BaseHeader;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1CloudSubSensorInfo;
import com.norvidor.honyar.net.data.S1GetSensorInfoResult;
import com.norvidor.honyar.net.data.S1GetSensorParam;
import com.norvidor.honyar.udp.Other;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class S1SensorUnit {

    private BLAesHttpAccessor mBlAesHttpAccessor;
    /**
     * Holds the async downloads still running, keyed by their param string, so duplicate requests
     * can be dropped.
     */
    private Map<String, DowloadSensorInfoTask> mTaskManager = new HashMap<String, DowloadSensorInfoTask>();
    private Gson mGson;
    private Context mContext;

    public S1SensorUnit(Context context) {
        mBlAesHttpAccessor = new BLAesHttpAccessor(context);
        mGson = new Gson();
        this.mContext = context;
    }

    public interface OnLoadListener {
        public void onLoad(S1GetSensorInfoResult result);
    }

    public void downLoadSingleSensor(List<S1GetSensorParam> list, OnLoadListener onLoadListener) {
        String key = getParamString(list);
        // If a download with the same key is still running, nothing is started and this
        // onLoadListener is never called.
        if (!mTaskManager.containsKey(key)) {
            new DowloadSensorInfoTask(key, onLoadListener).execute();
        }
    }

    public S1GetSensorInfoResult downloadSensorInfo(List<S1GetSensorParam> list) {
        S1BaseHeader s1BaseHeader = new S1BaseHeader(mContext);
        return mBlAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-clouddb.iot-cloud.example/sensor/getinfo"),
                s1BaseHeader, getParamString(list), S1GetSensorInfoResult.class);
    }

    public S1GetSensorInfoResult downloadSensorInfo(String str) {
        S1BaseHeader s1BaseHeader = new S1BaseHeader(mContext);
        return mBlAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-clouddb.iot-cloud.example/sensor/getinfo"),
                s1BaseHeader, str, S1GetSensorInfoResult.class);
    }

    class DowloadSensorInfoTask extends AsyncTask<Void, Void, S1GetSensorInfoResult> {

        private String key;
        private OnLoadListener onLoadListener;

        public DowloadSensorInfoTask(String key, OnLoadListener onLoadListener) {
            this.key = key;
            this.onLoadListener = onLoadListener;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs inside execute() on the calling thread, so the key is registered
            // before downLoadSingleSensor returns.
            mTaskManager.put(key, this);
        }

        @Override
        protected S1GetSensorInfoResult doInBackground(Void... params) {
            // The key string itself is the request body, which is why the String overload is used
            // here.
            return downloadSensorInfo(key);
        }

        @Override
        protected void onPostExecute(S1GetSensorInfoResult result) {
            super.onPostExecute(result);
            mTaskManager.remove(key);
            onLoadListener.onLoad(result);
        }
    }

    /**
     * Each param's non-null fields become name=value pairs joined by '&', and params are joined by
     * '#'. For two params whose fields f and g hold 1, 2 and then 3, 4, the loop builds
     * "f=1&g=2#f=3&g=4#" and the final substring drops the last '#'. Any exception is swallowed,
     * and the method returns what was built up to that point, minus its last character.
     */
    private String getParamString(List<S1GetSensorParam> list) {
        String resultBuffer = new String();
        try {
            for (S1GetSensorParam s1 : list) {
                for (Field field : DataParseUtils.getFields(s1.getClass(), Object.class)) {
                    field.setAccessible(true);
                    if (field.get(s1) != null) {
                        resultBuffer += field.getName();
                        resultBuffer += "=";
                        resultBuffer += field.get(s1);
                        resultBuffer += "&";
                    }
                }

                // Drops the '&' after this param's last pair before the '#' separator is added.
                resultBuffer = resultBuffer.substring(0, resultBuffer.length() - 1);
                resultBuffer += "#";
            }
        } catch (Exception e) {
        }
        return resultBuffer.substring(0, resultBuffer.length() - 1).toString();
    }

    /**
     * Returns null unless the upper-cased code contains "BL" and is exactly 16 characters long.
     * Characters 4-5 hold the vendor id in hex and characters 6-7 the product id, so a code
     * starting "BL000A1B" gives vendor 10 and product 27. Characters 8-15 go to Other.hexto10 as
     * the device id, and characters 0-3 are not read.
     */
    public static S1GetSensorParam splitBarcodeInfo(String qr) {
        S1GetSensorParam param = null;
        String s = qr.toUpperCase();
        try {
            if (s.contains("BL")) {
                if (s.length() == 16) {
                    param = new S1GetSensorParam();
                    param.setVendorID(Integer.parseInt(s.substring(4, 6), 16));
                    param.setProductID(Integer.parseInt(s.substring(6, 8), 16));
                    param.setDeviceID(Other.hexto10(s.substring(8, 16)));
                }
            }
        } catch (Exception e) {
            Log.e("Acme split Qr info Error->", e.getMessage(), e);
        }

        return param;
    }

    /**
     * Splits a multi-sensor code on '-' and keeps only the parts splitBarcodeInfo accepts. Bad
     * parts are skipped, so the list may be empty.
     */
    public static List<S1GetSensorParam> splitQrcodeInfo(String qrCode) {
        String[] qrList = qrCode.split("-");
        List<S1GetSensorParam> list = new ArrayList<S1GetSensorParam>();
        for (int i = 0; i < qrList.length; i++) {
            S1GetSensorParam s1GetSensorParam = splitBarcodeInfo(qrList[i]);
            if (s1GetSensorParam != null) {
                list.add(s1GetSensorParam);
            }
        }
        return list;
    }

    /**
     * The file name is the vendor, product and device ids run together with no separator.
     * getS1CloudSensorInfo builds its read path the same way.
     */
    public void saveSensorInfoToLoaclFile(S1CloudSensorInfo s1CloudSensorInfo) {
        FileUtils.saveStringToFile(JSON.toJSONString(s1CloudSensorInfo),
                Settings.S1_PATH + File.separator + s1CloudSensorInfo.getVendor_id()
                        + s1CloudSensorInfo.getProduct_id() + s1CloudSensorInfo.getDevice_id());
    }

    public interface OnLoadSensorInfoListener {
        public void onLoad(S1CloudSensorInfo s1CloudSensorInfo);
    }

    public void getS1CloudSensorInfo(S1SensorInfo s1SensorInfo,
            final OnLoadSensorInfoListener onLoadSensorInfoListener) {
        String s1Info = FileUtils.getStringByFile(
                Settings.S1_PATH + File.separator + String.valueOf(s1SensorInfo.getVendor_id())
                        + s1SensorInfo.getProduct_id() + s1SensorInfo.getDevice_id());

        // A non-empty cache file wins, and the listener is called synchronously. Otherwise a
        // single-sensor download starts and the listener is called later from onPostExecute.
        if (!TextUtils.isEmpty(s1Info)) {
            onLoadSensorInfoListener.onLoad(mGson.fromJson(s1Info, S1CloudSensorInfo.class));
        } else {
            List<S1GetSensorParam> list = new ArrayList<S1GetSensorParam>();
            S1GetSensorParam s1GetSensorParam = new S1GetSensorParam();
            s1GetSensorParam.setDeviceID(s1SensorInfo.getDevice_id());
            s1GetSensorParam.setProductID(s1SensorInfo.getProduct_id());
            s1GetSensorParam.setVendorID(s1SensorInfo.getVendor_id());
            list.add(s1GetSensorParam);

            downLoadSingleSensor(list, new OnLoadListener() {
                @Override
                public void onLoad(S1GetSensorInfoResult result) {
                    if (result != null) {
                        // The listener fires only for a 200 response with a non-null list; on any
                        // other outcome it is not called. An empty list makes get(0) throw, and
                        // that exception is logged and swallowed.
                        if (result.getCode() == 200) {
                            if (result.getList() != null) {
                                try {
                                    S1CloudSensorInfo s1CloudSensorInfo = result
                                            .getList().get(0);
                                    // Saving before the callback means the next call for this
                                    // sensor is served from the file.
                                    saveSensorInfoToLoaclFile(s1CloudSensorInfo);
                                    onLoadSensorInfoListener.onLoad(s1CloudSensorInfo);
                                } catch (Exception e) {
                                    Log.e("download sensor info err", e.getMessage(), e);
                                }
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * Only entries whose master field parses to 1 are checked. A "cont" type returns the value
     * followed by the unit, so 25 with unit "C" gives "25C". Other types return the name of the
     * data entry whose value equals the reading, or move on to the next master entry if none
     * matches. The method returns null when nothing matches or on any exception, such as a
     * non-numeric master field.
     */
    public String getMasterSensorState(List<S1CloudSubSensorInfo> data, int value) {
        try {
            for (S1CloudSubSensorInfo sensorInfo : data) {
                if (Integer.parseInt(sensorInfo.getMaster()) == 1) {
                    if (sensorInfo.getType().equals("cont")) {
                        return value + sensorInfo.getUnit();
                    } else if (sensorInfo.getData() != null) {
                        for (S1CloudSubSensorInfo.DataInfo dataInfo : sensorInfo.getData()) {
                            if (Integer.parseInt(dataInfo.getValue()) == value) {
                                return dataInfo.getName();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getSensorState(List<S1CloudSubSensorInfo> data, int value, int sensor, long index) {
        // Sensors are grouped four per index, so sensor 6 at index 2 maps to entry 6 - 1*4 = 2. A
        // result outside the list throws inside the try, and the method returns null.
        int id = (int) (sensor - (index - 1) * 4);
        try {
            S1CloudSubSensorInfo sensorInfo = data.get(id);
            if (sensorInfo.getType().equals("cont")) {
                return value + sensorInfo.getUnit();
            } else if (sensorInfo.getData() != null) {
                for (S1CloudSubSensorInfo.DataInfo dataInfo : sensorInfo.getData()) {
                    if (Integer.parseInt(dataInfo.getValue()) == value) {
                        return dataInfo.getName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the name of the first list entry with the same device id, decoded as UTF-8 and
     * trimmed. If no entry matches it returns an empty string.
     */
    public String getSensroName(S1SensorInfo s1SensorInfo, ArrayList<S1SensorInfo> mS1SensorInfoList) {
        String name = "";
        for (S1SensorInfo info : mS1SensorInfoList) {
            if (info.getDevice_id() != s1SensorInfo.getDevice_id()){
                continue;
            }
            try {
                name = new String(info.getName(), "utf-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            break;
        }
        return name;
    }

    /**
     * Returns the index of the first entry with the same device id, or 0 when no entry matches.
     */
    public long getSensorIndex(S1SensorInfo s1SensorInfo, ArrayList<S1SensorInfo> mS1SensorInfoList) {
        long index = 0;
        for (S1SensorInfo info : mS1SensorInfoList) {
            if (info.getDevice_id() == s1SensorInfo.getDevice_id()) {
                index = info.getIndex();
                break;
            }
        }
        return  index;
    }
}
