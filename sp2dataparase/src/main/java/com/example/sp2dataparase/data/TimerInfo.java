/*
 * Holds one timed task: an index, an on-time and an off-time, and a command byte array. Each time
 * is split into an enable flag and year, month, day, hour, minute and second ints. It is a plain
 * bean with one getter and one setter per field and no checks.
 */
package com.example.sp2dataparase.data;

import java.io.Serializable;

public class TimerInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized forms readable as long as this value stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -8736698722170711901L;
	
	private int index;
	
	/**
	 * On-time flag and date parts are raw ints with no range check, so any value set is returned
	 * unchanged.
	 */
	private int onEnable;
	private int onYear;
	private int onMonth;
	private int onDay;
	private int onHour;
	private int onMinute;
	private int onSsecond;
	
	/**
	 * Off-time counterpart of the on fields; note the accessor names offMinue and onSsecond as
	 * spelled.
	 */
	private int offEnable;
	private int offYear;
	private int offMonth;
	private int offDay;
	private int offHour;
	private int offMinue;
	private int offSecond;
	
	/**
	 * The setter stores the given array reference and the getter returns that same array, so
	 * changes through either are shared.
	 */
	private byte[] cmd;
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getOnEnable() {
		return onEnable;
	}
	public void setOnEnable(int onEnable) {
		this.onEnable = onEnable;
	}
	public int getOnYear() {
		return onYear;
	}
	public void setOnYear(int onYear) {
		this.onYear = onYear;
	}
	public int getOnMonth() {
		return onMonth;
	}
	public void setOnMonth(int onMonth) {
		this.onMonth = onMonth;
	}
	public int getOnDay() {
		return onDay;
	}
	public void setOnDay(int onDay) {
		this.onDay = onDay;
	}
	public int getOnHour() {
		return onHour;
	}
	public void setOnHour(int onHour) {
		this.onHour = onHour;
	}
	public int getOnMinute() {
		return onMinute;
	}
	public void setOnMinute(int onMinute) {
		this.onMinute = onMinute;
	}
	public int getOnSsecond() {
		return onSsecond;
	}
	public void setOnSsecond(int onSsecond) {
		this.onSsecond = onSsecond;
	}
	public int getOffEnable() {
		return offEnable;
	}
	public void setOffEnable(int offEnable) {
		this.offEnable = offEnable;
	}
	public int getOffYear() {
		return offYear;
	}
	public void setOffYear(int offYear) {
		this.offYear = offYear;
	}
	public int getOffMonth() {
		return offMonth;
	}
	public void setOffMonth(int offMonth) {
		this.offMonth = offMonth;
	}
	public int getOffDay() {
		return offDay;
	}
	public void setOffDay(int offDay) {
		this.offDay = offDay;
	}
	public int getOffHour() {
		return offHour;
	}
	public void setOffHour(int offHour) {
		this.offHour = offHour;
	}
	public int getOffMinue() {
		return offMinue;
	}
	public void setOffMinue(int offMinue) {
		this.offMinue = offMinue;
	}
	public int getOffSecond() {
		return offSecond;
	}
	public void setOffSecond(int offSecond) {
		this.offSecond = offSecond;
	}
	public byte[] getCmd() {
		return cmd;
	}
	public void setCmd(byte[] cmd) {
		this.cmd = cmd;
	}
	
}
