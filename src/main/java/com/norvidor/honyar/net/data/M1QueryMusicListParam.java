package com.norvidor.honyar.net.data;

/**
 * Asks for one page (counted from 0) of the music list of a source slot ("SOURCEn").
 */
public class M1QueryMusicListParam {

	private String command = "sourcemusic-query";

	private int page;

	private String value;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
