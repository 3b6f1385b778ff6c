package com.norvidor.honyar.net.data;

/**
 * A Xiami artist: id, name and picture.
 */
public class ArtistInfo {

	private long artist_id;

	private String artist_name;

	private String artist_logo;

	public long getArtist_id() {
		return artist_id;
	}

	public String getArtist_name() {
		return artist_name;
	}

	public String getArtist_logo() {
		return artist_logo;
	}

}
