package com.norvidor.honyar.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.norvidor.honyar.http.JSONAccessor;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking POST to the device cloud (call it off the UI thread): every non-null field of the
 * header object goes out as a request header of that name, the body (may be null) as UTF-8 text.
 * The reply is parsed with Gson into the requested type; any failure gives null.
 */
public class BLAesHttpAccessor {
    private static final String TAG = "BLAesHttpAccessor";

    public BLAesHttpAccessor(Context context) {
    }

    public <T> T execute(String url, Object header, String body, Class<T> type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            for (Field field : DataParseUtils.getFields(header.getClass(), Object.class)) {
                field.setAccessible(true);
                if (field.get(header) != null) {
                    conn.setRequestProperty(field.getName(), String.valueOf(field.get(header)));
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            String result = JSONAccessor.readBody(conn);
            return result == null ? null : new Gson().fromJson(result, type);
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + url, e);
            return null;
        }
    }
}
