package com.norvidor.honyar.net.data;

/**
 * Parameters of a paged QingTing list: the category or channel id, the phone's device id, the
 * page size and the page asked for.
 */
public class QtFmChannelListParam {

	private int id;

	private String deviceid;

	private int pagesize;

	private int curpage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getCurpage() {
		return curpage;
	}

	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}

}
