/*
 * Turns an SDK error code into a user-facing message by matching it against ResultCode constants
 * and loading the matching string resource through the given Context.
 */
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
        // Every branch, default included, assigns msg before its break, so this null start value
        // never reaches the return.
        String msg = null;
        // Case labels must be distinct compile-time constants, so two ResultCode members with the
        // same value here would not compile.
        switch (errCode) {
            case ResultCode.AUTH_FAIL:
                msg = context.getString(R.string.err_auth_fail);
                break;
            case ResultCode.NOT_AUTH:
                msg = context.getString(R.string.err_not_auth);
                break;
            case ResultCode.NOT_ACCESS:
                msg = context.getString(R.string.err_not_access);
                break;
            case ResultCode.NOT_SUPPORT:
                msg = context.getString(R.string.err_not_support);
                break;
            // Device-state codes read resources without the err_ prefix; each case needs its
            // string defined in R.
            case ResultCode.DEVICE_FULL:
                msg = context.getString(R.string.device_full);
                break;
            case ResultCode.DEVICE_RESET:
                msg = context.getString(R.string.device_reset);
                break;
            case ResultCode.TIME_OUT:
                msg = context.getString(R.string.err_time_out);
                break;
            case ResultCode.NOT_EXIST:
                msg = context.getString(R.string.err_not_exist);
                break;
            case ResultCode.NO_MEMORY:
                msg = context.getString(R.string.err_no_memory);
                break;
            case ResultCode.NOT_INIT:
                msg = context.getString(R.string.err_not_init);
                break;
            case ResultCode.NETWORK_PAUSE:
                msg = context.getString(R.string.err_not_network_pause);
                break;
            case ResultCode.DEVICE_FREQUENT:
                msg = context.getString(R.string.device_frequent);
                break;
            // A new SDK code gets its own text only by adding a case above.
            default:
                msg = context.getString(R.string.err_default);
                break;
        }

        // getString resolves against the Context's current configuration, so the text follows the
        // device language.
        return msg;
    }

}
