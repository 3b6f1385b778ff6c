/*
 * Holds one alarm as a serializable bean whose fields are set and read one at a time. The weeks
 * field starts as a seven-slot array of zeros, so a new alarm has no day selected.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * One M1 alarm: on/off, time, repeat flag, the seven week days (1 = on) and the source it plays.
 */
public class M1AlarmInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int enable;

	private int hour;

	private int min;

	private int recycle;

	/**
	 * One slot per week day. getWeeks returns this same array, so writing through it changes the
	 * alarm. setWeeks swaps in the caller's array as given, with no length check, so an array of
	 * another size can be stored.
	 */
	private int[] weeks = new int[7];

	private String url;

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getRecycle() {
		return recycle;
	}

	public void setRecycle(int recycle) {
		this.recycle = recycle;
	}

	public int[] getWeeks() {
		return weeks;
	}

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
