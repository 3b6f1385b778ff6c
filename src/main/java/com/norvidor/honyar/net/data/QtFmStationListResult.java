/*
 * Holds one parsed page of radio stations: an errorno, the total page count and the station
 * entries. Each entry has an id, a name, a picture and a description, all read-only here.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of one page of the QingTing radio stations of a category (errorno 0 = success).
 */
public class QtFmStationListResult extends HttpBaseResult {

	private int errorno;

	/**
	 * The page count for this category. A caller compares it with the requested page to know when
	 * paging ends.
	 */
	private int totalpage;

	private List<QtFmStationInfo> data;

	public int getErrorno() {
		return errorno;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public List<QtFmStationInfo> getData() {
		return data;
	}

	public static class QtFmStationInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;

		private String name;

		private String pic;

		private String desc;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}

		public String getDesc() {
			return desc;
		}

	}

}
