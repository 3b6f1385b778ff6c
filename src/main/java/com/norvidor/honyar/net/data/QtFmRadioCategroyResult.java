/*
 * Holds a parsed list of radio station categories: an errorno and id/name entries, read through
 * getters only.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the QingTing radio station categories (errorno 0 = success).
 */
public class QtFmRadioCategroyResult extends HttpBaseResult {

	private int errorno;

	/**
	 * Stays null unless the parsed reply sets it, so check errorno and null before looping over
	 * it.
	 */
	private List<QtFmRadioCategroyInfo> data;

	public int getErrorno() {
		return errorno;
	}

	public List<QtFmRadioCategroyInfo> getData() {
		return data;
	}

	public static class QtFmRadioCategroyInfo implements Serializable {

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
