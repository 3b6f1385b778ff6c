package com.norvidor.honyar.net.data;

import java.util.List;

/**
 * Reply of the Xiami radio catalogue: the radio types, each with its radios.
 */
public class XiaMiRadioResult extends HttpBaseResult {

	private UserGetResponse user_get_response;

	public UserGetResponse getUser_get_response() {
		return user_get_response;
	}

	public static class UserGetResponse {

		private List<XiaMiRadioTypeInfo> data;

		public List<XiaMiRadioTypeInfo> getData() {
			return data;
		}

	}

}
