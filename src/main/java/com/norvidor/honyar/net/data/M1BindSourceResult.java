package com.norvidor.honyar.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound slots: the reply to requestSource, and sent as the source-setting command.
 */
public class M1BindSourceResult extends HttpBaseResult {

	private String command;

	private List<BindSoureInfo> map = new ArrayList<BindSoureInfo>();

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<BindSoureInfo> getMap() {
		return map;
	}

	public void setMap(List<BindSoureInfo> map) {
		this.map = map;
	}

}
