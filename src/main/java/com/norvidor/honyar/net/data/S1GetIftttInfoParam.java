/*
 * Request parameters for fetching an automation task: the S1BaseHeader fields, built from an
 * Android Context, plus a taskid that stays null until set.
 */
package com.norvidor.honyar.net.data;

import android.content.Context;

public class S1GetIftttInfoParam extends S1BaseHeader {

	/**任务id**/
    private String taskid;

	public S1GetIftttInfoParam(Context context) {
		super(context);
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

}
