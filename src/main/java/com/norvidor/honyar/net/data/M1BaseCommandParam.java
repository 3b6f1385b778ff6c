package com.norvidor.honyar.net.data;

/**
 * A device command that carries nothing but its name, e.g. "request-version".
 */
public class M1BaseCommandParam {

	private String command;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

}
