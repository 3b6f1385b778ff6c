package com.norvidor.honyar.net.data;

/**
 * Parameters every Ximalaya request carries: the phone's device id.
 */
public class XimaBaseParam {

	private String device_id;

	public XimaBaseParam(String imei) {
		device_id = imei;
	}

	public String getDevice_id() {
		return device_id;
	}

}
