/*
 * A Serializable holder for a list of access-point records under networkinfo. The list starts
 * empty, so it reads as non-null unless the setter was given null.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class M1GetAPInfoReslut implements Serializable {

	private static final long serialVersionUID = -967637899966380283L;

	private List<M1APInfo> networkinfo = new ArrayList<M1APInfo>();

	public List<M1APInfo> getNetworkinfo() {
		return networkinfo;
	}

	public void setNetworkinfo(List<M1APInfo> networkinfo) {
		this.networkinfo = networkinfo;
	}

}
