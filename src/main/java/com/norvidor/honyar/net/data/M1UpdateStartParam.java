package com.norvidor.honyar.net.data;

/**
 * Starts a firmware update; value is the url of the firmware image.
 */
public class M1UpdateStartParam {

	private String command = "upgrade-start";

	private String value;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
