package com.norvidor.honyar.net.data;

/**
 * Reply to request-pb: the track now playing (id in the source's music list, name), the slot it
 * plays from ("SOURCEn") and the state ("play", "loading" or another word for stopped/paused).
 */
public class M1PalyInfoResult extends HttpBaseResult {

	private int id;

	private String name;

	private String source;

	private String status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
