package com.norvidor.honyar.net.data;

/**
 * Plays a source: value is a slot index, a slot name ("SOURCEn") or a content url. With
 * setMusic the slot index goes in value and the track id of that slot's music list in music.
 */
public class M1PlaySourceParam {

	private String command = "source-play";

	private Object value;

	private Integer music;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getMusic() {
		return music;
	}

	public void setMusic(int source, int music) {
		this.value = source;
		this.music = music;
	}

}
