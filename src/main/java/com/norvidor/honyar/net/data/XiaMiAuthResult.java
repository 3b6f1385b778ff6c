package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * The result of the Xiami sign-in: the token the "my music" requests are made with.
 */
public class XiaMiAuthResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
