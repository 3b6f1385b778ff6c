package com.norvidor.honyar.net.data;

/**
 * Reply to a rule upload or change: the id (hex) the cloud gave the rule.
 */
public class S1AddIftttResult extends HttpBaseResult {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
