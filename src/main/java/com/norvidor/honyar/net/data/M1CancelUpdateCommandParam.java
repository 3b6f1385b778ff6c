/*
 * Builds the "burning-img" command. Only its int value normally changes from one use to the next.
 */
package com.norvidor.honyar.net.data;

/**
 * Answers the firmware burn prompt; value 0 cancels.
 */
public class M1CancelUpdateCommandParam {

	/**
	 * The command name is preset, so callers usually set only the value.
	 */
	private String command = "burning-img";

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
