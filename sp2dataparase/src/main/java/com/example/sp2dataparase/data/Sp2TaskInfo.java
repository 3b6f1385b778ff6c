/*
 * Holds the result of one parse: a switch status code, a list of periodic tasks and a list of
 * timed tasks. It is Serializable, so the whole result can be passed on as one object.
 */
package com.example.sp2dataparase.data;

import java.io.Serializable;
import java.util.ArrayList;

import com.norvidor.datapassthroughtimerparse.PeriodInfo;

public class Sp2TaskInfo implements Serializable{
	private static final long serialVersionUID = -8736698722170711901L;
	
	// 开关状态码
	private int switchCode;
	//周期性任务列表
	private ArrayList<PeriodInfo> periodoc_task ;
	//定时任务列表
	private ArrayList<TimerInfo> timer_task ;
	
	public Sp2TaskInfo (){
		// Both lists start empty rather than null, so a caller can iterate them before any setter
		// runs.
		this.periodoc_task = new ArrayList<>();
		this.timer_task = new ArrayList<>();
	}
	public int getSwitchCode() {
		return switchCode;
	}
	public void setSwitchCode(int switchCode) {
		this.switchCode = switchCode;
	}
	public ArrayList<TimerInfo> getTimer_task() {
		return timer_task;
	}
	public void setTimer_task(ArrayList<TimerInfo> timer_task) {
		this.timer_task = timer_task;
	}
	public ArrayList<PeriodInfo> getPeriodoc_task() {
		return periodoc_task;
	}
	public void setPeriodoc_task(ArrayList<PeriodInfo> periodoc_task) {
		this.periodoc_task = periodoc_task;
	}
}
