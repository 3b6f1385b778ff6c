/*
 * Holds one parsed page of programmes: an errorno, the total page count and the entries, each just
 * an id and a name. Only getters are given.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of one page of the programmes of a QingTing channel (errorno 0 = success).
 */
public class QtFmProGramListResult extends HttpBaseResult {

	private int errorno;

	/**
	 * A caller can check the page it asked for against this count to know whether more pages
	 * remain.
	 */
	private int totalpage;

	private List<QtFmProgramInfo> data;

	public int getErrorno() {
		return errorno;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public List<QtFmProgramInfo> getData() {
		return data;
	}

	public static class QtFmProgramInfo implements Serializable {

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
