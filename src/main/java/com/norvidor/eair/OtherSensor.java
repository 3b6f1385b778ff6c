/*
 * Serializable record of one sensor reading, split into integer and decimal parts, with an enable
 * flag and a tolerance range.
 */
package com.norvidor.eair;

import java.io.Serializable;

/**
 * 其他传感器数据
 *
 */
public class OtherSensor implements Serializable{
	private static final long serialVersionUID = 2883322445531882273L;

	public int enable;
	
	public int sensorType;
	
	public int sensorValueInteger;
	
	public int sensorValueDecimal;
	
	//误差范围
	public int range;
	
	
}
