package com.norvidor.honyar.net.data;

/**
 * Reply to requestSourceNum (value = number of bound slots); also sent as the requestSource
 * command with value = the index of the slot asked for.
 */
public class M1SourceNumResult extends HttpBaseResult {

	private String command;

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
