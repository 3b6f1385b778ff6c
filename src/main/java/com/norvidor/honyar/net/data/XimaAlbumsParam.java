package com.norvidor.honyar.net.data;

/**
 * Parameters of a Ximalaya album or track list: the tag of a category's hot albums or the search
 * keyword (q), and the page asked for (from 1).
 */
public class XimaAlbumsParam extends XimaBaseParam {

	private String tag_name;

	private String q;

	private int page;

	public XimaAlbumsParam(String imei) {
		super(imei);
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
