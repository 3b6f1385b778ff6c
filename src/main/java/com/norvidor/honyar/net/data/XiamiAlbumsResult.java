/*
 * Mirrors the nested reply: the albums sit under user_get_response, then data, then albums, and
 * none of these levels is initialised, so each is null when absent.
 */
package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply of the Xiami album search and "my albums".
 */
public class XiamiAlbumsResult extends HttpBaseResult {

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

		private List<XiamiAlbumsInfo> albums;

		public List<XiamiAlbumsInfo> getAlbums() {
			return albums;
		}

	}

}
