package com.norvidor.honyar.net.data;

/**
 * One state change reported by any sensor of the host: which sensor (cloud ids), when (seconds
 * since 1970) and the value of its master sub-sensor.
 */
public class S1AllSensorHistoryInfoResult {

	private long device_id;

	private long vendor_id;

	private int product_id;

	private long time;

	private int value;

	public long getDevice_id() {
		return device_id;
	}

	public long getVendor_id() {
		return vendor_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public long getTime() {
		return time;
	}

	public int getValue() {
		return value;
	}

}
