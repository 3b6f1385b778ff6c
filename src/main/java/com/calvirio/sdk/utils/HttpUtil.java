/*
 * Builds a URL-encoded form body from the account ids and the caller's parameters. It sends the
 * body as one POST and reads the whole reply as UTF-8 text. Any failure, from a missing init() to
 * a non-200 status, is logged and turned into null, so callers only need a null check.
 */
package com.calvirio.sdk.utils;

import android.content.Context;

import com.calvirio.sdk.api.YkanSDKManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts form requests to the IR cloud. Every request carries the appId and deviceId given to
 * YkanSDKManager.init(), followed by the caller's "key=value" parameters.
 */
public class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * The context is not kept, so this class holds no state.
     */
    public HttpUtil(Context context) {
    }

    /**
     * Returns the reply body, or null when the request fails or the reply is not 200.
     */
    public String postMethod(String url, List<String> params) {
        // Before YkanSDKManager.init() this is null; the call below then throws, and the catch
        // returns null.
        YkanSDKManager manager = YkanSDKManager.getInstance();
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Only values are encoded; the keys of params are appended as given, so they must
            // already be form-safe.
            body.append("appId=").append(URLEncoder.encode(manager.getAppId(), "UTF-8"));
            body.append("&deviceId=").append(URLEncoder.encode(manager.getDeviceId(), "UTF-8"));
            if (params != null) {
                for (String param : params) {
                    // The split is at the first '=', so "rid=a=b" sends key rid with value
                    // "a%3Db". A parameter without '=' makes substring throw, which the catch
                    // turns into null.
                    int i = param.indexOf('=');
                    body.append('&').append(param.substring(0, i)).append('=')
                            .append(URLEncoder.encode(param.substring(i + 1), "UTF-8"));
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Waits at most 10 s to connect and 15 s for each read before the catch returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // A non-200 reply returns null without reading its body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, url + " failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including both early returns, so each connection is released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
