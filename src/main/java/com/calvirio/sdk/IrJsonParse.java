/*
 * Looks up IR code strings in a JSON text. Each method parses the outer object, reads the entry
 * under a key built from its arguments, parses that entry as a JSON object and returns its "src"
 * string. A missing key, an entry whose text is not a JSON object, or a missing "src" throws
 * JSONException to the caller.
 */
package com.calvirio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class IrJsonParse {


		
	public  String getIrAirConditiondata_v1(String data, String type)throws JSONException {
		String data_result="";
		JSONObject result = new JSONObject(data);
		JSONObject data1 = new JSONObject(result.getString(type));
		data_result = data1.getString("src");
		return data_result;
	}
	
	/**
	 * The key is type with the temperature appended directly, e.g. "ar" and 20 give "ar20".
	 */
	public  String getIrAirConditionTempdata_v1(String data,String type,int temp)throws JSONException {
		String data_result="";
		JSONObject result = new JSONObject(data);
		JSONObject data1 = new JSONObject(result.getString(type+ temp));
		data_result = data1.getString("src");
		return data_result;
	}
	
	/**
	 * Same lookup as getIrAirConditiondata_v1: the key is type as given.
	 */
	public  String getIrAirConditiondata_v3(String data, String type)throws JSONException {
		String data_result="";
		JSONObject result = new JSONObject(data);
		JSONObject data1 = new JSONObject(result.getString(type));
		data_result = data1.getString("src");
		return data_result;
	}
	/*
	 * Builds the key from mode, speed, temperature, wind and sleep settings
	 * and returns the "src" code stored under it.
	 */
	public  String getIrAirConditionTempdata_v3(String data,String type,String speed,int temp,String updown_wind,String leftright_wind,String sleep)throws JSONException {
		String data_result="";
		JSONObject result = new JSONObject(data);
		JSONObject data1;
		// Mode "a" drops the temperature and leaves a double underscore; "d" also fixes the speed
		// to "s1"; any other mode uses every part, e.g. "c", "s2", 24, "u1", "l0", "0" give
		// "c_s2_24_u1_l0_0".
		if(type.equals("a")){
            data1 = new JSONObject(result.getString(type+ "_" + speed +"__"+ updown_wind+"_"+leftright_wind +"_" +sleep));
		}
		else if(type.equals("d"))
			data1 = new JSONObject(result.getString(type+"_s1" +"__"+ updown_wind+"_"+leftright_wind +"_" +sleep));
		else 
			data1 = new JSONObject(result.getString(type+ "_" + speed +"_"+ temp+"_"+ updown_wind+"_"+leftright_wind +"_" +sleep));
		
		data_result = data1.getString("src");
		return data_result;
	}
	
    

	/*
	 * Like getIrAirConditionTempdata_v3, but with the temperature given as a string
	 * and no special handling of any mode.
	 */

	public  String getIrAirConditionTempdata_v3_special(String data,String type,String speed,String temp,String updown_wind,
			String leftright_wind, String sleep) throws JSONException {
		String data_result="";
		JSONObject result = new JSONObject(data);
		JSONObject data1 = new JSONObject(result.getString(type+ "_" +speed +"_"+ temp+"_"+ updown_wind+"_"+leftright_wind +"_" +sleep));
		data_result = data1.getString("src");
		return data_result;
	}
	
}
