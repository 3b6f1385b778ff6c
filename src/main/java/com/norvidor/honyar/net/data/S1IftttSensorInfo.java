package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * A trigger of a rule: the sub-sensor slot on the host ((sensor index - 1) * 4 + sub-sensor
 * position; 0x40 = the host's alarm) of the sensor with these ids, and the value that triggers
 * (integer * 10 + decimal).
 */
public class S1IftttSensorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sensor;
	private long device_id;
	private long vendor_id;
	private int product_id;
	private int integer;
	private int decimal;

	public int getSensor() {
		return sensor;
	}

	public void setSensor(int sensor) {
		this.sensor = sensor;
	}

	public long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}

	public long getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(long vendor_id) {
		this.vendor_id = vendor_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public int getInteger() {
		return integer;
	}

	public void setInteger(int integer) {
		this.integer = integer;
	}

	public int getDecimal() {
		return decimal;
	}

	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}

}
