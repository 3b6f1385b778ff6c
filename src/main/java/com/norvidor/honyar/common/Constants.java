package com.norvidor.honyar.common;

/**
 * Request values of the device SDK (BLNetwork.requestDispatch) not built by BLNetworkParser.
 */
public class Constants {
    /** State query of an RM2 remote: {"api_id", "command", "mac"}. */
    public static final int VALUE_API_ID_RM2_REFRESH = 9002;
    public static final String VALUE_COMMAND_RM2_REFRESH = "rm2_refresh";
}
