package com.norvidor.honyar.common;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Client of the Xiami music API on the Taobao open platform: one signed GET per API method, the
 * JSON reply read with Gson. The reply text can also be kept in a file (the screens show it at
 * their next start before the new reply arrives).
 */
public class TaobaoUtil {
    private static final String TAG = "TaobaoUtil";
    private static final String URL = "http://gw.api.taobao.com/router/rest";
    private static final String APP_KEY = "app-key";
    private static final String APP_SECRET = "app-secret";

    private boolean mSaveFile;
    private String mSaveDir;
    private String mSaveName;

    /** When save is true, the next replies are written to dir/name. */
    public void setSaveFile(boolean save, String dir, String name) {
        mSaveFile = save;
        mSaveDir = dir;
        mSaveName = name;
    }

    public <T> T getResult(String method, Class<T> resultClass) {
        return getResult(null, method, resultClass);
    }

    /** Calls method with the fields of param (may be null); null when the call fails. */
    public <T> T getResult(Object param, String method, Class<T> resultClass) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("method", method);
        params.put("app_key", APP_KEY);
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("format", "json");
        params.put("v", "2.0");
        params.put("sign_method", "md5");
        if (param != null) {
            JsonObject fields = new Gson().toJsonTree(param).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                params.put(field.getKey(), field.getValue().getAsString());
            }
        }
        try {
            StringBuilder sign = new StringBuilder(APP_SECRET);
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sign.append(entry.getKey()).append(entry.getValue());
                query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8")).append('&');
            }
            sign.append(APP_SECRET);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sign.toString().getBytes("utf-8"))) {
                md5.append(String.format("%02X", b & 0xFF));
            }
            query.append("sign=").append(md5);

            HttpURLConnection conn = (HttpURLConnection) new URL(URL + "?" + query).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            String json = out.toString("utf-8");
            if (mSaveFile) {
                FileUtils.saveStringToFile(json, mSaveDir + File.separator + mSaveName);
            }
            return new Gson().fromJson(json, resultClass);
        } catch (Exception e) {
            Log.e(TAG, method, e);
            return null;
        }
    }
}
