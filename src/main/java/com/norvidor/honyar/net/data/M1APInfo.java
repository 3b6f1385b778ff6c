/*
 * Holds one Wi-Fi network entry as a serializable bean: its SSID, its password and an int
 * connection status, each read and written through a plain getter and setter pair.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * One Wi-Fi network the M1 knows (get-networkinfo / set-networkinfo); constatus 1 = connected.
 */
public class M1APInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String ssid;

	private String password;

	private int constatus;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getConstatus() {
		return constatus;
	}

	public void setConstatus(int constatus) {
		this.constatus = constatus;
	}

}
