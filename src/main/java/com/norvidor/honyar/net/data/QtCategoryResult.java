/*
 * Holds a parsed category reply: an errorno and a list of id/name entries. It has no setters, and
 * its errorno is a separate field from the inherited code.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the QingTing programme categories (errorno 0 = success).
 */
public class QtCategoryResult extends HttpBaseResult {

	private int errorno;

	/**
	 * Has no initial value, so it stays null unless the parsed reply sets it.
	 */
	private List<QtCategoryInfo> data;

	public int getErrorno() {
		return errorno;
	}

	public List<QtCategoryInfo> getData() {
		return data;
	}

	public static class QtCategoryInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;

		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

	}

}
