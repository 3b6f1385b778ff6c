/*
 * Wraps a list of all-sensor history records on top of the base result fields. Unlike most lists
 * here, it has no initial value and reads null until set.
 */
package com.norvidor.honyar.net.data;

import java.util.List;

public class S1GetAllSensorHistoryStausResult extends HttpBaseResult {
	private List<S1AllSensorHistoryInfoResult> list;

	public List<S1AllSensorHistoryInfoResult> getList() {
		return list;
	}

	public void setList(List<S1AllSensorHistoryInfoResult> list) {
		this.list = list;
	}

}
