package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * A device command of a rule: the bytes to send (hex), a name for it, the device (type, mac
 * without colons, terminal id, public key), its place in the rule and a delay in seconds.
 */
public class S1CommandDevicelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String command;
	private String commandName;
	private int deviceType;
	private String mac;
	private int terminalId;
	private String publicKey;
	private int order;
	private int delay;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

}
