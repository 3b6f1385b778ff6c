package com.norvidor.honyar.common;

import android.content.Context;

import java.io.File;

/**
 * Removes stored app data.
 */
public class DataCleanManager {

    /** Deletes every database file of the app. */
    public static void cleanDatabases(Context context) {
        File dir = context.getDatabasePath("rmt.db").getParentFile();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
