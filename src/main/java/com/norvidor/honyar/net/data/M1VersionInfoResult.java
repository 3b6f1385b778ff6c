package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * Reply to request-version: value is "a.b.c.d-..." (firmware version and build suffix).
 */
public class M1VersionInfoResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
