package com.norvidor.honyar.net.data;

/**
 * The play key for a given source slot (src = slot index): resumes what that slot was playing.
 */
public class M1PlayCurrentSourceParam {

	private String command = "key";

	private int value;

	private int src;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

}
