package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply to source-query: the folders and music files in one folder of the M1's SD card.
 */
public class M1SDSourceResult extends HttpBaseResult {

	private List<SDInfo> map;

	public List<SDInfo> getMap() {
		return map;
	}

}
