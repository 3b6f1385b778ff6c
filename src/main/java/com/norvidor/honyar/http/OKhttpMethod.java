package com.norvidor.honyar.http;

import com.norvidor.honyar.data.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking POST of a JSON body (call it off the UI thread). The outcome is posted on EventBus:
 * EventMessage(3) when the reply arrived (read it with getUpdataData()), EventMessage(4) when the
 * request failed or timed out.
 */
public class OKhttpMethod {
    private String mUpdataData;

    public void post(String url, JSONObject body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            mUpdataData = JSONAccessor.readBody(conn);
            EventBus.getDefault().post(new EventMessage(mUpdataData != null ? 3 : 4));
        } catch (Exception e) {
            EventBus.getDefault().post(new EventMessage(4));
        }
    }

    public String getUpdataData() {
        return mUpdataData;
    }
}
