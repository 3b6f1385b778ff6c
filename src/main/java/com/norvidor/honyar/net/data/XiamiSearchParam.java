package com.norvidor.honyar.net.data;

/**
 * Parameters of a Xiami search: the keyword.
 */
public class XiamiSearchParam {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
