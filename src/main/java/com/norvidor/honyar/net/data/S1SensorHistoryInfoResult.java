package com.norvidor.honyar.net.data;

/**
 * One state change a sensor reported: when (seconds since 1970), the sub-sensor slot and its
 * value.
 */
public class S1SensorHistoryInfoResult {

	private long time;

	private int sensor;

	private int value;

	public long getTime() {
		return time;
	}

	public int getSensor() {
		return sensor;
	}

	public int getValue() {
		return value;
	}

}
