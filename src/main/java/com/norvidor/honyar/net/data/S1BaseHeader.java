package com.norvidor.honyar.net.data;

import android.content.Context;

/**
 * Header of a request to the alarm host's cloud (sent by BLAesHttpAccessor): the time of the
 * request in seconds and the phone's language. Subclasses add the fields of their request.
 */
public class S1BaseHeader {

	private String timestamp;

	private String language;

	public S1BaseHeader(Context context) {
		timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		language = context.getResources().getConfiguration().locale.getLanguage();
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getLanguage() {
		return language;
	}

}
