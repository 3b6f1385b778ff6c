package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply to sourcemusic-query: one page of a slot's music list, the number of pages and the page
 * returned.
 */
public class M1QueryMusicListResult {

	private List<MusicInfo> map;

	private int total;

	private int page;

	public List<MusicInfo> getMap() {
		return map;
	}

	public int getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public static class MusicInfo {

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
