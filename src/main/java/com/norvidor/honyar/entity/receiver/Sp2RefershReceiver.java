/*
 * Holds a refresh reply: a code and message, a name, status and lock values, and lists of timer
 * and periodic task entries.
 */
package com.norvidor.honyar.entity.receiver;

import com.norvidor.honyar.entity.taskdata.PeriodicTaskData;
import com.norvidor.honyar.entity.taskdata.TimerTaskData;

import java.io.Serializable;
import java.util.List;

public class Sp2RefershReceiver implements Serializable{
	public int code;
	public String msg;
	public String name;
	public int status;
	public int lock;
	public List<TimerTaskData> timer_task;
	public List<PeriodicTaskData> periodic_task;
}
