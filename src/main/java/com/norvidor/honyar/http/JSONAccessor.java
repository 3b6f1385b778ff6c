/*
 * Sends one blocking HTTP request and turns the reply into an object. The method code chosen at
 * construction decides how the param object travels: method 2 puts its fields in the query string,
 * method 1 puts it in a JSON body, and any other value sends a GET with no parameters. Both paths
 * share readBody, which gives null for any status but 200, and the catch block turns every
 * exception into null. The logging and return-string options must be set before execute.
 */
package com.norvidor.honyar.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking JSON request over HTTP (call it off the UI thread). Method 1 POSTs the param object as
 * a JSON body; method 2 GETs the url with the param object's fields appended as query parameters.
 * The reply is parsed with Gson into the requested type, or returned as text after
 * setReturnString(true). Any failure gives null.
 */
public class JSONAccessor {
    private static final String TAG = "JSONAccessor";

    /**
     * 1 means a POST with a JSON body, and 2 means a GET with query parameters.
     */
    private int mMethod;
    private boolean mJsonLog;
    private boolean mReturnString;
    private Gson mGson = new Gson();

    public JSONAccessor(Context context, int method) {
        mMethod = method;
    }

    public void enableJsonLog(boolean enable) {
        mJsonLog = enable;
    }

    public void setReturnString(boolean returnString) {
        mReturnString = returnString;
    }

    @SuppressWarnings("unchecked")
    public <T> T execute(String url, Object param, Class<T> type) {
        try {
            if (mMethod == 2 && param != null) {
                // Uses '&' when the URL already has a query, so existing parameters are kept.
                StringBuilder query = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
                // Only primitive values become parameters. Nested objects and arrays are skipped,
                // and so are null fields, which Gson leaves out of the tree.
                for (Map.Entry<String, JsonElement> e : mGson.toJsonTree(param).getAsJsonObject().entrySet()) {
                    if (e.getValue() instanceof JsonPrimitive) {
                        query.append(e.getKey()).append('=')
                                .append(URLEncoder.encode(e.getValue().getAsString(), "UTF-8")).append('&');
                    }
                }
                url = query.substring(0, query.length() - 1);
            }
            if (mJsonLog) {
                Log.i(TAG, "request: " + url);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may each take up to 10 seconds before an exception, which
            // turns into a null return.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (mMethod == 1) {
                String body = mGson.toJson(param);
                if (mJsonLog) {
                    Log.i(TAG, "body: " + body);
                }
                // setDoOutput makes HttpURLConnection send a POST. Without it the request stays a
                // GET.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            String result = readBody(conn);
            if (mJsonLog) {
                Log.i(TAG, "result: " + result);
            }
            if (result == null) {
                return null;
            }
            // The unchecked cast means that with return-string set, the caller must ask for
            // String, or the ClassCastException surfaces at the caller.
            return mReturnString ? (T) result : mGson.fromJson(result, type);
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + url, e);
            return null;
        }
    }

    /** The reply body as UTF-8 text, or null when the status is not 200. */
    public static String readBody(HttpURLConnection conn) throws java.io.IOException {
        // Any status but 200, including redirects that were not followed, counts as no reply.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads the stream in 4 KB chunks until end of stream, so a body of any length is
            // collected in full.
            while ((n = in.read(b)) != -1) {
                buffer.write(b, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
