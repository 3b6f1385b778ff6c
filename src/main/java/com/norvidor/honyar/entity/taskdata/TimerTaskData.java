/*
 * Holds one timer entry, with separate enable flags and time strings for switching on and for
 * switching off.
 */
package com.norvidor.honyar.entity.taskdata;

import java.io.Serializable;

public class TimerTaskData implements Serializable{

	public int on_enable ;//是为1：生效， 0：不生效       
	public String on_time ;//// 开定时器的时间。 
	public int off_enable ; //关定时器
	public String off_time ;//// 关定时器的时间。 
}
