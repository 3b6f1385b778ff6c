/*
 * Builds JSON request parts for an electricity query. Devide and MonthDevide each return a
 * one-element array describing a device and a time range, and data_send wraps such an array
 * together with a report name.
 */
package com.norvidor.honyar.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSet {
	
	public JSONArray Devide(String mac,String start_time,String end_time)
	{
		JSONArray device = new JSONArray();
        JSONObject device_msg = new JSONObject();
        JSONArray params = new JSONArray();
        
        try {
			params.put("elec");
			params.put("occurtime");
			
			// The did is the mac prefixed with twenty zero characters; start and end pass through
			// unchanged.
			device_msg.put("did", "00000000000000000000"+mac);
			device_msg.put("params", params);
			device_msg.put("start", start_time);
			device_msg.put("end", end_time);
			device.put(device_msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return device;
	}
	
	public JSONArray MonthDevide(String mac,String start_time,String end_time)
	{
		// Builds exactly the same array as Devide for the same arguments.
		JSONArray device = new JSONArray();
        JSONObject device_msg = new JSONObject();
        JSONArray params = new JSONArray();
        
        try {
			params.put("elec");
			params.put("occurtime");
			
			device_msg.put("did", "00000000000000000000"+mac);
			device_msg.put("params", params);
			device_msg.put("start", start_time);
			device_msg.put("end", end_time);
			device.put(device_msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return device;
	}
	
	
	public JSONObject data_send(String report,JSONArray device)
	{
		JSONObject data_send  = new JSONObject();
		try {
			data_send.put("report", report);
			data_send.put("device", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data_send;
	}
	
}
