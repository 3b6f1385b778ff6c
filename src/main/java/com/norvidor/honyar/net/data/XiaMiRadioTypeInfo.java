package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * A Xiami radio type (tab) with its radios.
 */
public class XiaMiRadioTypeInfo {

	private int type_id;

	private String type_name;

	private List<XiaMiRadioInfo> radios;

	public int getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public List<XiaMiRadioInfo> getRadios() {
		return radios;
	}

}
