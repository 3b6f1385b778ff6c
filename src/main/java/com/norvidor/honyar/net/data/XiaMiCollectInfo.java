package com.norvidor.honyar.net.data;

/**
 * A Xiami collection (play list): id, name and cover.
 */
public class XiaMiCollectInfo {

	private long list_id;

	private String collect_name;

	private String collect_logo;

	public long getList_id() {
		return list_id;
	}

	public String getCollect_name() {
		return collect_name;
	}

	public String getCollect_logo() {
		return collect_logo;
	}

}
