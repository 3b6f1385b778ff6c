package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * A Xiami chart category (tab) with its charts.
 */
public class XiaMiRankTypeInfo {

	private String category;

	private List<XiaMiRankInfo> items;

	public String getCategory() {
		return category;
	}

	public List<XiaMiRankInfo> getItems() {
		return items;
	}

}
