/*
 * Runs a statistics query when the clear button is tapped and collects the returned values as
 * chart points. The click starts a background thread, so the network call stays off the UI thread;
 * that thread builds a GET URL from fixed query parameters, fetches the response as a string
 * through JSONAccessor and parses it. The results are only logged; nothing on screen changes.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.http.JSONAccessor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterClearActivity extends BaseTitleActivity {

    private TextView mBtnClear;
    private View mLastTime;
    /**
     * Points parsed from responses, written from worker threads; every access is synchronized on
     * the list. Values from each tap are appended after those of earlier taps.
     */
    private ArrayList<Float> PointList = new ArrayList<Float>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.meter_clear_layout);
        setTitle(R.string.title_meter_clear);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setBlackBackVisible();

        findView();
        setListener();
    }

    private void findView() {
        mBtnClear = (TextView) findViewById(R.id.btn_clear);
        mLastTime = findViewById(R.id.last_time);

    }

    private void setListener() {
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMeterInfo();
            }
        });

    }

    private void queryMeterInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("device_id", "0a1b2c3d4e5f"));
                params.add(new BasicNameValuePair("sub_index", "0"));
                params.add(new BasicNameValuePair("timestart", "2015-07-01 00:00:00"));
                params.add(new BasicNameValuePair("timeend", "2015-07-31 23:59:59"));
                params.add(new BasicNameValuePair("unit", "month"));
                // Encodes the parameters as a UTF-8 form query string, so spaces in the time
                // values become '+' and colons become '%3A'.
                String param = URLEncodedUtils.format(params, "UTF-8");
                String baseUrl = "http://203.0.113.10:9090/statistics/status";
                // Building an HttpGet yields the full URI string that JSONAccessor.execute takes.
                HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
                String url = getMethod.getURI().toString();
                JSONAccessor jsonAccesser = new JSONAccessor(MeterClearActivity.this,
                        2);
                jsonAccesser.enableJsonLog(true);
                // Returns the raw response text so it can be parsed here with org.json.
                jsonAccesser.setReturnString(true);
                String resultoriginaltemp = jsonAccesser.execute(url, null, null);
                Log.e("qwer", "resultoriginaltemp= " + resultoriginaltemp);
                // A failed request gives null, which JSONObject would throw on outside the catch.
                if (resultoriginaltemp == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(resultoriginaltemp);
                    // Expects an object with a "list" array; each item's "dval" string is parsed
                    // as an integer and stored as a float, so "12" becomes 12.0f.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        synchronized (PointList) {
                            PointList.add((float) Integer.parseInt(jsonObj.getString("dval")));
                        }
                    }
                    synchronized (PointList) {
                        Log.e("qwer", "PointList = " + String.valueOf(PointList));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
