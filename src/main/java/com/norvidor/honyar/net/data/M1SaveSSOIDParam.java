/*
 * Adds a list of access-point records to the base command parameters. The list starts empty, and
 * the setter replaces it with the caller's reference.
 */
package com.norvidor.honyar.net.data;

import java.util.ArrayList;
import java.util.List;

public class M1SaveSSOIDParam extends M1BaseCommandParam {

	private List<M1APInfo> networkinfo = new ArrayList<M1APInfo>();

	public List<M1APInfo> getNetworkinfo() {
		return networkinfo;
	}

	public void setNetworkinfo(List<M1APInfo> networkinfo) {
		this.networkinfo = networkinfo;
	}

	

}
