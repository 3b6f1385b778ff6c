/*
 * Holds the status in ret next to the tag list; tags is not initialised, so it is null when the
 * reply has none, and each tag, with its name and small cover, is Serializable.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the tags of a Ximalaya category (ret 0 = success).
 */
public class XimaCategoryTagResult extends HttpBaseResult {

	private int ret;

	private List<CategoryTagInfo> tags;

	public int getRet() {
		return ret;
	}

	public List<CategoryTagInfo> getTags() {
		return tags;
	}

	public static class CategoryTagInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		private String cover_url_small;

		public String getName() {
			return name;
		}

		public String getCover_url_small() {
			return cover_url_small;
		}

	}

}
