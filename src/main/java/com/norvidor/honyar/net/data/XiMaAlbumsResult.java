package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply of a Ximalaya album list (hot albums of a tag, album search) or track search (ret 0 =
 * success): one page of albums or tracks and the number of pages.
 */
public class XiMaAlbumsResult extends HttpBaseResult {

	private int ret;

	private int total_page;

	private List<XiMaAlbumInfo> albums;

	private List<XiMaAlbumInfo> tracks;

	public int getRet() {
		return ret;
	}

	public int getTotal_page() {
		return total_page;
	}

	public List<XiMaAlbumInfo> getAlbums() {
		return albums;
	}

	public List<XiMaAlbumInfo> getTracks() {
		return tracks;
	}

	/** An album or a track: id, title, tags and cover. */
	public static class XiMaAlbumInfo {

		private long id;

		private String title;

		private String tags;

		private String cover_url_small;

		public long getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getTags() {
			return tags;
		}

		public String getCover_url_small() {
			return cover_url_small;
		}

	}

}
