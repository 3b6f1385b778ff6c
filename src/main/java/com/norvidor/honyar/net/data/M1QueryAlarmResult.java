package com.norvidor.honyar.net.data;

/**
 * Reply to alarm-query and body of alarm-setting: one entry per alarm,
 * "enable-H:M-hexweek-url", or "NONE" for an empty place.
 */
public class M1QueryAlarmResult {

	private String command;

	private String[] map = new String[0];

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String[] getMap() {
		return map;
	}

	public void setMap(String[] map) {
		this.map = map;
	}

}
