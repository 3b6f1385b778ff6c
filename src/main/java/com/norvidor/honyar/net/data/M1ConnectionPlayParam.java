/*
 * Carries the "ConnectionPlay" command with an int value. The command name is preset here.
 */
package com.norvidor.honyar.net.data;

/**
 * Turns "play on connection" on (1) or off (0).
 */
public class M1ConnectionPlayParam {

	private String command = "ConnectionPlay";

	/**
	 * An int defaults to 0, so an instance whose value is never set sends 0 (off).
	 */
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
