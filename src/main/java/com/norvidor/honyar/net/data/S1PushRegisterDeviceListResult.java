package com.norvidor.honyar.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a push query: the macs (without colons) this phone gets alarm pushes for.
 */
public class S1PushRegisterDeviceListResult extends HttpBaseResult {

	private List<String> mac = new ArrayList<String>();

	public List<String> getMac() {
		return mac;
	}

}
