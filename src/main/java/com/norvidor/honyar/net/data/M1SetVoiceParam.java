package com.norvidor.honyar.net.data;

/**
 * Sets the volume (0..15) by default; the same shape serves the on/off settings (sleepMode, TFShare, voiceRemaind).
 */
public class M1SetVoiceParam {

	private String command = "vol-setting";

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
