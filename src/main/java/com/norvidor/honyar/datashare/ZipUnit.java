/*
 * Packs a folder into a zip archive and unpacks an archive into a folder. Both use the same copy
 * loop, which leaves its streams open for the caller to close. Archive entries use "/" paths that
 * start with the source folder's name. For example, zipping "/x/data" holding a.txt gives "data/"
 * and "data/a.txt". Unzipping that archive into "/y" then recreates "/y/data/a.txt".
 */
package com.norvidor.honyar.datashare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Zip archives of a folder: the folder itself is the root entry, so unzipping recreates it. */
public class ZipUnit {

    public static void ZipFolder(String srcDir, String zipFile) throws Exception {
        File src = new File(srcDir);
        // The finally closes the archive even when zip throws, which leaves a partial file at
        // zipFile.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zip(src, src.getName(), out);
        } finally {
            out.close();
        }
    }

    private static void zip(File file, String name, ZipOutputStream out) throws Exception {
        if (file.isDirectory()) {
            // The trailing "/" marks the entry as a folder for ZipEntry.isDirectory, so even an
            // empty folder is kept.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            for (File child : file.listFiles()) {
                zip(child, name + "/" + child.getName(), out);
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    public static void upZipFile(String zipFile, String destDir) throws Exception {
        ZipFile zip = new ZipFile(zipFile);
        try {
            // Canonical paths resolve "." and ".." segments, so each target can be compared with
            // the real destination root.
            String destRoot = new File(destDir).getCanonicalPath();
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File target = new File(destDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // An entry such as "../x" resolves outside destRoot and aborts the whole unzip;
                // files already written stay. The added separator stops "/dest2" from passing as
                // inside "/dest".
                if (!targetPath.equals(destRoot) && !targetPath.startsWith(destRoot + File.separator)) {
                    throw new Exception("Zip entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created here because a file entry can come without, or before,
                    // the entry for its folder.
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    try {
                        OutputStream out = new FileOutputStream(target);
                        try {
                            copy(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    public static void deleteDirectory(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            // Children are removed first, because File.delete does not remove a folder that still
            // has entries.
            for (File child : file.listFiles()) {
                deleteDirectory(child.getPath());
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        // Neither stream is closed here; each caller closes its own in a finally.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
