/*
 * Null-or-empty checks for strings and lists, where null always counts as empty.
 */
package com.calvirio.sdk.utils;

import java.util.List;

public class Utility {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
