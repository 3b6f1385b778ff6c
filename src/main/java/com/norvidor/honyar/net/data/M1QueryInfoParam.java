/*
 * A request parameter whose command defaults to request-dev, so a new instance needs no setup.
 */
package com.norvidor.honyar.net.data;

public class M1QueryInfoParam {
	private String command = "request-dev";

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

}
