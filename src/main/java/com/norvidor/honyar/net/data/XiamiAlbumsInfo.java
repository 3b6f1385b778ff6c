package com.norvidor.honyar.net.data;

/**
 * A Xiami album: id, name and cover.
 */
public class XiamiAlbumsInfo {

	private long album_id;

	private String album_name;

	private String album_logo;

	public long getAlbum_id() {
		return album_id;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public String getAlbum_logo() {
		return album_logo;
	}

}
