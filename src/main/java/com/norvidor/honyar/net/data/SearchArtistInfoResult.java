/*
 * Mirrors the nested reply: the artist list sits under user_get_response, then data, then artists,
 * and none of these levels is initialised, so each is null when the reply lacks it.
 */
package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply of the Xiami artist search.
 */
public class SearchArtistInfoResult extends HttpBaseResult {

	private UserGetResponse user_get_response;

	public UserGetResponse getUser_get_response() {
		return user_get_response;
	}

	public static class UserGetResponse {

		private Data data;

		public Data getData() {
			return data;
		}

	}

	public static class Data {

		private List<ArtistInfo> artists;

		public List<ArtistInfo> getArtists() {
			return artists;
		}

	}

}
