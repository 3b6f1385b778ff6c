package com.norvidor.honyar.udp;

import android.content.Context;
import android.util.Log;

import com.norvidor.SmartHonyar.R;

/**
 * Maps SDK error codes to localized user messages.
 */
public class ErrCodeParseUnit {
    /**
     * Never returns null. Codes not listed, such as -6, -105 or any non-negative value, give
     * err_default. context must be non-null.
     */
    public static String parser(Context context, int errCode) {
        // Every call logs the raw code at error level, whatever its value.
        Log.e("gucdxj", "errCode=" + errCode);
        String msg = null;
        switch (errCode) {
            case -1:
                msg = context.getString(R.string.err_auth_fail);
                break;
            case -2:
                msg = context.getString(R.string.err_not_auth);
                break;
            case -3:
                msg = context.getString(R.string.err_not_access);
                break;
            case -4:
                msg = context.getString(R.string.err_not_support);
                break;
            case -5:
                msg = context.getString(R.string.device_full);
                break;
            case -7:
                msg = context.getString(R.string.device_reset);
                break;
            case -100:
                msg = context.getString(R.string.err_time_out);
                break;
            case -101:
                msg = context.getString(R.string.err_not_exist);
                break;
            case -102:
                msg = context.getString(R.string.err_no_memory);
                break;
            case -103:
                msg = context.getString(R.string.err_not_init);
                break;
            case -104:
                msg = context.getString(R.string.err_not_network_pause);
                break;
            case -106:
                msg = context.getString(R.string.device_frequent);
                break;
            default:
                msg = context.getString(R.string.err_default);
                break;
        }

        return msg;
    }

}
