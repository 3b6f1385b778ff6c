package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply of the Xiami charts: the chart categories, each with its charts.
 */
public class XiaMiRankResult extends HttpBaseResult {

	private UserGetResponse user_get_response;

	public UserGetResponse getUser_get_response() {
		return user_get_response;
	}

	public static class UserGetResponse {

		private List<XiaMiRankTypeInfo> data;

		public List<XiaMiRankTypeInfo> getData() {
			return data;
		}

	}

}
