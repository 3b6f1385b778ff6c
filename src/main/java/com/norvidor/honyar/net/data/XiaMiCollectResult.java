/*
 * Mirrors the nested reply: the collections sit under user_get_response, then data, then collects,
 * and none of these levels is initialised, so each is null when the reply omits it.
 */
package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply of the Xiami recommended and "my" collections.
 */
public class XiaMiCollectResult extends HttpBaseResult {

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

		private List<XiaMiCollectInfo> collects;

		public List<XiaMiCollectInfo> getCollects() {
			return collects;
		}

	}

}
