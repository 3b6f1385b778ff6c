/*
 * Helpers for saving, reading, copying and deleting files and folders, all built on java.io.
 * Writers pass their target through parentMade, so missing parent folders are created before a
 * FileOutputStream opens it. The private copy loop closes both streams it is given, and the read
 * and copy methods depend on that. Most methods log an IOException under TAG and return normally.
 * getStringByFile instead returns null, and copyDirectiory passes the exception to its caller.
 */
package com.norvidor.honyar.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Writing creates the missing parent folders; failures are logged.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Saves the bitmap as PNG. */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        try {
            // parentMade runs first because FileOutputStream fails when the parent folder is
            // missing.
            OutputStream out = new FileOutputStream(parentMade(new File(path)));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, path, e);
        }
    }

    public static void saveBytesToFile(byte[] data, File file) {
        try {
            OutputStream out = new FileOutputStream(parentMade(file));
            // The inner try closes the stream even when write throws; the outer catch then logs
            // failures from both opening and writing.
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, file.getPath(), e);
        }
    }

    /** Saves the text as UTF-8. */
    public static void saveStringToFile(String content, String path) {
        try {
            // saveBytesToFile catches and logs its own write errors, so this catch only sees the
            // UnsupportedEncodingException that getBytes declares.
            saveBytesToFile(content.getBytes("utf-8"), new File(path));
        } catch (IOException e) {
            Log.e(TAG, path, e);
        }
    }

    /** The UTF-8 text of the file, or null when it cannot be read. */
    public static String getStringByFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // copy closes both in and out, so nothing here needs to close them before toString
            // reads the buffer.
            copy(in, out);
            return out.toString("utf-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // Children go first because File.delete does not remove a folder that still has entries;
        // for a plain file listFiles returns null, so it is deleted at once.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void copyFile(File src, File dest) {
        try {
            // copy closes both new streams, including when the copy fails.
            copy(new FileInputStream(src), new FileOutputStream(parentMade(dest)));
        } catch (IOException e) {
            Log.e(TAG, src.getPath(), e);
        }
    }

    /** Copies a folder with everything in it. */
    public static void copyDirectiory(String srcDir, String destDir) throws IOException {
        File[] children = new File(srcDir).listFiles();
        // The destination is created before the loop, so a missing or empty source still yields an
        // empty folder.
        new File(destDir).mkdirs();
        if (children != null) {
            for (File child : children) {
                File dest = new File(destDir, child.getName());
                if (child.isDirectory()) {
                    copyDirectiory(child.getPath(), dest.getPath());
                } else {
                    copy(new FileInputStream(child), new FileOutputStream(dest));
                }
            }
        }
    }

    /** "http://host/a/b.gz" -> "b.gz" */
    public static String getFileNameByUrl(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string comes back; "b.gz" stays
        // "b.gz".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** "/a/b.png" -> "b.png" */
    public static String getFileNameByPath(String path) {
        return new File(path).getName();
    }

    /**
     * Returns its argument so it can wrap a File inline inside a stream constructor.
     */
    private static File parentMade(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed here even on failure; callers pass freshly opened streams
            // and do not close them again.
            in.close();
            out.close();
        }
    }
}
