package com.norvidor.honyar.net.data;

/**
 * One sensor asked for in a sensor catalogue request. S1SensorUnit sends the fields by name
 * ("vendorID=..&productID=..&deviceID=..").
 */
public class S1GetSensorParam {

	private long vendorID;

	private long productID;

	private long deviceID;

	public long getVendorID() {
		return vendorID;
	}

	public void setVendorID(long vendorID) {
		this.vendorID = vendorID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(long deviceID) {
		this.deviceID = deviceID;
	}

}
