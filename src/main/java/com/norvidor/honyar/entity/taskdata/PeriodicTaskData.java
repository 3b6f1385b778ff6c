package com.norvidor.honyar.entity.taskdata;

import java.io.Serializable;

/**
 * 周期性定时器
 */
public class PeriodicTaskData implements Serializable{

	/**
	 * enable follows the 1/0 rule beside it. The on and off times are kept as strings.
	 */
	public int enable; //// 1：生效， 0：不生效
	public String on_time ;//// 开定时器的时间。 
	public String off_time;//// 关定时器的时间。 
	public int repeat;//// 定时器效力周期
}
