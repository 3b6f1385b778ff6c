package com.norvidor.honyar.net.data;

/**
 * A folder or file on the M1's SD card (source-query), by its full path.
 */
public class SDInfo {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
