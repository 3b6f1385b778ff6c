/*
 * A request parameter whose command defaults to alarm-query, so a new instance needs no setup.
 */
package com.norvidor.honyar.net.data;

public class M1QueryAlarmParam {

	private String command = "alarm-query";

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	
}
