package com.norvidor.honyar.net.data;

/**
 * Parameters of a Xiami "my music" request: the signed-in user's token.
 */
public class XiamiMyAlbumParam {

	private String session;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

}
