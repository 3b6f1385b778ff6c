package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * One source slot of the M1 ("SOURCE0".."SOURCE11") and what it is bound to: a display name, the
 * content url (prefix SD:, IR:, CLOUD:BAIDU, XIAMI:, XIMALAYA:, QINGTING:) and the play mode
 * (M1Constat.PBType). Sent in the map of a source-setting command and read from requestSource.
 */
public class BindSoureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String source;

	private String url;

	private int pbType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPbType() {
		return pbType;
	}

	public void setPbType(int pbType) {
		this.pbType = pbType;
	}

}
