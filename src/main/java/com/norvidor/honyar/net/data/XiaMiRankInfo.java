package com.norvidor.honyar.net.data;

import java.io.Serializable;

/**
 * A Xiami chart: its title, the chart key the player asks Xiami for, and its cover.
 */
public class XiaMiRankInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private String type;

	private String logo;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getLogo() {
		return logo;
	}

}
