/*
 * Holds one radio from the catalogue reply; it is Serializable with a fixed version id, so stored
 * copies stay readable while fields remain compatible.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * A Xiami radio: id, name and cover.
 */
public class XiaMiRadioInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long radio_id;

	private String radio_name;

	private String radio_logo;

	public long getRadio_id() {
		return radio_id;
	}

	public String getRadio_name() {
		return radio_name;
	}

	public String getRadio_logo() {
		return radio_logo;
	}

}
