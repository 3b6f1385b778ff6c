package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * The firmware version file on the update server: newest version, what it changes, image url.
 */
public class M1RemoteVersionResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;

	private String update;

	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
