/*
 * A reply listing sensor devices on top of the base result fields. The list starts empty, so a
 * fresh result iterates as empty unless setList was given null.
 */
package com.norvidor.honyar.net.data;

import java.util.ArrayList;
import java.util.List;

public class S1GetSensorInfoResult extends HttpBaseResult {
	private List<S1CloudSensorInfo> list = new ArrayList<S1CloudSensorInfo>();

	public List<S1CloudSensorInfo> getList() {
		return list;
	}

	public void setList(List<S1CloudSensorInfo> list) {
		this.list = list;
	}

}
