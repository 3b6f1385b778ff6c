/*
 * Holds one parsed page of channels: an errorno, the total page count and the channel entries.
 * Each entry has an id, a name, a cover and a display name, all reached through getters only.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of one page of the QingTing channels of a category (errorno 0 = success).
 */
public class QtFmChannelListResult extends HttpBaseResult {

	private int errorno;

	/**
	 * The number of pages. A caller can compare it with the page it asked for to know when to stop
	 * requesting more.
	 */
	private int totalpage;

	/**
	 * Has no initializer, so it is null when the reply carries no data.
	 */
	private List<QtFmChannelInfo> data;

	public int getErrorno() {
		return errorno;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public List<QtFmChannelInfo> getData() {
		return data;
	}

	public static class QtFmChannelInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;

		private String name;

		private String cover;

		private String displayname;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCover() {
			return cover;
		}

		public String getDisplayname() {
			return displayname;
		}

	}

}
