package com.norvidor.honyar.net.data;

/**
 * A key press on the M1; value is one of M1Constat.KEY.
 */
public class M1KeyParam {

	private String command = "key";

	private int value;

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

}
