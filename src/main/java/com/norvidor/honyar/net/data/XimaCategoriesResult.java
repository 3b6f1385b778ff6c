/*
 * Holds the status in ret next to the category list; categories is not initialised, so it is null
 * when the reply has none, and Category is Serializable with a fixed version id.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the Ximalaya categories (ret 0 = success).
 */
public class XimaCategoriesResult extends HttpBaseResult {

	private int ret;

	private List<Category> categories;

	public int getRet() {
		return ret;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public static class Category implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;

		private String title;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

	}

}
