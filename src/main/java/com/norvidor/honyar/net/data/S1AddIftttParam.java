package com.norvidor.honyar.net.data;

import android.content.Context;

/**
 * Header of a rule upload: the alarm host (mac without colons) the rule belongs to.
 */
public class S1AddIftttParam extends S1BaseHeader {

	private String deviceid;

	public S1AddIftttParam(Context context) {
		super(context);
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

}
